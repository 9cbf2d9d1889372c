package app.push2

/**
 * 消息推送实体
 *
 * @param[messageType] 消息类型
 * @param[data] 消息内容，不能为空
 * @param[desc] 消息简要描述
 * @param[serverName] 调用的服务协议
 * @param[methodName] 调用的服务方法
 * @param[headers] 调用的header指定
 */
data class PushMessage(
    var messageType: Int,
    var data: String,
    var desc: String,
    var serverName: String,
    var methodName: String,
    var headers: Map<String, String>
)
