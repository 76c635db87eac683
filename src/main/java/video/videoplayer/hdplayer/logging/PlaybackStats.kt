package video.videoplayer.hdplayer.logging

import android.os.Build
import crash.report.api.CrashReport

/**
 * Static helpers that tag crash reports with details of the current playback and device.
 */
class PlaybackStats {

    companion object {

        @JvmStatic
        fun putStat(key: String, value: String?) {
            CrashReport.setValue(key, value)
        }

        @JvmStatic
        fun resetStats() {
            // Clears every key that putStat can set during playback, so a later crash report does
            // not carry the previous file's values.
            CrashReport.setValue("decoderType", null)
            CrashReport.setValue("container", null)
            CrashReport.setValue("videoCodec", null)
            CrashReport.setValue("audioCodec", null)
            CrashReport.setValue("size", null)
            CrashReport.setValue("from", null)

            CrashReport.setValue("duration", null)
            CrashReport.setValue("channelCount", null)
            CrashReport.setValue("frameSize", null)
            CrashReport.setValue("frameRate", null)
            CrashReport.setValue("sampleRate", null)
            CrashReport.setValue("videoBitrate", null)
            CrashReport.setValue("audioBitrate", null)
        }

        @JvmStatic
        fun reportAbi() {
            // SUPPORTED_ABIS exists only from Lollipop; older devices expose the two CPU_ABI
            // fields instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CrashReport.setValue("abi", Build.SUPPORTED_ABIS?.asList()?.toString())
            } else {
                CrashReport.setValue("abi", "${Build.CPU_ABI}/${Build.CPU_ABI2}")
            }
        }
    }
}
