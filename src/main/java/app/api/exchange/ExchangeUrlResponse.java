/*
 * Gson-mapped reply that wraps a URL in its data block, beside a status code and message; no
 * helper interprets the code.
 */
package app.api.exchange;

import com.google.gson.annotations.SerializedName;

public class ExchangeUrlResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public ExchangeUrlData data;

    public static class ExchangeUrlData {
        @SerializedName("url")
        public String url;

    }

}
