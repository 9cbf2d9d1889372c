/*
 * Shows a contact dialog sized to most of the screen width. The contact button closes the dialog.
 * When WhatsApp is installed, it copies the account string to the clipboard and opens a send link
 * with that account as the phone parameter; otherwise it shows a long toast. The close icon only
 * dismisses.
 */
package com.ai.fly.settings.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ai.fly.settings.R
import lib.common.base.res.ResourceHelper
import lib.common.base.util.ClipboardUtil
import app.util.DensityUtil2
import lib.common.base.util.PackageUtil

class ContactUsDialog(context: Context) : Dialog(context, R.style.com_dialog) {

    companion object {
        const val WHATSAPP_PKG = "com.whatsapp"
    }

    init {
        setContentView(R.layout.setting_contact_us_dialog)
        window?.attributes?.apply {
            // The width is 83% of the screen width, truncated: a 1080 px screen gives 896 px.
            width = (DensityUtil2.getScreenWidthPx() * 0.83).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back makes the window apply the new size.
            window?.attributes = this
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        findViewById<TextView>(R.id.mContactUsBtn).setOnClickListener {
            this.dismiss()
            if (PackageUtil.isAppInstalled(this.context, WHATSAPP_PKG, 0)) {
                ClipboardUtil.copyText(this.context, ResourceHelper.getString(R.string.setting_whatsapp_account))
                try {
                    context.startActivity(
                        Intent("android.intent.action.VIEW").apply {
                            data = Uri.parse(
                                "https://api.whatsapp.com/send"
                                        + "?phone=" + ResourceHelper.getString(R.string.setting_whatsapp_account)
                            )
                            // Starting an activity from a context that is not an Activity requires
                            // a new task.
                            this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                Toast.makeText(context, R.string.setting_uninstall_whatsapp_tips, Toast.LENGTH_LONG).show()
            }
        }
        findViewById<ImageView>(R.id.mBtnCloseIv).setOnClickListener {
            this.dismiss()
        }
    }

}
