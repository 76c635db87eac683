package video.videoplayer.hdplayer.fragment.child;

import android.support.v4.app.FragmentManager;

import video.videoplayer.hdplayer.contract.LoadingIndicator;

class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    final FileFragment fragment;

    BackStackListener(FileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBackStackChanged() {
        // one-shot listener: unregisters itself before notifying the activity
        fragment.getFragmentManager().removeOnBackStackChangedListener(this);
        // Checks the activity type before the cast, so an activity without LoadingIndicator gets
        // no action bar update and no ClassCastException.
        if (fragment.getActivity() instanceof LoadingIndicator) {
            ((LoadingIndicator) fragment.getActivity()).updateActionBar();
        }
    }
}
