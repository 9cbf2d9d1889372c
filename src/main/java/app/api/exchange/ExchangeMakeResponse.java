/*
 * Gson-mapped reply of an exchange make request, holding a status code, a message, and a data
 * block with its own make code and a URL. It has no success helper, so callers read the codes
 * directly.
 */
package app.api.exchange;

import com.google.gson.annotations.SerializedName;

public class ExchangeMakeResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public ExchangeMakeData data;

    public static class ExchangeMakeData {
        @SerializedName("make_code")
        public int makeCode;

        @SerializedName("url")
        public String url;

    }

}
