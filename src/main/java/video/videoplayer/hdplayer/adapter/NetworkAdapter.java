/*
 * Lists saved network connections in a RecyclerView built on BaseAdAdapter, which is given
 * NetworkConfig.class and serves items through getItemAt. Rows show the title, the type text and
 * an icon chosen from the type. Tapping a row passes its NetworkConfig to the click listener, and
 * tapping the info icon opens NetworkConfigActivity for that config.
 */
package video.videoplayer.hdplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.NetworkConfigActivity;
import video.videoplayer.hdplayer.contract.AdBehavior;
import video.videoplayer.hdplayer.contract.ItemClickListener;
import video.videoplayer.hdplayer.model.NetworkConfig;

public class NetworkAdapter extends BaseAdAdapter {
    /**
     * Receives row taps with null as the second argument and the tapped NetworkConfig as the
     * third.
     */
    private ItemClickListener<NetworkConfig> itemClickListener;

    public NetworkAdapter(List<NetworkConfig> items, ItemClickListener<NetworkConfig> itemClickListener, AdBehavior adBehavior) {
        super(NetworkConfig.class, adBehavior, items);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_row, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the base class only routing item positions, not ad positions, to this
        // method.
        NetworkConfig item = (NetworkConfig) getItemAt(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvTitle.setText(item.realmGet$_title());
        viewHolder.tvType.setText(item.realmGet$_type());
        // The type text is matched case-insensitively against the FTP, SMB and WEBDAV enum names;
        // any other type leaves the icon as it was.
        if (NetworkConfig.NetworkType.FTP.name().equalsIgnoreCase(item.realmGet$_type())) {
            viewHolder.ivIcon.setImageResource(R.drawable.ico_network_ftp);
        } else if (NetworkConfig.NetworkType.SMB.name().equalsIgnoreCase(item.realmGet$_type())) {
            viewHolder.ivIcon.setImageResource(R.drawable.ico_network_smb);
        } else if (NetworkConfig.NetworkType.WEBDAV.name().equalsIgnoreCase(item.realmGet$_type())) {
            viewHolder.ivIcon.setImageResource(R.drawable.ico_network_webdav);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.root)
        RelativeLayout root;

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_type)
        TextView tvType;

        @BindView(R.id.iv_info)
        ImageView ivInfo;
        @BindView(R.id.iv_icon)
        ImageView ivIcon;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Listeners are set once per holder and read the position at click time, so they
            // follow the holder across rebinds.
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // getAdapterPosition returns -1 while the holder is detached from its item, and
                // the bounds check drops such taps as well as any position past the current count.
                if (position >= 0 && position < getItemCount()) {
                    NetworkConfig item = (NetworkConfig) getItemAt(position);
                    itemClickListener.onItemClick(v, null, item);
                }
            });
            ivInfo.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position >= 0 && position < getItemCount()) {
                    NetworkConfig item = (NetworkConfig) getItemAt(position);
                    NetworkConfigActivity.startWithConfig(v.getContext(), item);
                }
            });
        }
    }
}
