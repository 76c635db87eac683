/*
 * Lists folders in a RecyclerView on top of BaseAdAdapter, where each row's VideoMetadata stands
 * for its directory through its dirPath. Binding shows the folder name from FileUtils, a video
 * count from AppSettings, and a thumbnail of the first video AppSettings finds in that directory.
 * That thumbnail is loaded from ThumbnailLoader's cache, or asynchronously with the subscription
 * kept in the shared CompositeSubscription. Selection is a list of directory paths shared by
 * toggleSelection, selectAll and binding; the SelectionController listener clears it when
 * selection mode ends. A tap toggles selection or calls the click listener with the folder name,
 * and a long press picks one of three menus.
 */
package video.videoplayer.hdplayer.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.subscriptions.CompositeSubscription;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.AdBehavior;
import video.videoplayer.hdplayer.contract.ItemClickListener;
import video.videoplayer.hdplayer.contract.ItemsCallback;
import video.videoplayer.hdplayer.contract.SelectionController;
import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.util.ThumbnailLoader;

public class FolderAdapter extends BaseAdAdapter implements ItemsCallback {
    /**
     * Directory paths of the selected folders, not file paths.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private ItemClickListener<VideoMetadata> clickListener;
    private boolean secretMode;
    private CompositeSubscription subscriptions;
    private SelectionController selectionHost;
    private boolean showThumbs;

    public FolderAdapter(List<VideoMetadata> items, ItemClickListener<VideoMetadata> clickHandler, boolean isSecret,
                         CompositeSubscription s, SelectionController sh, AdBehavior adHandler) {
        super(VideoMetadata.class, adHandler, items);
        clickListener = clickHandler;
        secretMode = isSecret;
        subscriptions = s;
        selectionHost = sh;
        // Leaving selection mode drops all selected folders. Every change of mode rebinds all rows
        // so the check icons show or hide.
        selectionHost.addSelectionModeListener(isShowing -> {
            if (!isShowing) {
                selectedPaths.clear();
            }
            notifyItemRangeChanged(0, getItemCount());
        });
        showThumbs = SettingsManager.getInstance().getBoolean(MyApplication.getInstance().getString(R.string.setting_show_thumb));
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void clearSelection() {
        selectedPaths.clear();
    }

    /**
     * Rebinds every row only when the stored setting actually changes.
     */
    public void refreshThumbSetting() {
        boolean newSet = SettingsManager.getInstance().getBoolean(MyApplication.getInstance().getString(R.string.setting_show_thumb));
        if (showThumbs != newSet) {
            showThumbs = newSet;
            notifyDataSetChanged();
        }
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Every view type gets the same folder row; viewType is not read.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_folder_browser_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        ViewHolder holder = (ViewHolder) vh;

        VideoMetadata vm = (VideoMetadata) getItemAt(position);
        // The item is kept on the row so onCreateContextMenu can read it back.
        holder.itemView.setTag(vm);

        holder.tvTitle.setText(FileUtils.getFolderName(vm));
        // The count is computed again on every bind, for the row's directory and the adapter's
        // secret mode.
        holder.tvCount.setText(String.valueOf(AppSettings.countVideos(vm.realmGet$_dirPath(), secretMode)));

        if (selectionHost.isSelectionMode()) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        // Matched by dirPath, so a folder shows as checked only while selection mode is on and its
        // directory is in the list.
        if (selectionHost.isSelectionMode() && selectedPaths.contains(vm.realmGet$_dirPath())) {
            holder.groupChecked.setBackgroundColor(holder.groupChecked.getResources().getColor(R.color.color_control_highlight));
            holder.ivCheck.setImageResource(R.drawable.ico_check_on);
        } else {
            holder.groupChecked.setBackground(null);
            holder.ivCheck.setImageResource(R.drawable.ico_check_off);
        }

        // The folder thumbnail comes from the first video found in the directory. Until then, and
        // when none is found or thumbnails are off, the row shows the placeholder and takes no
        // late thumbnail of a row it showed before.
        holder.thumbPath = null;
        Glide.with(holder.itemView.getContext()).clear(holder.ivThumb);
        holder.ivThumb.setImageResource(R.drawable.default_thumb);
        // Looked up for the directory on every bind. A null result leaves the placeholder in
        // place.
        VideoMetadata firstItem = AppSettings.getFirstVideo(vm.realmGet$_dirPath(), secretMode, true);
        if (firstItem != null) {
            String path = firstItem.realmGet$_fullPath();
            long playTime = firstItem.realmGet$_playedTimeSec();

            if (showThumbs) {
                // Set only once a thumbnail is wanted, so the load callback can tell this request
                // from older ones.
                holder.thumbPath = path;
                File cacheFile = ThumbnailLoader.getInstance().getCachedThumb(path, playTime, firstItem.realmGet$_fromLocal());
                if (cacheFile != null) {
                    RequestBuilder<Drawable> request = Glide.with(holder.itemView.getContext())
                            .load(cacheFile);
                    request.apply(new RequestOptions().placeholder(R.drawable.default_thumb).error(R.drawable.default_thumb));
                    request.into(holder.ivThumb);
                } else {
                    holder.ivThumb.setImageResource(R.drawable.default_thumb);
                    // request thumbnail file
                    subscriptions.add(ThumbnailLoader.getInstance().loadThumb(path, playTime, firstItem.realmGet$_fromLocal(), response -> {
                        // A result is used only if it is for the video this holder last asked for.
                        // After a rebind to another folder, thumbPath names a different file or is
                        // null, so a late thumbnail of folder A never shows on folder B.
                        if (response.first.equalsIgnoreCase(holder.thumbPath)) {
                            RequestBuilder<Drawable> request = Glide.with(holder.itemView.getContext())
                                    .load(response.second);
                            request.apply(new RequestOptions().placeholder(R.drawable.default_thumb).error(R.drawable.default_thumb));
                            request.into(holder.ivThumb);
                        }
                    }));
                }
            } else {
                holder.ivThumb.setImageResource(R.drawable.default_thumb);
            }
        }
    }

