// Stand-in for the maker's push SDK template settings (com.yy.pushsvc.template.TemplateConfig), which no
// registry serves: notification icons and the image-failure fallback. Called members only.
package com.yy.pushsvc.template;

public class TemplateConfig {
    public int smallIcon;
    public int largeIcon;
    public IImgFailCallback imgFailCallback;

    /** The SDK's own (misspelt) setter name. */
    public TemplateConfig setNofiticationIcon(int smallIcon, int largeIcon) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        return this;
    }

    public TemplateConfig setImgFailCallback(IImgFailCallback callback) {
        this.imgFailCallback = callback;
        return this;
    }
}
