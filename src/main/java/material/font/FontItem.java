/*
 * Describes a font by name, remote path and local file. Two items are equal only when both names
 * are non-empty and match, so an unnamed item never equals anything, itself included.
 */
package material.font;

import android.text.TextUtils;

public class FontItem {

    public String fontName;
    public String fontPath;
    /**
     * 下载到文件
     */
    public String localPath;

    /**
     * 是否已下载
     */
    public boolean downloaded;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FontItem) {
            FontItem item = (FontItem) obj;
            if (!TextUtils.isEmpty(fontName) && !TextUtils.isEmpty(item.fontName)) {
                return TextUtils.equals(fontName, item.fontName);
            }
        }
        return false;
    }

}
