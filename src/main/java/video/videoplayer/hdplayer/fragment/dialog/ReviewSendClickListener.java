/*
 * Debounced click listener that hands each accepted tap to
 * ReviewDialogFragment.ReviewDetailFragment's onClick, passing the view through unchanged.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ReviewSendClickListener extends DebouncingOnClickListener {

    final ReviewDialogFragment$ReviewDetailFragment_ViewBinding binding;
    final ReviewDialogFragment.ReviewDetailFragment fragment;

    ReviewSendClickListener(ReviewDialogFragment$ReviewDetailFragment_ViewBinding binding, ReviewDialogFragment.ReviewDetailFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        // ReviewForumClickListener calls this same onClick on the same fragment type, so that
        // method must tell the taps apart by the view it receives.
        fragment.onClick(view);
    }
}
