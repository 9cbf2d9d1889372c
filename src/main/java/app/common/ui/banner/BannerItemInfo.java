package app.common.ui.banner;

import java.io.Serializable;

/** One banner of a banner gallery: its picture and the link a tap opens. */
public class BannerItemInfo implements Serializable {
    public String imageUrl;
    public String actionUrl;
}
