/*
 * Builds a filter message JSON and overlays the top-level keys of userJson onto it, with user
 * values winning.
 */
package f.k0.a.a.json;

import com.google.gson.reflect.TypeToken;
import com.yy.bi.videoeditor.util.OrangeFilterUtil;

import app.common.utils.lang.StringUtils2;
import app.media.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class FilterParamMerger {

    public String filterJson;
    public String userJson;

    public String mergeParams(String filterName, List<String> names, List<String> values) {

        // Overwritten on every call.
        this.filterJson = OrangeFilterUtil.buildFilterMessageJson(filterName, names, values);

        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> oMap = GsonUtils.<Map<String, Object>>fromJsonType(filterJson, type);

        // userJson must be set before calling. Keys are replaced whole, not merged deeply: filter
        // {"a":1,"b":2} with user {"b":3} gives {"a":1,"b":3}.
        if (!StringUtils2.isEmpty(userJson)) {
            Map<String, Object> uMap = GsonUtils.<Map<String, Object>>fromJsonType(userJson, type);
            for (String k : uMap.keySet()) {
                oMap.put(k, uMap.get(k));
            }
        }

        return GsonUtils.toJsonDefault(oMap);
    }
}
