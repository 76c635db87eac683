/*
 * Lists video files in a RecyclerView on top of BaseAdAdapter, filling each row with title,
 * format, size, duration, thumbnail, a played-progress bar and a subtitle badge. Selection is a
 * list of full paths shared by toggleSelection, selectAll and the bind step, while the
 * SelectionController decides whether selection mode is on. Thumbnails come from ThumbnailLoader's
 * cache or from an asynchronous load whose subscription joins the shared CompositeSubscription.
 * Each holder's thumbPath keeps late results off recycled rows. A tap either toggles selection or
 * reaches the click listener, and a long press builds a context menu.
 */
package video.videoplayer.hdplayer.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.FormatUtils;
import video.videoplayer.hdplayer.util.ThumbnailLoader;

public class FileAdapter extends BaseAdAdapter implements ItemsCallback {
    /**
     * Full paths of the selected files, matched case-sensitively by contains. toggleSelection
     * checks before adding, so it never puts a path in twice.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private ItemClickListener<VideoMetadata> clickListener;
    private boolean secretMode;
    private CompositeSubscription subscriptions;
    private SelectionController selectionHost;
    /**
     * Path whose title is drawn in the accent colour. It is matched without regard to case, and
     * null means no row is highlighted.
     */
    private String highlightedPath = null;
    /**
     * Copy of the show-thumbnail setting taken at construction; refreshThumbSetting re-reads it.
     */
    private boolean showThumbs;

