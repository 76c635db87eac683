/*
 * Forwards each tap on the review dialog's close view to the fragment's onClick; the butterknife
 * base class drops taps that follow one another too quickly before doClick runs.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ReviewDialogCloseListener extends DebouncingOnClickListener {

    final ReviewDialogFragment_ViewBinding binding;
    final ReviewDialogFragment fragment;

    ReviewDialogCloseListener(ReviewDialogFragment_ViewBinding binding, ReviewDialogFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        // The tapped view is passed on unchanged, so the fragment's onClick decides what to do
        // from it.
        fragment.onClick(view);
    }
}
