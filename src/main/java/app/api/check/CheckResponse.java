/*
 * Gson-mapped reply of a check request, holding a numeric code, a message, and a data block. The
 * data block carries a next-check value and a list of named params, each with its own make code.
 * The helper methods answer common questions without callers having to walk the nested objects,
 * and each one tolerates missing blocks.
 */
package app.api.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public CheckData data;

    public boolean hasParams() {
        return null != data
                && null != data.makeResult
                && null != data.makeResult.params
                && data.makeResult.params.size() > 0;
    }

    public boolean isSuccess() {
        // Any code of 1 or more counts as success; 0 and negative codes are failures.
        return code >= 1;
    }

    public int getNextCheck() {
        return data != null ? data.nextCheck : 0;
    }

    public static class CheckParam {
        @SerializedName("make_code")
        public int makeCode;

        @SerializedName("name")
        public String name;

        @SerializedName("value")
        public String value;

        public boolean isMade() {
            return makeCode >= 1;
        }
    }

    public static class CheckParams {
        @SerializedName("params")
        public List<CheckParam> params;
    }

    public static class CheckData {
        @SerializedName("next_check")
        public int nextCheck;

        @SerializedName("make_result")
        public CheckParams makeResult;
    }

}
