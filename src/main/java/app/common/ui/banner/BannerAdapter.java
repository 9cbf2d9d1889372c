/*
 * Backs a Gallery of banners from the adapter's own item list. Each getView returns a full-size,
 * centre-cropped ImageView, reusing the recycled view when it is an ImageView, and asks Glide for
 * a picture only when the item is a BannerItemInfo.
 */
package app.common.ui.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of a banner gallery: one full-size picture per item (BannerItemInfo pictures are
 * loaded with Glide). setItems replaces the banners, addItems appends.
 */
public class BannerAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items = new ArrayList<>();

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> data) {
        items.clear();
        // Clearing first and then going through addItems means a null list empties the gallery and
        // still notifies it.
        addItems(data);
    }

    public void addItems(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // This is the live internal list, not a copy; edits made through it reach the gallery only
        // after the next notifyDataSetChanged.
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Layout params and scale type are set again on every call, so a recycled view is also
        // made to fill the gallery.
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        T item = getItem(position);
        if (item instanceof BannerItemInfo) {
            Glide.with(context).load(((BannerItemInfo) item).imageUrl).into(view);
        }
        return view;
    }
}
