package com.yy.pushsvc.template;

/** The push templates' settings: notification icons and the image-failure fallback. */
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
