/*
 * Grid page of stickers or emojis that reports taps to a listener. A grid created with an Integer
 * list shows those resource ids as they are. A grid created without one binds to the activity's
 * sticker view model once its view exists, refreshes it, and rebuilds its list from the loaded
 * categories while toggling a loading or error text. Items still downloading are not passed on;
 * tapping them requests the download instead. The adapter shares the same list object, so it only
 * needs notifyDataSetChanged after the list changes.
 */
package app.sticker.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.model.StickerGroupExpandJson;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.music.edit.viewmodel.ActionResult;
import app.music.edit.viewmodel.EffectBrushViewModel;
import app.ui.util.ImageLoadUtils;
import app.util.permission.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerGridFragment<T> extends Fragment {

    public GridView gridView;
    public TextView loadingText;

    public StickerGridAdapter adapter;
    /**
     * Set through setStickerClickListener; while null, taps do nothing.
     */
    public OnStickerClickListener listener;
    public EffectBrushViewModel model;
    /**
     * Created in onCreateView from the arguments or as an empty list, and shared by reference with
     * the adapter.
     */
    public List<T> stickers;

    public interface OnStickerClickListener {
        void onStickerClick(Object data, int position);
    }

    public StickerGridFragment() {
        adapter = null;
    }

    private void onStickerStateChanged(ActionResult state) {
        if(state == null) {
            return;
        }
        // Loaded state: keeps only the icons of the first STICKER category, and with no such
        // category the grid ends up empty.
        if (state.getState() == 4L) {
            // 更新数据
            ArrayList<LocalEffectCategory> categories = model.getCategories();
            stickers.clear();
            List<LocalEffectItem> stickerItems = new ArrayList<>();
            for (LocalEffectCategory category : categories) {
                StickerGroupExpandJson groupExpand = category.category.getExtendObj();
                if (groupExpand.type == StickerGroupExpandJson.StickerType.STICKER) {
                    stickerItems = category.icons;
                    break;
                }
            }

            // Every listed item has its download requested now, not on tap.
            for (LocalEffectItem item : stickerItems) {
                model.downloadEffect(item);
                stickers.add((T)item);
            }

            adapter.notifyDataSetChanged();

            loadingText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        else if (state.getState() == 5L) {
            // 显示出错TIPS
            loadingText.setVisibility(View.VISIBLE);
            // A positive tips value is used as a string resource, otherwise a generic refresh
            // prompt is shown; tapping the text then refreshes the model.
            if(state.getTips() > 0) {
                loadingText.setText(state.getTips());
            }
            else {
                loadingText.setText(R.string.no_data_click_refresh);
            }
            loadingText.setOnClickListener((v) -> {
                retry(v);
            });
        }
        else if(state.getState() == 1L) {
            // Loading state removes the retry click, so taps on the text do nothing until another
            // state arrives.
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setOnClickListener(null);
            loadingText.setText(R.string.loading);
        }
    }

    private void retry(View v){
        // Refresh results come back through the state observer registered in initData.
        model.refresh();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener != null) {
            T obj = stickers.get(position);
            if(obj instanceof LocalEffectItem) {
                LocalEffectItem info = (LocalEffectItem) obj;
                // A LocalEffectItem whose state is not 5 is not handed on: its download is
                // requested again and a toast is shown.
                if(info.state != 5) {
                    model.downloadEffect(info);
                    ToastUtil.showToast(R.string.downloading);
                    return;
                }
            }
            // Integers and finished items reach the listener along with their grid position.
            listener.onStickerClick(stickers.get(position), position);
        }
    }

    /**
     * The list is stored only when its first element is an Integer; any other list is dropped and
     * the grid loads from the model instead.
     */
    public static <T> StickerGridFragment<T> newInstance(@Nullable ArrayList<T> data, int entranceId, String stickerUrl) {
        Bundle args = new Bundle();

        if(data != null) {
            // only support integer
            if(data.get(0) instanceof Integer) {
                args.putIntegerArrayList("PARAM_STICKER_LIST", (ArrayList<Integer>) data);
            }
        }

        args.putString("PARAM_STICKER_URL", stickerUrl);
        args.putInt("PARAM_ENTRANCE_ID", entranceId);

        StickerGridFragment<T> fragment = new StickerGridFragment<>();
        fragment.setArguments(args);
        return fragment;
    }

    public void setStickerClickListener(StickerGridFragment.OnStickerClickListener listener) {
        this.listener = listener;
    }

    public final void initData() {
        EditActivity activity = (EditActivity) getActivity();
        Bundle args = getArguments();
        // Only a grid with no items binds to the model, so the emoji grid never observes it; this
        // runs from onViewCreated, after stickers has been set.
        if(activity != null && args != null && stickers.isEmpty()) {
            String url = args.getString("PARAM_STICKER_URL","https://sticker-api.example/decal/common");
            int entranceId = args.getInt("PARAM_ENTRANCE_ID",2);
            model = activity.getStickerViewModel(entranceId ,url);
            // Observation ends with this fragment's view lifecycle.
            model.getStateLiveData().observe(getViewLifecycleOwner(), (result) -> onStickerStateChanged(result));
            model.refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        View view = inflater.inflate(R.layout.fragment_sticker_grid, container, false);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        gridView = (GridView) view.findViewById(R.id.sticker_grid_view);
        gridView.setOnItemClickListener((parent, v, pos, id) -> onItemClick(parent, v, pos, id));

        // The loading text stays hidden until the model reports a state.
        loadingText.setVisibility(View.GONE);

        // Missing arguments or a missing list give an empty list, so stickers is never null after
        // this.
        stickers = args != null ? (List<T>) args.get("PARAM_STICKER_LIST") : null;
        if (stickers == null) {
            stickers = new ArrayList<>();
        }

        adapter = new StickerGridAdapter(getContext(), stickers);

        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public class StickerGridAdapter extends BaseAdapter {
        public List<String> items;
        public Context context;

        /**
         * Keeps the fragment's list itself, not a copy, so changes made in onStickerStateChanged
         * show after notifyDataSetChanged.
         */
        public StickerGridAdapter(Context c, List data) {
            context = c;
            items = (List<String>) data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0L;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // Reuses a recycled cell and its ViewHolder when given one, and inflates only when
            // there is none.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.simple_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image_view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Object item = getItem(pos);
            // Draws by item type: a LocalEffectItem's thumb with a placeholder, an Integer as a
            // drawable resource, a Bitmap directly.
            if(item instanceof LocalEffectItem) {
                ImageLoadUtils.loadImageWithPlaceholder(holder.imageView, ((LocalEffectItem) item).info.thumb, R.drawable.panel_buffer_image);
            }
            else if(item instanceof Integer) {
                int res = (int) item;
                ImageLoadUtils.loadResourceImage(holder.imageView, res);
            }
            else if(item instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) item;
                holder.imageView.setImageBitmap(bitmap);
            }

            return view;
        }

        public class ViewHolder {
            public ImageView imageView;
        }
    }
}
