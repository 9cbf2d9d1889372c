/*
 * Gson-mapped reply that carries a token inside its data block; a code of 1 or higher marks
 * success and anything lower is a failure.
 */
package app.api.check;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public TokenData data;

    public boolean isSuccess() {
        return code >= 1;
    }

    public static class TokenData {
        @SerializedName("token")
        public String token;

    }

}
