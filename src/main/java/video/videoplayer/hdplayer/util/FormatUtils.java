/*
 * Turns MIME types, epoch milliseconds, byte counts and millisecond durations into short display
 * strings.
 */
package video.videoplayer.hdplayer.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {

    public static String getExtensionFromMime(String mime) {
        if (mime == null) {
            return "unknown";
        }

        if (mime.contains("/") == false) {
            return mime;
        }

        try {

            // Takes the part after the first slash: "video/mp4" gives "mp4" and "video/x-matroska"
            // gives "mkv". For "video/" split drops the trailing empty part, so array[1] throws
            // and the catch returns the MIME unchanged.
            String array[] = mime.split("/");
            String ext = array[1];

            if (ext.contains("matroska")) {
                ext = "mkv";
            }

            return ext;
        } catch (Exception e) {
        }

        return mime;
    }

    public static String formatDate(long milliSeconds) {
        String dateFormat = "yyyy-MM-dd HH:mm";
        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(new Date(milliSeconds));
    }

    public static String formatFileSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }

        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

        // The group is the whole number of 1024 steps. Example: 1,536,000 bytes gives log1024 of
        // about 2.04, so group 2 and 1,536,000 / 1,048,576 ≈ 1.46, shown as "1.5MB".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    public static String formatDuration(long duration) {
        long milliseconds;
        int seconds;
        int minutes;
        int hours;
        milliseconds = duration;
        // Example: 3,725,000 ms is 1 h, 2 min, 5 s, so "1:02:05". Hours wrap at 24, so 90,000,000
        // ms (25 h) shows as "1:00:00", and under an hour gives "mm:ss".
        seconds = (int) (milliseconds / 1000) % 60;
        minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);

        return (hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds));

    }

}
