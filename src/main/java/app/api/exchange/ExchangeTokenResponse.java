/*
 * Gson-mapped reply that wraps a token in its data block, beside a status code and message; no
 * helper interprets the code.
 */
package app.api.exchange;

import com.google.gson.annotations.SerializedName;

public class ExchangeTokenResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public ExchangeTokenData data;

    public static class ExchangeTokenData {
        @SerializedName("token")
        public String token;

    }

}
