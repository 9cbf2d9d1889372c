/*
 * Builds and shows an InstallDialog from an AppInstallInfo and turns the install button into a
 * jump to the download URL. The activity is held weakly, so show does nothing once it has been
 * collected.
 */
package app.ixrino

import android.app.Activity
import android.content.DialogInterface
import app.install.model.AppInstallInfo
import app.install.view.InstallDialog
import app.jump.UrlJumper
import java.lang.ref.WeakReference

class InstallPromptController(
    activity: Activity,
    private val info: AppInstallInfo?,
    private val clickListener: DialogInterface.OnClickListener?
) {
    private lateinit var dialog: InstallDialog
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    fun show() {
        activityRef.get()?.let { act ->
            dialog = InstallDialog(act)
            dialog.setTitle(info?.title).setDesc(info?.desc).loadIcon(info?.appIconUrl)
                .setClickListener(DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Adds action=web/exweb as a query parameter: "a/b?x=1" becomes
                        // "a/b?x=1&action=web/exweb", while "a/b", which has no "?", becomes
                        // "a/b?action=web/exweb".
                        var downloadUrl = "${info?.downloadUrl}&action=web/exweb"
                        info?.apply {
                            val url = info.downloadUrl
                            if (url != null && !url.contains("?", true)) {
                                downloadUrl = "${info.downloadUrl}?action=web/exweb"
                            }
                        }
                        UrlJumper.jump(activityRef.get(), downloadUrl)
                        dialog.dismiss()
                    }
                    // The caller's listener hears both buttons; for install it runs after the
                    // jump.
                    clickListener?.onClick(dialog, which)
                })
            dialog.show()
        }
    }
}
