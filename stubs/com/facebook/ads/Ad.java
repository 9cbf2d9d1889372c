// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): an ad unit.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();

    boolean isAdInvalidated();
}
