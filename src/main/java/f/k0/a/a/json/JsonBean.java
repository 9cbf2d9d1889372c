/*
 * Serialises an instance through GsonUtils and holds three non-final static type codes.
 */
package f.k0.a.a.json;

import app.media.util.GsonUtils;

public class JsonBean {

    public static int TYPE_ONE = 10;
    public static int TYPE_TWO = 11;
    public static int TYPE_THREE = 14;

    public String toJson(){
        return GsonUtils.toJsonDefault(this);
    }

}
