/*
 * Checks FormatUtils' texts: the extension for a MIME type or null, file sizes, and durations in
 * milliseconds.
 */
package video.videoplayer.hdplayer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The file rows' format, size and duration texts. */
public class FormatUtilsTest {

    @Test
    public void rowTexts() {
        assertEquals("mkv", FormatUtils.getExtensionFromMime("video/x-matroska"));
        assertEquals("unknown", FormatUtils.getExtensionFromMime(null));
        assertEquals("0", FormatUtils.formatFileSize(0));
        // 1536 bytes is 1.5 × 1024.
        assertEquals("1.5KB", FormatUtils.formatFileSize(1536));
        assertEquals("01:05", FormatUtils.formatDuration(65000));
        // 3725000 ms is 1 h 2 min 5 s; the hour is not zero-padded.
        assertEquals("1:02:05", FormatUtils.formatDuration(3725000));
    }
}
