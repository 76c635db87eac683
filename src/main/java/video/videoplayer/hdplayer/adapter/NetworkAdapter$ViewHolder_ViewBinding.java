/*
 * Fills the five view fields of a NetworkAdapter.ViewHolder from its row view by resource id and
 * clears them again on unbind. Each lookup is required and type-checked, and a binding can be
 * unbound only once.
 */
package video.videoplayer.hdplayer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class NetworkAdapter$ViewHolder_ViewBinding implements Unbinder {
    private NetworkAdapter.ViewHolder target;

    public NetworkAdapter$ViewHolder_ViewBinding(NetworkAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field in its message, if the id is absent from the row or
        // the view is not of the stated class.
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.ivInfo = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'ivInfo'", ImageView.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        NetworkAdapter.ViewHolder target = this.target;
        // Unbinding a second time fails here instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.tvTitle = null;
        target.tvType = null;
        target.ivInfo = null;
        target.ivIcon = null;
    }
}
