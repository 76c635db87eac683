/*
 * Connects a ReviewMainFragment page to its layout. The constructor puts click listeners on the
 * like and dislike views, and unbind removes them again. A binding may be unbound only once.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class ReviewDialogFragment$ReviewMainFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind reads null here as bindings already cleared and throws.
     */
    private ReviewDialogFragment.ReviewMainFragment target;

    private View likeButton;
    private View dislikeButton;

    /**
     * Binds the like and dislike views to the page's onClick; findRequiredView throws if the
     * layout lacks either.
     */
    public ReviewDialogFragment$ReviewMainFragment_ViewBinding(final ReviewDialogFragment.ReviewMainFragment target, View source) {
        this.target = target;

        likeButton = Utils.findRequiredView(source, R.id.btn_like, "method 'onClick'");
        likeButton.setOnClickListener(new ReviewLikeClickListener(this, target));
        dislikeButton = Utils.findRequiredView(source, R.id.btn_dislike, "method 'onClick'");
        dislikeButton.setOnClickListener(new ReviewDislikeClickListener(this, target));
    }

    @Override
    public void unbind() {
        // A repeated unbind throws instead of touching views it has already released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Taking the listeners off stops the views from keeping this binding and the page
        // reachable.
        likeButton.setOnClickListener(null);
        likeButton = null;
        dislikeButton.setOnClickListener(null);
        dislikeButton = null;
    }
}
