/*
 * Carries one decoration entry decoded from the packed binary protocol. tagNum and iconUrl are
 * also mapped to snake_case JSON names for Gson. Numeric fields start as zero wrappers and
 * extendInfo as an empty map, so an entry that was never unpacked still prints without nulls in
 * those fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.Pack;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.UnmarshalContainer;
import com.yy.mobile.yyprotocol.core.Unpack;

import java.util.HashMap;
import java.util.Map;

public class DecorationData implements Marshallable {
    public Uint64 decorationId = new Uint64(0);
    /**
     * 标签数字
     */
    @SerializedName("tag_num")
    public String tagNum;
    public Uint64 kind = new Uint64(0);
    public String url;
    /**
     * 预览图
     */
    @SerializedName("icon_url")
    public String iconUrl;
    public String title;
    public String dpi;
    public Uint32 status = new Uint32(0);
    public Uint32 os = new Uint32(0);
    public String version;
    public Uint64 sorting = new Uint64(0);
    public Uint64 ctime = new Uint64(0);
    public Map<String, String> extendInfo = new HashMap<>();

    @Override
    public void marshall(Pack pack) {

    }

    /**
     * Fields are read in this fixed order, which must match the sender's layout; moving or
     * dropping one read shifts every field after it.
     */
    @Override
    public void unmarshall(Unpack unpack) {
        decorationId = unpack.popUint64();
        tagNum = unpack.popString();
        kind = unpack.popUint64();
        url = unpack.popString();
        iconUrl = unpack.popString();
        title = unpack.popString();
        dpi = unpack.popString();
        status = unpack.popUint32();
        os = unpack.popUint32();
        version = unpack.popString();
        sorting = unpack.popUint64();
        ctime = unpack.popUint64();
        // The decoded entries go into the existing extendInfo instance, which is passed in to be
        // filled.
        UnmarshalContainer.unmarshalMapStringString(unpack, extendInfo);
    }

    @Override
    public String toString() {
        return "DecrationData{" +
                "id=" + decorationId +
                ", tagNum='" + tagNum + '\'' +
                ", kind=" + kind +
                ", url='" + url + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", dpi='" + dpi + '\'' +
                ", status=" + status +
                ", os=" + os +
                ", version=" + version +
                ", sorting=" + sorting +
                ", ctime=" + ctime +
                ", extendInfo=" + extendInfo +
                '}';
    }
}
