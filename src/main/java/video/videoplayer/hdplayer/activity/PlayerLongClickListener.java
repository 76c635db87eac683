package video.videoplayer.hdplayer.activity;

import android.view.View;

/**
 * Forwards long clicks to the activity's shared handler, which decides whether the long click is
 * consumed.
 */
class PlayerLongClickListener implements View.OnLongClickListener {

    final PlayerActivity_ViewBinding binding;
    final PlayerActivity activity;

    PlayerLongClickListener(PlayerActivity_ViewBinding binding, PlayerActivity activity) {

        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // The handler's result is returned unchanged; true consumes the press, so Android delivers
        // no ordinary click afterwards.
        return activity.onLongClick(view);
    }
}
