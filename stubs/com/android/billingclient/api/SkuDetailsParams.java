// Stand-in for com.android.billingclient.api.SkuDetailsParams (Play Billing Library 4.x).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public List<String> getSkusList() { return skusList; }

    public String getSkuType() { return skuType; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<String> skusList = new ArrayList<>();
        private String skuType;

        public Builder setSkusList(List<String> skusList) { this.skusList = new ArrayList<>(skusList); return this; }

        public Builder setType(String type) { this.skuType = type; return this; }

        /**
         * Nothing is checked here; the library's build throws when the type or the list is not
         * set.
         */
        public SkuDetailsParams build() { return new SkuDetailsParams(skusList, skuType); }
    }
}
