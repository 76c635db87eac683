/*
 * Pans the zoomed video view with one finger by moving activity.zoomView in fixed steps, clamped
 * to the activity's minTranslation and maxTranslation bounds.
 */
package video.videoplayer.hdplayer.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import video.videoplayer.hdplayer.util.DensityUtils;

class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PlayerActivity activity;

    PlayerGestureListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only a one-finger drag on a zoomed view is handled. Multi-touch or an unzoomed view
        // returns false, so other handlers still get the gesture.
        if (activity.isZoomed() && e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
            // The move threshold is 2 dp in pixels; at a density of 2 it is 4 px, so smaller
            // scroll steps move nothing.
            int dist = DensityUtils.dpToPx(2.0F);
            if (Math.abs(distanceX) > dist || Math.abs(distanceY) > dist) {
                float translationX = activity.zoomView.getTranslationX();
                float translationY = activity.zoomView.getTranslationY();
                // Each step moves by a fixed amount and not by the scroll distance. For example,
                // dist 4 px at scale 1.5 gives 12 px per event, against the sign of distanceX or
                // distanceY.
                float factor = 2 * dist * activity.zoomView.getScaleX();
                if (Math.abs(distanceX) > dist) {
                    if (distanceX > 0) {
                        translationX -= factor;
                    } else if (distanceX < 0) {
                        translationX += factor;
                    }
                }
                if (Math.abs(distanceY) > dist) {
                    if (distanceY > 0) {
                        translationY -= factor;
                    } else if (distanceY < 0) {
                        translationY += factor;
                    }
                }
                // Clamping keeps the view inside the pan range that the activity computed. A
                // translation of 300 with maxTranslation.x 200 becomes 200.
                if (translationX > activity.maxTranslation.x) {
                    translationX = activity.maxTranslation.x;
                } else if (translationX < activity.minTranslation.x) {
                    translationX = activity.minTranslation.x;
                }

                if (translationY > activity.maxTranslation.y) {
                    translationY = activity.maxTranslation.y;
                } else if (translationY < activity.minTranslation.y) {
                    translationY = activity.minTranslation.y;
                }
                activity.zoomView.setTranslationX(translationX);
                activity.zoomView.setTranslationY(translationY);
            }
            // Returns true even below the threshold, so a small drag on a zoomed view is still
            // consumed.
            return true;
        }
        return false;
    }
}
