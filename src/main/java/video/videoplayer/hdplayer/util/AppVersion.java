/*
 * Parses the string once in the constructor into one int per dot-separated part. compareTo then
 * walks both arrays to the longer length, reading absent parts as 0.
 */
package video.videoplayer.hdplayer.util;

/**
 * A dotted version ("1.2.10") compared number by number, so 1.2.10 is above 1.2.9 and 1.2 equals
 * 1.2.0. Parts that are missing or not numbers count as 0; null reads as "0".
 */
public class AppVersion implements Comparable<AppVersion> {
    private final String version;
    private final int[] parts;

    public AppVersion(String version) {
        this.version = version != null ? version.trim() : "0";
        String[] tokens = this.version.split("\\.");
        parts = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            // Keeps only the leading digits: "10beta" becomes "10", and "rc1" becomes "", which is
            // stored as 0.
            String digits = tokens[i].replaceAll("[^0-9].*$", "");
            try {
                // A digit run too large for an int, such as "9999999999", throws and is stored as
                // 0.
                parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    public String getVersionString() {
        return version;
    }

    @Override
    public int compareTo(AppVersion other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                // Returns only -1 or 1, never the difference between the parts.
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
