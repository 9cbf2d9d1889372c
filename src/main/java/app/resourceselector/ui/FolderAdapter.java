/*
 * Displays a list of media folders in a RecyclerView, each row showing the folder name, resource
 * count and cover image, with one row marked as selected. Callers hand in folders through
 * setFolders, which copies them into the adapter's own list and turns the selected folder into an
 * index. setSelectedFolder moves the mark later. Each bound row stores its adapter position as a
 * keyed view tag, and the shared click handler reads that tag back to report the position to the
 * registered listener.
 */
package app.resourceselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseapi.service.image.IImageService;
import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.athena.core.axis.Axis;

/**
 * 资源文件夹列表适配器
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> implements View.OnClickListener {

    public OnItemClickListener itemClickListener;
    public LayoutInflater inflater;

    public List<LocalResourceFolder> folders = new ArrayList<>();
    /**
     * Index of the row that shows the selected tag; it falls back to 0 whenever the selected
     * folder is null or not found, so the first row is marked then.
     */
    public int selectedIndex = 0;

    public FolderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public LocalResourceFolder getFolder(int pos) {
        return folders.get(pos);
    }

    /**
     * Linear search by equals; it returns 0 instead of -1 when nothing matches or the list is
     * empty, so callers cannot tell a miss from a match on the first folder.
     */
    public final int indexOfFolder(LocalResourceFolder selec) {
        int itemCount = getItemCount();
        if (selec != null && itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                if (selec.equals(folders.get(i))) {

                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        // The position tag is rewritten on every bind because recycled views carry the tag of
        // their previous row, and onClick depends on it.
        holder.itemView.setTag(R.id.base_view_holder_position, position);
        holder.itemView.setOnClickListener(this);

        LocalResourceFolder folder = getFolder(position);

        holder.folderName.setText(folder.getName());
        // The count is the size of the folder's resource list, formatted with the default locale's
        // digits.
        holder.imageCount.setText(String.format(Locale.getDefault(), "%d", folder.resourceList.size()));
        Axis.Companion.getService(IImageService.class).loadUrl(folder.getCoverPath(), holder.folderCover, R.drawable.rs_img_place_holder, -1);

        if (selectedIndex == position) {
            holder.selectedTag.setVisibility(View.VISIBLE);
        } else {
            holder.selectedTag.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @NonNull
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.brs_item_folder, viewGroup, false);
        return new FolderViewHolder(view);
    }

    public void setFolders(List<LocalResourceFolder> folders, LocalResourceFolder selected) {
        this.folders.clear();
        if (folders != null && folders.size() > 0) {
            this.folders.addAll(folders);
        }

        this.selectedIndex = indexOfFolder(selected);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedFolder(LocalResourceFolder selected) {
        this.selectedIndex = indexOfFolder(selected);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag(R.id.base_view_holder_position);
        if (position != null && itemClickListener != null) {
            // Folder rows pass null for the load-error map, unlike the resource grid.
            itemClickListener.onItemClick(view, position, null);
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView folderName;
        public ImageView folderCover;
        public TextView imageCount;

        public ImageView selectedTag;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folder_name_tv);
            folderCover = itemView.findViewById(R.id.folder_cover);
            imageCount = itemView.findViewById(R.id.image_num_tv);
            selectedTag = itemView.findViewById(R.id.selected_tag);
            // Stores the holder under the untagged slot, separate from the keyed position tag set
            // in onBindViewHolder.
            itemView.setTag(this);
        }
    }
}
