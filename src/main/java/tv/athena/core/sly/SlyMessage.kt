package tv.athena.core.sly

/**
 * 消息对象接口限定
 */
public interface SlyMessage
