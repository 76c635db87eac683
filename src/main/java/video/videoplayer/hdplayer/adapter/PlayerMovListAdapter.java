/*
 * Shows the player's video list, highlighting the row whose path matches the item now playing and
 * drawing each row's played progress. Thumbnails come from ThumbnailLoader's cache through Glide
 * or, when not cached, from an asynchronous load whose subscription goes into a shared
 * CompositeSubscription and is dropped when the holder is rebound. setItems, updateItem, moveItem
 * and setPlayingItem change the list or the playing item and notify only the rows they touch,
 * except setItems, which redraws everything.
 */
package video.videoplayer.hdplayer.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FormatUtils;
import video.videoplayer.hdplayer.util.ThumbnailLoader;

public class PlayerMovListAdapter extends RecyclerView.Adapter<PlayerMovListAdapter.ViewHolder> {
    /**
     * The caller's list object is kept and changed in place by setItems, updateItem and moveItem,
     * and getItems returns that same object.
     */
    private List<VideoMetadata> items;
    /**
     * Must be non-null before any bind, since onBindViewHolder reads its path without a check.
     */
    private VideoMetadata playingItem;
    private CompositeSubscription subscriptions;
    /**
     * Set on the thumbnail group only; the clicked item is reachable through that view's tag, set
     * in onBindViewHolder.
     */
    private View.OnClickListener itemClickListener;

    public PlayerMovListAdapter(
            VideoMetadata playingItem,
            List<VideoMetadata> items,
            CompositeSubscription subscriptions,
            View.OnClickListener itemClickListener) {
        this.subscriptions = subscriptions;
        this.playingItem = playingItem;
        this.itemClickListener = itemClickListener;
        this.items = items;
    }