    /**
     * Toggles the folder's directory path, rebinds the row and reports selected versus non-ad item
     * counts to the host.
     */
    public void toggleSelection(VideoMetadata item) {
        if (! selectedPaths.contains(item.realmGet$_dirPath())) {
            selectedPaths.add(item.realmGet$_dirPath());
        } else {
            selectedPaths.remove(item.realmGet$_dirPath());
        }
        notifyItemChanged(indexOfItem(item));
        selectionHost.setSelectedCount(selectedPaths.size(), countNonAdItems());
    }

    /**
     * Rebuilds the selection from empty. With select true, each item that has a non-null full path
     * adds its directory path. All rows are then rebound and the host gets the counts.
     */
    public void selectAll(boolean select) {
        selectedPaths.clear();
        if (select) {
            for (int x = 0; x < getItemCount(); x++) {
                VideoMetadata item = (VideoMetadata) getItemAt(x);
                if (item.realmGet$_fullPath() != null) {
                    selectedPaths.add(item.realmGet$_dirPath());
                }
            }
        }
        notifyItemRangeChanged(0, getItemCount());
        selectionHost.setSelectedCount(selectedPaths.size(), countNonAdItems());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        @BindView(R.id.tv_title) TextView tvTitle;
        @BindView(R.id.tv_count) TextView tvCount;
        @BindView(R.id.iv_thumb) ImageView ivThumb;
        @BindView(R.id.iv_check) ImageView ivCheck;
        @BindView(R.id.group_checked) View groupChecked;
        @BindView(R.id.group_ad) ViewGroup groupAd;
        @BindView(R.id.group_list) View groupList;
        String thumbPath = null;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(v -> {
                // Stale or -1 positions are ignored.
                int pos = getAdapterPosition();
                if (pos < 0 || pos >= getItemCount()) {
                    return;
                }
                VideoMetadata item = (VideoMetadata)getItemAt(pos);
                if (selectionHost.isSelectionMode()) {
                    toggleSelection(item);
                } else {
                    // Outside selection mode the listener gets the folder name shown in the row as
                    // its second argument.
                    clickListener.onItemClick(v, tvTitle.getText().toString(), item);
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (selectionHost.isSelectionMode()) {
                return;
            }

            VideoMetadata vm = (VideoMetadata) v.getTag();
            String displayName = FileUtils.getFolderName(vm);

            menu.setHeaderTitle(displayName);
            boolean hasCustomName = ! vm.realmGet$_displayDirName().equalsIgnoreCase(displayName);
            if (secretMode) {
                ((Activity)v.getContext()).getMenuInflater().inflate(R.menu.context_folder_secret, menu);
            } else if (hasCustomName) {
                ((Activity)v.getContext()).getMenuInflater().inflate(R.menu.context_folder_system, menu);
            } else {
                ((Activity)v.getContext()).getMenuInflater().inflate(R.menu.context_folder, menu);
            }

            // Each menu item carries the row view as its action view.
            for (int x = 0; x < menu.size(); x++) {
                menu.getItem(x).setActionView(v);
            }
        }
    }

}
