/*
 * Writes playback details as Crashlytics custom keys so they accompany crash reports. putStat sets
 * one key, resetStats sets the thirteen playback keys to null between media items, and reportAbi
 * records the device's supported ABIs.
 */
package video.videoplayer.hdplayer.logging

import android.os.Build
import com.crashlytics.android.Crashlytics

class PlaybackStats {

    companion object {

        @JvmStatic
        fun putStat(key: String, value: String?) {
            Crashlytics.setString(key, value)
        }

        @JvmStatic
        fun resetStats() {
            // Each key the renderers fill is set to null here, so values from an earlier item
            // cannot carry over.
            Crashlytics.setString("decoderType", null)
            Crashlytics.setString("container", null)
            Crashlytics.setString("videoCodec", null)
            Crashlytics.setString("audioCodec", null)
            Crashlytics.setString("size", null)
            Crashlytics.setString("from", null)

            Crashlytics.setString("duration", null)
            Crashlytics.setString("channelCount", null)
            Crashlytics.setString("frameSize", null)
            Crashlytics.setString("frameRate", null)
            Crashlytics.setString("sampleRate", null)
            Crashlytics.setString("videoBitrate", null)
            Crashlytics.setString("audioBitrate", null)
        }

        @JvmStatic
        fun reportAbi() {
            // Build.SUPPORTED_ABIS exists from API 21; older devices report the two CPU_ABI fields
            // joined with a slash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Crashlytics.setString("abi", Build.SUPPORTED_ABIS?.asList()?.toString())
            } else {
                Crashlytics.setString("abi", "${Build.CPU_ABI}/${Build.CPU_ABI2}")
            }
        }
    }
}
