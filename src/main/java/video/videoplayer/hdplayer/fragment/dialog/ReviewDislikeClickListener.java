/*
 * Debounced click listener that hands each accepted tap to
 * ReviewDialogFragment.ReviewMainFragment's onClick, passing the view through unchanged.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ReviewDislikeClickListener extends DebouncingOnClickListener {

    final ReviewDialogFragment$ReviewMainFragment_ViewBinding binding;
    final ReviewDialogFragment.ReviewMainFragment fragment;

    ReviewDislikeClickListener(ReviewDialogFragment$ReviewMainFragment_ViewBinding binding, ReviewDialogFragment.ReviewMainFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        // ReviewLikeClickListener calls this same onClick on the same fragment type, so that
        // method must tell the taps apart by the view it receives.
        fragment.onClick(view);
    }
}
