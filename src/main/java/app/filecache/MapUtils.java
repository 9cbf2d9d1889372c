package app.filecache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapUtils {

    /**
     * 根据参数的value重新映射map (直接操作的传入的参数的map，并返回操作后的map)
     * <p>
     * <pre>
     * 举例： 参数:
     *        param1 : map1{a=b,c=d,e=f}
     *        param2 : map2{ma=a,mb=b,mf=f}
     *        param3 : map3{}
     *      result -> {ma=b}
     * 说明：
     * 1.根据param2取对应param1 的 key 设置为 param3的key(param3存储结果)，param1对应的value即param3对应的value
     * 2.只要param2的value不为空并且param1能够取到对应的key，就可以设置param3的key
     * 3.param3的value只能通过param1获取
     * </pre>
     *
     * @param param1 参数1，只允许操作一次，切忌因为param3和param1是同一个引用而二次操作param1，
     *               因为param1没有备份！
     * @param param2 参数2
     * @param param3 参数3.存储操作后的结果
     * @return 返回操作后的param3
     */
    public static HashMap<String, String> remapByValue(
            HashMap<String, String> param1,
            HashMap<String, String> param2,
            HashMap<String, String> param3) {
        //遍历param1所有key，在param2中查找value等于该key的条目
        Set<String> p1KeySet = param1.keySet();
        // Every key of param1 scans all of param2, so the cost is size1 × size2. Empty param1 keys
        // and empty param2 keys are skipped.
        Iterator<String> p1KeySetIterator = p1KeySet.iterator();
        while (p1KeySetIterator.hasNext()) {//遍历所有p1
            String p1KeyIndex = p1KeySetIterator.next();//param1当前key

            Set<Map.Entry<String, String>> p2EntrySet = param2.entrySet();//param2所有条目
            Iterator<Map.Entry<String, String>> p2ValueSetIterator = p2EntrySet.iterator();
            while (p2ValueSetIterator.hasNext()) {
                Map.Entry<String, String> nextIndex = p2ValueSetIterator.next();
                String v_p2 = nextIndex.getValue();//param2 当前value
                if (!TextUtils.isEmpty(p1KeyIndex) && p1KeyIndex.equals(v_p2)) {
                    //param1的key等于param2的value，则param2对应的key即为param3的key，param3的value即为param1对应的value
                    String k_p2 = nextIndex.getKey();
                    if (!TextUtils.isEmpty(k_p2)) {
                        // If several param2 keys share one value, each of them receives the same
                        // param1 value. In the doc example, only ma matches, because b and f are
                        // not keys of param1. Adding a new key to param1 here would throw
                        // ConcurrentModificationException.
                        param3.put(k_p2, param1.get(p1KeyIndex));
                    }
                }
            }
        }
        return param3;
    }
}
