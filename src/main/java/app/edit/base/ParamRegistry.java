/*
 * Keeps a list of registry items, each made of a key, an order and a limit, in insertion order.
 * addItem appends without checking for duplicate keys, and clear empties the list.
 */
package app.edit.base;

import java.util.ArrayList;
import java.util.List;

public class ParamRegistry {
    public List<RegistryItem> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public void addItem(String key, int order, int limit) {
        RegistryItem item = new RegistryItem();
        item.order = order;
        item.limit = limit;
        item.key = key;
        items.add(item);
    }

    public static class RegistryItem {
        /**
         * Defaults that apply when an item is built directly: order 0, limit 9999 and an empty
         * key.
         */
        public int order = 0;
        public int limit = 9999;
        public String key = "";
    }
}
