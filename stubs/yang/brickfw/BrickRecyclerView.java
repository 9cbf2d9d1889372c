// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: a RecyclerView that shows a list of bricks, each
// drawn by the builder registered for its type, and ties clicks and item-view events to the
// handler's methods (through the handler's event binder, or else its @OnBrickItemClick /
// @OnBrickEvent methods).
package yang.brickfw;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BrickRecyclerView extends RecyclerView {

    private static final int SPANS = 60;
    private final List<BrickInfo> bricks = new ArrayList<>();
    private final Set<View> selfClicking = Collections.newSetFromMap(new WeakHashMap<>());
    private final Map<String, Integer> viewTypes = new HashMap<>();
    private final List<String> typeNames = new ArrayList<>();
    private Object eventHandler;
    private int orientation = RecyclerView.HORIZONTAL;
    private final BrickAdapter adapter = new BrickAdapter();

    public BrickRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BrickRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                if (view instanceof IDecoration) {
                    DecorationInfo info = new DecorationInfo();
                    ((IDecoration) view).updateDecoration(info);
                    outRect.set(info.dividerLeft, info.dividerTop, info.dividerRight, info.dividerBottom);
                }
            }
        });
    }

    public void setEventHandler(Object handler) {
        this.eventHandler = handler;
        adapter.notifyDataSetChanged();
    }

    public void setDefaultAnimator(boolean enable) {
        setItemAnimator(enable ? new DefaultItemAnimator() : null);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).setOrientation(orientation);
        }
    }

    /**
     * A list in the set orientation, keeping up to cacheSize off-screen items ready; a brick whose
     * columns is n takes 1/n of a row (SPANS is divisible by 1..6), so bricks of 1 column make a plain list.
     */
    public void setNormalLayout(Context context, int cacheSize) {
        GridLayoutManager layout = new GridLayoutManager(context, SPANS, orientation, false);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                BrickInfo info = getBrickInfo(position);
                return info == null ? SPANS : SPANS / Math.min(SPANS, info.getColumns());
            }
        });
        setLayoutManager(layout);
        setItemViewCacheSize(cacheSize);
    }

    /** Shows one brick of the type for each data item. */
    public void setSingleTypeData(String type, List<?> list) {
        List<BrickInfo> infos = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                infos.add(new BrickInfo(type, o));
            }
        }
        setBrickList(infos);
    }

    public void setBrickList(List<BrickInfo> list) {
        bricks.clear();
        if (list != null) {
            bricks.addAll(list);
        }
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < bricks.size(); i++) {
            BrickInfo info = bricks.get(i);
            Integer n = counts.get(info.getType());
            int inGroup = n == null ? 0 : n;
            info.getPositionInfo().idx = i;
            info.getPositionInfo().idxInGroup = inGroup;
            counts.put(info.getType(), inGroup + 1);
        }
        adapter.notifyDataSetChanged();
    }

    public BrickInfo getBrickInfo(int position) {
        return position >= 0 && position < bricks.size() ? bricks.get(position) : null;
    }

    /** All bricks, in list order. */
    public List<BrickInfo> getCompletedBrickInfoList() {
        return new ArrayList<>(bricks);
    }

    public int getCount() {
        return bricks.size();
    }

    public void update() {
        adapter.notifyDataSetChanged();
    }

    public void updateItem(int position) {
        if (position >= 0 && position < bricks.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    public void updateItem(int position, Object payload) {
        if (position >= 0 && position < bricks.size()) {
            adapter.notifyItemChanged(position, payload);
        }
    }

    private int viewTypeOf(String type) {
        Integer t = viewTypes.get(type);
        if (t == null) {
            t = typeNames.size();
            typeNames.add(type);
            viewTypes.put(type, t);
        }
        return t;
    }

    private static final class EmptyHolder extends AbstractBrickHolder {
        EmptyHolder(View view) {
            super(view);
        }

        @Override
        public void setBrickInfo(BrickInfo data) {
        }
    }

    private void bindEvents(View itemView, BrickInfo info) {
        if (eventHandler == null) {
            return;
        }
        AbstractBrickEventBinder binder = BrickRegistry.getEventBinder(eventHandler.getClass());
        if (binder != null) {
            // The framework's item wrapper takes the item clicks; an item view that handles its own
            // clicks (set when it was built) keeps them.
            if (!selfClicking.contains(itemView)) {
                binder.bindBrickOnItemClick(eventHandler, itemView, info);
                binder.bindBrickOnItemLongClick(eventHandler, itemView, info);
            }
            binder.bindBrickOnEvent(eventHandler, itemView, info);
            return;
        }
        bindByAnnotations(itemView, info);
    }

    /** Without a binder: @OnBrickItemClick methods get clicks, @OnBrickEvent methods the view's events. */
    private void bindByAnnotations(View itemView, BrickInfo info) {
        final Object handler = eventHandler;
        final String type = info.getType();
        for (Method m : handler.getClass().getMethods()) {
            OnBrickItemClick click = m.getAnnotation(OnBrickItemClick.class);
            if (click != null && click.value().equals(type)) {
                itemView.setOnClickListener(v -> invoke(m, handler, info, v));
            }
        }
        for (Class<?> c = itemView.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                BrickEventHandler mark = f.getAnnotation(BrickEventHandler.class);
                if (mark == null || !mark.value().equals(type) || !IBrickEventHandler.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                IBrickEventHandler h = (eventType, objs) -> {
                    for (Method m : handler.getClass().getMethods()) {
                        OnBrickEvent ev = m.getAnnotation(OnBrickEvent.class);
                        if (ev != null && ev.eventType() == eventType && ev.value().equals(type)) {
                            invoke(m, handler, info, objs);
                        }
                    }
                };
                try {
                    f.setAccessible(true);
                    f.set(itemView, h);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    private static void invoke(Method m, Object target, BrickInfo info, Object arg) {
        try {
            if (m.getParameterTypes().length == 2) {
                m.invoke(target, info, arg);
            } else {
                m.invoke(target, info);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private final class BrickAdapter extends RecyclerView.Adapter<AbstractBrickHolder> {

        @Override
        public int getItemViewType(int position) {
            return viewTypeOf(bricks.get(position).getType());
        }

        @NonNull
        @Override
        public AbstractBrickHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AbstractBrickBuilder builder = BrickRegistry.getBuilder(typeNames.get(viewType));
            if (builder == null) {
                return new EmptyHolder(new View(parent.getContext()));
            }
            AbstractBrickHolder holder = builder.create(parent.getContext());
            if (holder.itemView.hasOnClickListeners()) {
                selfClicking.add(holder.itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AbstractBrickHolder holder, int position) {
            BrickInfo info = bricks.get(position);
            holder.setBrickInfo(info);
            bindEvents(holder.itemView, info);
        }

        @Override
        public void onBindViewHolder(@NonNull AbstractBrickHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            BrickInfo info = bricks.get(position);
            for (Object payload : payloads) {
                holder.setBrickInfoPayload(info, payload);
            }
        }

        @Override
        public void onViewRecycled(@NonNull AbstractBrickHolder holder) {
            holder.onViewRecycled();
        }

        @Override
        public int getItemCount() {
            return bricks.size();
        }
    }
}
