/*
 * Admob listener for the exit pool; load failures are ignored.
 */
package video.videoplayer.hdplayer.manager

import com.google.android.gms.ads.AdListener

class ExitAdListener : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
    }
}
