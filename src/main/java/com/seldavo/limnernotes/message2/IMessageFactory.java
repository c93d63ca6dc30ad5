/*
 * Produces new MessageBase instances for MessageReader's type-to-message lookup table.
 */
package com.seldavo.limnernotes.message2;

/**
 * 消息工厂类
 */
public interface IMessageFactory {
    public MessageBase createInstance();
}
