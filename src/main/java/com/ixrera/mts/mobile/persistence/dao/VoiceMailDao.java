/*
 * Deletes voice-mail rows by msgid, with the value written directly into the SQL text.
 */
package com.ixrera.mts.mobile.persistence.dao;

import com.ixrera.mts.mobile.persistence.model.VoiceMail;

/**语音留言管理类
 */
public class VoiceMailDao extends AbstractBaseDao<VoiceMail> {

	public void delByMsgid(int msgid){
		String sql = "delete from voicemail where msgid="+msgid;
		super.execSql(sql, new Object[0]);
	}
	
}
