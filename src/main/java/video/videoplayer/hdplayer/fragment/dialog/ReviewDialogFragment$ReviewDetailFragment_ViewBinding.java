/*
 * Connects a ReviewDetailFragment page to its inflated layout. The constructor fills the page's
 * four CheckBox fields and puts listeners on the send and forum views, and unbind undoes all of
 * it. Each binding must be built once and unbound once, in that order, and the page's checkboxes
 * may be read only while it is bound.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class ReviewDialogFragment$ReviewDetailFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats a null target as bindings that were
     * already cleared.
     */
    private ReviewDialogFragment.ReviewDetailFragment target;

    /**
     * Both views are kept only so that unbind can take their listeners off again.
     */
    private View sendButton;
    private View forumButton;

    /**
     * Binds the four reason checkboxes, and the send and forum views to the page's onClick; every
     * lookup is required.
     */
    public ReviewDialogFragment$ReviewDetailFragment_ViewBinding(final ReviewDialogFragment.ReviewDetailFragment target, View source) {
        this.target = target;

        target.cbList = Utils.findRequiredViewAsType(source, R.id.cb_dislike_list, "field 'cbList'", CheckBox.class);
        target.cbNetwork = Utils.findRequiredViewAsType(source, R.id.cb_dislike_network, "field 'cbNetwork'", CheckBox.class);
        target.cbPlay = Utils.findRequiredViewAsType(source, R.id.cb_dislike_play, "field 'cbPlay'", CheckBox.class);
        target.cbUi = Utils.findRequiredViewAsType(source, R.id.cb_dislike_ui, "field 'cbUi'", CheckBox.class);

        sendButton = Utils.findRequiredView(source, R.id.btn_send, "method 'onClick'");
        sendButton.setOnClickListener(new ReviewSendClickListener(this, target));
        forumButton = Utils.findRequiredView(source, R.id.btn_forum, "method 'onClick'");
        forumButton.setOnClickListener(new ReviewForumClickListener(this, target));
    }

    @Override
    public void unbind() {
        ReviewDialogFragment.ReviewDetailFragment target = this.target;
        if (target == null) {
            // A second unbind fails here instead of clearing the fields twice.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this the page's checkbox fields are null, so appendReason would throw
        // NullPointerException if a click arrived now.
        target.cbList = null;
        target.cbNetwork = null;
        target.cbPlay = null;
        target.cbUi = null;

        // Removing the listeners ends the views' hold on this binding and on the page.
        sendButton.setOnClickListener(null);
        sendButton = null;
        forumButton.setOnClickListener(null);
        forumButton = null;
    }
}