    public FileAdapter(List<VideoMetadata> items, ItemClickListener<VideoMetadata> clickHandler, boolean isSecret,
                       CompositeSubscription s, SelectionController sh, AdBehavior adHandler) {
        super(VideoMetadata.class, adHandler, items);
        clickListener = clickHandler;
        secretMode = isSecret;
        subscriptions = s;
        selectionHost = sh;
        // Runs on each change of selection mode. Leaving the mode drops all selected paths, and
        // either way every row is rebound so the check icons show or hide.
        selectionHost.addSelectionModeListener(isShowing -> {
            if (!isShowing) {
                selectedPaths.clear();
            }
            notifyItemRangeChanged(0, getItemCount());
        });
        showThumbs = SettingsManager.getInstance().getBoolean(MyApplication.getInstance().getString(R.string.setting_show_thumb));
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller change the
     * selection.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Empties the list without notifying rows or updating the host count. Rows keep their checked
     * look until they are next bound.
     */
    public void clearSelection() {
        selectedPaths.clear();
    }

    /**
     * Rebinds every row only when the stored value actually changes, e.g. from true to false; an
     * unchanged setting triggers nothing.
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
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_browser_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        ViewHolder holder = (ViewHolder) vh;

        VideoMetadata vm = (VideoMetadata)getItemAt(position);
        // The item is kept on the row so onCreateContextMenu can read it back from the view.
        holder.itemView.setTag(vm);

        String path = vm.realmGet$_fullPath();
        long playTime = vm.realmGet$_playedTimeSec();
        holder.tvTitle.setText(vm.realmGet$_displayFileName());
        // A null highlightedPath never matches, since equalsIgnoreCase(null) is false, so every
        // row then gets the default colour.
        if (path.equalsIgnoreCase(highlightedPath)) {
            holder.tvTitle.setTextColor(0xFF277CE4);
        } else {
            holder.tvTitle.setTextColor(0xFF333333);
        }
        holder.tvFormat.setText(FormatUtils.getExtensionFromMime(vm.realmGet$_mimeType()).toUpperCase());
        holder.tvSize.setText(FormatUtils.formatFileSize(vm.realmGet$_size()));
        holder.tvDuration.setText(FormatUtils.formatDuration(vm.realmGet$_duration()));
        // Records which file this holder now wants a thumbnail for; the load callback compares its
        // result against it.
        if (showThumbs) {
            holder.thumbPath = path;
            // A cached thumbnail file, when present, is loaded at once. Otherwise the placeholder
            // is shown and an asynchronous load is started.
            File cacheFile = ThumbnailLoader.getInstance().getCachedThumb(path, playTime, vm.realmGet$_fromLocal());
            if (cacheFile != null) {
                RequestBuilder<Drawable> request = Glide.with(holder.itemView.getContext())
                        .load(cacheFile);
                request.apply(new RequestOptions().placeholder(R.drawable.default_thumb).error(R.drawable.default_thumb));
                request.into(holder.ivThumb);
            } else {
                holder.ivThumb.setImageResource(R.drawable.default_thumb);
                // request thumbnail file
                subscriptions.add(ThumbnailLoader.getInstance().loadThumb(path, playTime, vm.realmGet$_fromLocal(), response -> {
                    // response.first is the file path and response.second the thumbnail file. If
                    // the holder has since been rebound, say from a.mp4 to b.mp4, or thumbnails
                    // were switched off so thumbPath is null, the paths differ and the result is
                    // dropped rather than drawn on the wrong row.
                    if (response.first.equalsIgnoreCase(holder.thumbPath)) {
                        RequestBuilder<Drawable> request = Glide.with(holder.itemView.getContext())
                                .load(response.second);
                        request.apply(new RequestOptions().placeholder(R.drawable.default_thumb).error(R.drawable.default_thumb));
                        request.into(holder.ivThumb);
                    }
                }));
            }
        } else {
            // Clearing thumbPath makes any load still pending for this holder discard its result.
            holder.thumbPath = null;
            holder.ivThumb.setImageResource(R.drawable.default_thumb);
        }

        if (selectionHost.isSelectionMode()) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        // Selection is shown only while the host is in selection mode. Paths left in the list
        // otherwise do not highlight rows.
        if (selectionHost.isSelectionMode() && selectedPaths.contains(vm.realmGet$_fullPath())) {
            holder.groupChecked.setBackgroundColor(holder.groupChecked.getResources().getColor(R.color.color_control_highlight));
            holder.ivCheck.setImageResource(R.drawable.ico_check_on);
        } else {
            holder.groupChecked.setBackground(null);
            holder.ivCheck.setImageResource(R.drawable.ico_check_off);
        }

        // Duration is divided by 1000 to match the played time in seconds: a duration of 90000
        // with 30 s played fills a third of the bar. With no played time only the progress is
        // reset, so the max from an earlier row stays but the bar shows empty.
        if (vm.realmGet$_playedTimeSec() > 0) {
            holder.pbPlayed.setMax((int) (vm.realmGet$_duration() / 1000));
            holder.pbPlayed.setProgress((int) vm.realmGet$_playedTimeSec());
        } else {
            holder.pbPlayed.setProgress(0);
        }

        // Looks in the video's directory for a file named displayFileName plus each known subtitle
        // extension, in the order getSubtitleExtensionList returns them. Only existing regular
        // files are collected.
        List<String> subExts = FileTypes.getSubtitleExtensionList();
        List<String> existingSubExts = new ArrayList<>();
        for (String ext: subExts) {
            File subFile = new File(
                    vm.realmGet$_dirPath(),
                    vm.realmGet$_displayFileName() + "." + ext);
            if (subFile.exists() && subFile.isFile()) {
                existingSubExts.add(ext);
            }
        }

        if (existingSubExts.size() > 0) {
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            // Several matches show the first one with a plus, e.g. srt and ass found with srt
            // listed first gives "SRT+". A single match shows just its extension.
            if (existingSubExts.size() > 1) {
                holder.tvSubtitle.setText(String.format("%s+", existingSubExts.get(0).toUpperCase()));
            } else {
                holder.tvSubtitle.setText(existingSubExts.get(0).toUpperCase());
            }
        } else {
            holder.tvSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds only the row of the previous highlight, the first whose path matches it, and only
     * when the path really changes. Nothing is rebound when there was no highlight, and the new
     * row picks up its colour on its next bind.
     */
    public void setHighlightedPath(String path) {
        if (highlightedPath != null && !highlightedPath.equalsIgnoreCase(path)) {
            for (int i = 0; i < getItemCount(); i++) {
                if (highlightedPath.equalsIgnoreCase(((VideoMetadata)getItemAt(i)).realmGet$_fullPath())) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
        highlightedPath = path;
    }

    /**
     * Adds the item's full path if it is absent or removes it if present. It then rebinds that row
     * and reports the selected and non-ad item counts to the host.
     */
    public void toggleSelection(VideoMetadata item) {
        if (! selectedPaths.contains(item.realmGet$_fullPath())) {
            selectedPaths.add(item.realmGet$_fullPath());
        } else {
            selectedPaths.remove(item.realmGet$_fullPath());
        }
        notifyItemChanged(indexOfItem(item));
        selectionHost.setSelectedCount(selectedPaths.size(), countNonAdItems());
    }

    /**
     * Clearing first keeps paths unique. With select true every item's non-null full path is
     * added; with false the selection ends empty. All rows are rebound and the host gets the new
     * counts.
     */
    public void selectAll(boolean select) {
        selectedPaths.clear();
        if (select) {
            for (int x = 0; x < getItemCount(); x++) {
                VideoMetadata item = (VideoMetadata) getItemAt(x);
                if (item.realmGet$_fullPath() != null) {
                    selectedPaths.add(item.realmGet$_fullPath());
                }
            }
        }
        notifyItemRangeChanged(0, getItemCount());
        selectionHost.setSelectedCount(selectedPaths.size(), countNonAdItems());
    }

    /**
     * Holds one row's views, routes taps and builds the long-press menu. Its annotated fields are
     * filled through the binding class when ButterKnife.bind runs.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        @BindView(R.id.iv_thumb) ImageView ivThumb;
        @BindView(R.id.tv_title) TextView tvTitle;
        @BindView(R.id.tv_format) TextView tvFormat;
        @BindView(R.id.tv_duration) TextView tvDuration;
        @BindView(R.id.tv_size) TextView tvSize;
        @BindView(R.id.tv_subtitle) TextView tvSubtitle;
        @BindView(R.id.iv_check) ImageView ivCheck;
        @BindView(R.id.group_checked) View groupChecked;
        @BindView(R.id.pb_played) ProgressBar pbPlayed;
        /**
         * Path this holder last requested a thumbnail for, or null when it wants none.
         */
        String thumbPath = null;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition can be -1 or out of range while the list is changing, and
                // such taps are ignored.
                int pos = getAdapterPosition();
                if (pos < 0 || pos >= getItemCount()) {
                    return;
                }
                VideoMetadata item = (VideoMetadata)getItemAt(pos);
                if (selectionHost.isSelectionMode()) {
                    toggleSelection(item);
                } else {
                    // Outside selection mode the tap goes to the listener with null as the second
                    // argument.
                    clickListener.onItemClick(v, null, item);
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (selectionHost.isSelectionMode()) {
                return;
            }

            VideoMetadata vm = (VideoMetadata) v.getTag();

            menu.setHeaderTitle(vm.realmGet$_displayFileName());
            // The resume menus are chosen only when the continue setting is on and the file has a
            // played time above zero.
            boolean showOption = SettingsManager.getInstance().getBoolean(v.getContext().getString(R.string.setting_continue))
                    && vm.realmGet$_playedTimeSec() > 0;
            if (secretMode) {
                ((Activity)v.getContext()).getMenuInflater().inflate(
                        showOption ? R.menu.context_file_secret_resume : R.menu.context_file_secret, menu);
            } else {
                ((Activity)v.getContext()).getMenuInflater().inflate(
                        showOption ? R.menu.context_file_resume : R.menu.context_file, menu);
            }

            // Each item gets the row view as its action view. The item whose title equals the
            // resume string, ignoring case, has the played time appended: 95 s played becomes
            // formatDuration(95000) in parentheses.
            for (int x = 0; x < menu.size(); x++) {
                MenuItem item = menu.getItem(x);
                if (v.getContext().getString(R.string.menu_play_resume).equalsIgnoreCase(item.getTitle().toString())) {
                    item.setTitle(item.getTitle() + " (" + FormatUtils.formatDuration(vm.realmGet$_playedTimeSec() * 1000) + ")");
                }
                item.setActionView(v);
            }
        }
    }

}
