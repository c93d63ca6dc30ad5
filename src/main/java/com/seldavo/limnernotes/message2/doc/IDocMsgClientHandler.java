/*
 * Callback target for the ID and second int decoded from msgDocConvertReply and
 * msgDocConvertResult.
 */
package com.seldavo.limnernotes.message2.doc;

public interface IDocMsgClientHandler
{
	void docConvertReply(int id, int result);
	void docConvertResult(int id, int progress);
}
