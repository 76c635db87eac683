/*
 * Receives a click on an item together with its view and a string tag.
 */
package video.videoplayer.hdplayer.contract;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, String tag, T item);
}
