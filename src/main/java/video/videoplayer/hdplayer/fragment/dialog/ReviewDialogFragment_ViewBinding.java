/*
 * Attaches a debounced click listener to the dialog's close view when constructed, and detaches it
 * in unbind. The fragment field doubles as the bound flag: unbind clears it, and a second unbind
 * throws.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;

public class ReviewDialogFragment_ViewBinding implements Unbinder {
    private ReviewDialogFragment fragment;

    private View closeButton;

    public ReviewDialogFragment_ViewBinding(final ReviewDialogFragment fragment, View source) {
        this.fragment = fragment;

        // findRequiredView throws if the layout has no R.id.close view; the text names the method
        // the binding was for, for that error message.
        closeButton = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
        closeButton.setOnClickListener(new ReviewDialogCloseListener(this, fragment));
    }

    @Override
    public void unbind() {
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the view is released, so any later unbind call fails the null check above
        // instead of touching a nulled view.
        fragment = null;

        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
