/*
 * Lists top-level settings groups, one row per string in the given array. Each row shows the
 * string as its title, plus a description and icon chosen by matching the string against
 * group-name resources. A click on a row sends that row's string to the ItemClickListener. Holders
 * are inner instances, so their click handlers read the adapter's array and listener directly.
 */
package video.videoplayer.hdplayer.adapter.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.ItemClickListener;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {
    /**
     * Row order and count come straight from this array, and no copy is made here.
     */
    private String[] items;
    private ItemClickListener<String> listener;

    public SettingAdapter(String[] items, ItemClickListener<String> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the array directly, so it must be below items.length.
        String s = items[position];
        Context context = holder.itemView.getContext();

        holder.tvTitle.setText(s);
        // "desc" remains as the subtitle when the string matches no group; the icon is then left
        // unchanged.
        holder.tvSubtitle.setText("desc");

        // Matching ignores case and uses strings read from the row's context, so it follows the
        // current locale; the first match wins.
        if (s.equalsIgnoreCase(context.getString(R.string.setting_group_local))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_local_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_local);
        } else if (s.equalsIgnoreCase(context.getString(R.string.setting_group_play))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_play_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_play);
        } else if (s.equalsIgnoreCase(context.getString(R.string.setting_group_network))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_network_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_network);
        } else if (s.equalsIgnoreCase(context.getString(R.string.setting_group_popup))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_popup_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_popupplay);
        } else if (s.equalsIgnoreCase(context.getString(R.string.setting_group_subtitle))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_subtitle_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_subtitle);
        } else if (s.equalsIgnoreCase(context.getString(R.string.setting_group_codec))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_codec_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_codec);
        } else if (s.equalsIgnoreCase(context.getString(R.string.setting_group_secret))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_secret_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_secret);
        } else if (s.equalsIgnoreCase(context.getString(R.string.setting_group_reset))) {
            holder.tvSubtitle.setText(context.getString(R.string.setting_group_reset_desc));
            holder.ivIcon.setImageResource(R.drawable.ico_setting_reset);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting_row, parent, false));
    }

    /**
     * Not static, so each holder reaches the enclosing adapter's items and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_subtitle)
        TextView tvSubtitle;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            view.setOnClickListener(v -> {
                // getAdapterPosition can return -1 while the row is being removed or laid out
                // again; the bounds check drops such clicks and any index past the array end.
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < items.length) {
                    // Only the clicked string is passed; the second argument is always null here.
                    listener.onItemClick(v, null, items[pos]);
                }
            });
        }
    }
}
