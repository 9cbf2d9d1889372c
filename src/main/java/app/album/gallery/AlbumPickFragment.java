/*
 * Shows the device's photo albums in a list and routes the user's choice by the previewCover flag
 * read from arguments or saved state. onCreateView builds the adapter and asks PhotoLoader to load
 * albums, which come back through onAlbumsLoaded. A tap either returns the album's folder and
 * bucket id to the calling activity, or opens PhotoPickActivity for that bucket. A later OK result
 * from that activity is forwarded to the caller.
 */
package app.album.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.photopick.AlbumInfo;
import com.bi.minivideo.main.camera.localvideo.photopick.PhotoInfo;
import com.bi.minivideo.main.camera.localvideo.photopick.PhotoPickActivity;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

public class AlbumPickFragment extends BaseFragment implements AlbumPickCallback {

    public ListView listView;
    public AlbumAdapter adapter;

    public static AlbumPickFragment newInstance(Bundle arguments) {
        AlbumPickFragment fragment = new AlbumPickFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Held by the fragment but not read or written by any code shown here.
     */
    private final List todoThings = new ArrayList();

    public AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0
                        , View arg1
                        , int pos
                        , long id) {
                    // The adapter's list is filled only in onAlbumsLoaded, so this index matches
                    // the visible row.
                    AlbumInfo info = adapter.getItem(pos);
                    if (info == null) {
                        return;
                    }
                    if (!MLog.isLogLevelAboveVerbose()) {
                        MLog.verbose("AlbumPickFragment", "devuser, info = " + info);
                    }
                    // In preview-cover mode the album itself is the answer, so the folder name and
                    // bucket id go straight back to the host activity.
                    if (previewCover) {
                        Intent intent = new Intent();
                        intent.putExtra("params_folder_name", info.folder);
                        intent.putExtra("params_bucket_id", info.bucketId);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getActivity(), PhotoPickActivity.class);
                        // All of this fragment's arguments are passed along, with the picked
                        // bucket id added, so the photo picker sees the same options.
                        intent.putExtras(getArguments());
                        intent.putExtra("params_bucket_id", info.bucketId);
                        startActivityForResult(intent, 2003);
                    }
                }
            };

    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albums) {
        // The count check accepts only the first non-empty delivery; once albums are in the
        // adapter, later calls change nothing.
        if (adapter != null && albums != null && adapter.getCount() == 0) {
            if (previewCover) {
                try {
                    // Sums the photo counts of all albums, e.g. albums of 3 and 5 photos give an
                    // "all" entry showing 8.
                    int count = 0;
                    for (AlbumInfo i : albums) {
                        count += i.count;
                    }
                    AlbumInfo all = new AlbumInfo();
                    all.folder = getActivity().getString(R.string.str_photos_album_pick_all_folder);
                    all.bucketId = "REQUEST_ALL_PHOTOS";
                    all.count = count;
                    // An empty list makes get(0) throw; the catch logs it and addAlbums then adds
                    // nothing.
                    all.image = albums.get(0).image;
                    all.thumb = albums.get(0).thumb;
                    // Inserting at index 0 puts the combined "all photos" entry at the top of the
                    // list, and it changes the caller's list.
                    albums.add(0, all);
                } catch (Exception e) {
                    MLog.error("AlbumPickFragment", e);
                }
            }
            adapter.addAlbums(albums);
        }
    }

    public boolean previewCover;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2003 is the request code used when PhotoPickActivity is started from the item click.
        if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (resultCode == 2) {
                if (data != null) {
                    getArguments().putAll(data.getExtras());
                }
            }
        }
    }

    @Override
    public void onPhotosLoaded(List<PhotoInfo> photos) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_sharp_girl_pick_albums, container, false);

        // After recreation the flag is read from the saved bundle written in onSaveInstanceState
        // instead of the original arguments.
        Bundle arg = savedInstanceState == null ? getArguments() : savedInstanceState;
        previewCover = arg.getBoolean("params_preview_cover", false);

        listView = v.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new AlbumAdapter(getActivity());
        listView.setAdapter(adapter);

        // Loading is started on every view creation; the adapter's empty-count check in
        // onAlbumsLoaded decides whether results are used.
        PhotoLoader.getInstance().load(getActivity(), this);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the arguments alongside previewCover so onCreateView can read either from the same
        // bundle after restore.
        outState.putAll(getArguments());
        outState.putBoolean("params_preview_cover", previewCover);
    }

    public static class AlbumAdapter extends BaseAdapter {
        public List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        public LayoutInflater inflater;

        public AlbumAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public AlbumInfo getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are looked up by position, never by id.
            return 0;
        }

        public void addAlbums(List<AlbumInfo> albums) {
            // A null or empty list adds nothing, but observers are still notified.
            if (albums != null && albums.size() > 0) {
                this.albums.addAll(albums);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its views
            // are cached in a tag holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sharp_albums, parent,
                        false);
                holder = new AlbumViewHolder();
                holder.thumb = convertView.findViewById(R.id.thumb);
                holder.name = convertView.findViewById(R.id.name);
                holder.count = convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            AlbumInfo info = getItem(position);
            if (!MLog.isLogLevelAboveVerbose()) {
                MLog.verbose("AlbumPickFragment", "devuser, LocalAlbumModel.AlbumInfo2 = " + info);
            }
            if (info == null) {
                return convertView;
            }
            // Prefers the thumbnail path and falls back to the full image when the thumbnail is
            // empty.
            String image = FP.empty(info.thumb) ? info.image : info.thumb;
            ImageLoader.loadImage(holder.thumb, image, R.drawable.icon_default_live);
            holder.name.setText(info.folder);
            // The count is shown in parentheses, e.g. 8 becomes "(8)".
            holder.count.setText("(" + String.valueOf(info.count) + ")");
            return convertView;
        }

        public class AlbumViewHolder {
            public RecycleImageView thumb;
            public TextView name;
            public TextView count;
        }
    }
}
