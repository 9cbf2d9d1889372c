package app.install.model

/**
 * 应用安装提示信息
 * */
data class AppInstallInfo(
    val appName: String?,
    val appIconUrl: String?,
    val title: String?,
    val desc: String?,
    val downloadUrl: String?,
    val packageName: String?
)