    /**
     * Passing the list returned by getItems empties it, because it is cleared before the copy.
     */
    public void setItems(List<VideoMetadata> items) {
        this.items.clear();
        this.items.addAll(items);
        // The whole list is reported changed, so rows past a shorter list go and rows past a
        // longer one come.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the element equal to item, puts the given object in its place at the same index, and
     * does nothing if none is found. With refresh false, the data changes but the row is not
     * redrawn until something else rebinds it.
     */
    public void updateItem(VideoMetadata item, boolean refresh) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            items.add(index, item);
            if (refresh) {
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_player_mov_list, viewGroup, false));
    }

    /**
     * The old playing row is always redrawn. The new one is stored and redrawn only when it
     * differs from the old, so passing the same item redraws just that row once.
     */
    public void setPlayingItem(VideoMetadata playingItem) {
        if (this.playingItem != null) {
            notifyItemChanged(this.items.indexOf(this.playingItem));
        }

        if (this.playingItem == null || !this.playingItem.equals(playingItem)) {
            this.playingItem = playingItem;
            notifyItemChanged(this.items.indexOf(playingItem));
        }
    }

    public List<VideoMetadata> getItems() {
        return items;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_format)
        TextView tvFormat;
        @BindView(R.id.tv_size)
        TextView tvSize;
        @BindView(R.id.tv_duration)
        TextView tvDuration;
        @BindView(R.id.iv_thumb)
        ImageView ivThumb;
        @BindView(R.id.iv_thumb_playing)
        ImageView ivThumbPlaying;
        @BindView(R.id.group_thumb)
        RelativeLayout groupThumb;
        @BindView(R.id.pb_played)
        ProgressBar pbPlayed;

        /**
         * Path of the item this holder was last bound to, which the async thumbnail callback
         * checks before drawing.
         */
        String boundPath = null;
        /** The thumbnail load started by the last bind, dropped from the shared set at the next. */
        Subscription thumbLoad = null;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            groupThumb.setOnClickListener(itemClickListener);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        VideoMetadata item = items.get(i);

        /*First fill video info*/
        String fullPath = item.realmGet$_fullPath();
        long positionInSec = item.realmGet$_playedTimeSec();

        viewHolder.tvTitle.setText(item.realmGet$_displayFileName());
        // The extension derived from the mime type is upper-cased, and "unknown" in any case is
        // shown as an empty string.
        String format = FormatUtils.getExtensionFromMime(item.realmGet$_mimeType()).toUpperCase();
        format = format.equalsIgnoreCase("unknown") ? "" : format;
        viewHolder.tvFormat.setText(format);
        viewHolder.tvSize.setText(FormatUtils.formatFileSize(item.realmGet$_size()));
        viewHolder.tvDuration.setText(FormatUtils.formatDuration(item.realmGet$_duration()));
        // The tag lets itemClickListener, which is attached to groupThumb, find the item that was
        // clicked.
        viewHolder.groupThumb.setTag(item);

        // Paths are compared ignoring case. The else branch resets colors, the playing flag and
        // the progress bar, because holders are reused.
        if (item.realmGet$_fullPath().equalsIgnoreCase(playingItem.realmGet$_fullPath())) {
            viewHolder.tvTitle.setTextColor(0xFFFFE341);
            viewHolder.tvFormat.setTextColor(0xFFFFE341);
            viewHolder.tvSize.setTextColor(0xFFFFE341);
            viewHolder.tvDuration.setTextColor(0xFFFFE341);
            viewHolder.ivThumbPlaying.setVisibility(View.VISIBLE);

            // A played percent of 100 or more shows the refresh flag instead of the playing flag.
            if (item.realmGet$_playedPercent() >= 100) {
                viewHolder.ivThumbPlaying.setImageResource(R.drawable.player_flag_refresh);
            } else {
                viewHolder.ivThumbPlaying.setImageResource(R.drawable.player_flag_playing);
            }
            viewHolder.pbPlayed.setVisibility(View.GONE);
        } else {
            viewHolder.tvTitle.setTextColor(0xFF989B9F);
            viewHolder.tvFormat.setTextColor(0xFF989B9F);
            viewHolder.tvSize.setTextColor(0xFF989B9F);
            viewHolder.tvDuration.setTextColor(0xFF989B9F);
            viewHolder.ivThumbPlaying.setVisibility(View.GONE);
            viewHolder.pbPlayed.setVisibility(View.VISIBLE);

        }

        /*then fill thumb*/
        File thumb = ThumbnailLoader.getInstance().getCachedThumb(
                fullPath,
                positionInSec,
                item.realmGet$_fromLocal());

        // Set before any load starts, so a callback from this bind matches it and a callback from
        // an earlier bind does not.
        viewHolder.boundPath = fullPath;
        // In RxJava 1, removing a subscription from a CompositeSubscription also unsubscribes it,
        // so the previous item's load is stopped as well as forgotten.
        if (viewHolder.thumbLoad != null) {
            subscriptions.remove(viewHolder.thumbLoad);
        }
        // A cached file is drawn straight away, with default_thumb as both the placeholder and the
        // error image.
        if (thumb != null) {
            RequestBuilder<Drawable> drawable = Glide.with(viewHolder.itemView.getContext())
                    .load(thumb);
            drawable.apply(new RequestOptions()
                    .placeholder(R.drawable.default_thumb)
                    .error(R.drawable.default_thumb)
            );

            drawable.into(viewHolder.ivThumb);

        } else {
            // The default image is set first so the row does not keep showing a previous item's
            // thumbnail while the load runs.
            viewHolder.ivThumb.setImageResource(R.drawable.default_thumb);
            // The load subscription is added to the shared set, so the set's owner can end it, and
            // is dropped from it when this row is bound again.
            subscriptions.add(viewHolder.thumbLoad = ThumbnailLoader.getInstance().loadThumb(fullPath, positionInSec, item.realmGet$_fromLocal(), pair -> {
                // The holder may have been rebound to another item while the thumbnail was loading
                if (pair.first.equalsIgnoreCase(viewHolder.boundPath)) {
                    // pair.second is the loaded thumbnail, drawn with the same placeholder and
                    // error options as the cached path.
                    RequestBuilder<Drawable> drawable = Glide.with(viewHolder.itemView.getContext()).load(pair.second);
                    drawable.apply(new RequestOptions()
                            .placeholder(R.drawable.default_thumb)
                            .error(R.drawable.default_thumb)
                    );
                    drawable.into(viewHolder.ivThumb);
                }
            }));
        }

        // Local items are measured in seconds: the duration divided by 1000 sets the maximum and
        // the played seconds set the progress, so 90500 and 45 fill half the bar. Other items use
        // a percent out of 100.
        if (item.realmGet$_fromLocal()) {
            viewHolder.pbPlayed.setMax((int) (item.realmGet$_duration()/1000L));
            viewHolder.pbPlayed.setProgress((int)item.realmGet$_playedTimeSec());
        } else {
            viewHolder.pbPlayed.setMax(100);
            viewHolder.pbPlayed.setProgress(item.realmGet$_playedPercent());
        }
    }

    /**
     * Removing before inserting shifts the target index. Moving 1 to 4 in [A,B,C,D,E,F] gives
     * [A,C,D,E,B,F], with B at 4 as notifyItemMoved reports.
     */
    public void moveItem(int fromPos, int toPos) {
        VideoMetadata temp = items.remove(fromPos);
        items.add(toPos, temp);
        notifyItemMoved(fromPos, toPos);
    }
}
