/*
 * Lists the folders and videos of a remote share in a RecyclerView, built on BaseAdAdapter, whose
 * getItems and getItemAt supply the rows. Binding picks the folder or the file layout for each
 * item. A file row asks ThumbnailLoader for a thumbnail under the shared CompositeSubscription and
 * takes the result only while the holder still shows the same path. updateItems copies played
 * progress from stored records into matching listed rows and redraws just those rows, and a tap
 * passes the row's item to the click listener.
 */
package video.videoplayer.hdplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import rx.subscriptions.CompositeSubscription;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.AdBehavior;
import video.videoplayer.hdplayer.contract.ItemClickListener;
import video.videoplayer.hdplayer.decoder.MediaPath;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FormatUtils;
import video.videoplayer.hdplayer.util.ThumbnailLoader;

/**
 * Folders and videos of a remote share: a folder row shows its name, a video row its thumbnail
 * (when the network thumbnail setting is on), name, type, size, subtitle files and played progress.
 */
public class NetworkFileAdapter extends BaseAdAdapter {
    private final ItemClickListener<VideoMetadata> clickListener;
    /**
     * Each thumbnail load is added here, so unsubscribing this composite cancels every load that
     * is still pending.
     */
    private final CompositeSubscription subscriptions;

    /**
     * Thumbnails are loaded under the subscriptions.
     */
    public NetworkFileAdapter(ItemClickListener<VideoMetadata> clickListener, CompositeSubscription subscriptions, AdBehavior adBehavior) {
        // The adapter starts with an empty list.
        super(VideoMetadata.class, adBehavior, new ArrayList<>());
        this.clickListener = clickListener;
        this.subscriptions = subscriptions;
    }

    /**
     * Takes the played time and percent of the stored rows into the listed rows with the same
     * path.
     */
    public void updateItems(List<VideoMetadata> updated) {
        // A null list changes nothing.
        if (updated == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<VideoMetadata> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            VideoMetadata item = items.get(i);
            // Rows without a full path are skipped before any equals check.
            if (item.realmGet$_fullPath() == null) {
                continue;
            }
            // Matching uses VideoMetadata.equals, and only the first match counts. With 3 listed
            // rows and 2 stored ones, each row is compared with the stored ones until it finds a
            // match.
            for (VideoMetadata stored : updated) {
                if (item.equals(stored)) {
                    item.realmSet$_playedTimeSec(stored.realmGet$_playedTimeSec());
                    item.realmSet$_playedPercent(stored.realmGet$_playedPercent());
                    // Only the rows whose progress was copied are redrawn.
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The selection, as FileAdapter names it; remote lists have no selection mode.
     */
    public List<String> getSelectedPaths() {
        // Each call returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_file_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        ViewHolder holder = (ViewHolder) vh;
        VideoMetadata item = (VideoMetadata) getItemAt(position);

        // Directory rows show only the folder group and return early, so none of the file fields
        // are touched.
        if (item.isDirectory()) {
            holder.rootFolder.setVisibility(View.VISIBLE);
            holder.rootFile.setVisibility(View.GONE);
            holder.tvFolder.setText(item.realmGet$_displayDirName());
            return;
        }

        // Both groups get their visibility set on every bind, because a holder can be recycled
        // between folder and file rows.
        holder.rootFolder.setVisibility(View.GONE);
        holder.rootFile.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(item.realmGet$_displayFileName());
        holder.tvFormat.setText(FormatUtils.getExtensionFromMime(item.realmGet$_mimeType()).toUpperCase());
        holder.tvSize.setText(FormatUtils.formatFileSize(item.realmGet$_size()));

        // The first subtitle type found beside the video, with "+" when there are more.
        List<String> subExts = item.networkSubExtentionList;
        // For example, ["srt", "ass"] shows "SRT+" and ["srt"] shows "SRT". A null or empty list
        // hides the label.
        if (subExts != null && subExts.size() > 0) {
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            if (subExts.size() > 1) {
                holder.tvSubtitle.setText(String.format("%s+", subExts.get(0).toUpperCase()));
            } else {
                holder.tvSubtitle.setText(subExts.get(0).toUpperCase());
            }
        } else {
            holder.tvSubtitle.setVisibility(View.GONE);
        }

        holder.pbPlayed.setMax(100);
        // With a max of 100, the percent maps straight onto the bar. A row with 0 played seconds
        // shows 0, even if a percent is stored.
        holder.pbPlayed.setProgress(item.realmGet$_playedTimeSec() > 0 ? item.realmGet$_playedPercent() : 0);

        // The thumbnail is taken from the address the player plays (the proxy url), at the
        // played time; a result for a row this holder no longer shows is dropped.
        holder.ivThumb.setImageResource(R.drawable.ico_network_video);
        // Storing the new path here replaces the holder's previous one, which is what makes
        // callbacks for earlier binds fail the check below.
        holder.thumbPath = MediaPath.of(item);
        // When the setting has never been stored it counts as on. When it is off, the row keeps
        // the placeholder icon.
        if (AppPreferences.getBoolean(AppPreferences.showNetworkThumbKey, true)) {
            // The response is a pair: first is the path that was requested, and second is what
            // Glide loads.
            subscriptions.add(ThumbnailLoader.getInstance().loadThumb(holder.thumbPath, item.realmGet$_playedTimeSec(), false, response -> {
                // For example, a holder bound to video A is recycled to video B before A's
                // thumbnail arrives. The response path A no longer equals thumbPath B, so the
                // image is ignored.
                if (response.first.equals(holder.thumbPath)) {
                    Glide.with(holder.itemView.getContext()).load(response.second).into(holder.ivThumb);
                }
            }));
        }
    }

    /**
     * This is an inner class, so its click handler can reach the adapter's getItemAt, getItemCount
     * and clickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View rootFolder;
        final TextView tvFolder;
        final View rootFile;
        final TextView tvTitle;
        final TextView tvFormat;
        final TextView tvSize;
        final TextView tvSubtitle;
        final ProgressBar pbPlayed;
        final ImageView ivThumb;
        /**
         * This field changes on each bind and holds the path of the latest thumbnail request.
         */
        String thumbPath;

        ViewHolder(View view) {
            super(view);
            rootFolder = view.findViewById(R.id.root_folder);
            tvFolder = view.findViewById(R.id.tv_folder);
            rootFile = view.findViewById(R.id.root_file);
            tvTitle = view.findViewById(R.id.tv_title);
            tvFormat = view.findViewById(R.id.tv_format);
            tvSize = view.findViewById(R.id.tv_size);
            tvSubtitle = view.findViewById(R.id.tv_subtitle);
            pbPlayed = view.findViewById(R.id.pb_played);
            ivThumb = view.findViewById(R.id.iv_thumb);

            view.setOnClickListener(v -> {
                // getAdapterPosition can be -1 while the holder is detached or a layout is
                // pending. The range check keeps getItemAt inside the list.
                int position = getAdapterPosition();
                if (position >= 0 && position < getItemCount()) {
                    // The listener always gets null as its second argument.
                    clickListener.onItemClick(v, null, (VideoMetadata) getItemAt(position));
                }
            });
        }
    }
}
