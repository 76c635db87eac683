/*
 * A click listener whose onClick does nothing, so a view that carries it takes taps without any
 * action.
 */
package video.videoplayer.hdplayer.activity;

import android.view.View;

class PlayerEmptyClickListener implements View.OnClickListener {
    final PlayerActivity activity;

    PlayerEmptyClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
