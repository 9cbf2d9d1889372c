/*
 * Gson-mapped reply that carries a URL inside its data block; success means a code of 1 or more.
 */
package app.api.check;

import com.google.gson.annotations.SerializedName;

public class UrlResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public UrlData data;

    public boolean isSuccess() {
        return code >= 1;
    }

    public static class UrlData {
        @SerializedName("url")
        public String url;

    }

}
