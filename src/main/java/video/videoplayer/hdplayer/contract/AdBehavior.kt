/*
 * Declares the primary native ad an implementer exposes, possibly null.
 */
package video.videoplayer.hdplayer.contract

import video.videoplayer.hdplayer.model.FxNativeAd

interface AdBehavior {
    val primaryAd: FxNativeAd?
}
