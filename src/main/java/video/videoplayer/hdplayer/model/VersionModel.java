/*
 * Holds app version information as plain strings: the oldest supported version, the latest version
 * and two release-note fields, releaseNote and releaseNoteKr.
 */
package video.videoplayer.hdplayer.model;

public class VersionModel {
    public String lastSupportVersion;
    public String latestVersion;
    public String releaseNote;
    public String releaseNoteKr;

    @Override
    public String toString() {
        return "VersionModel{" +
                "lastSupportVersion='" + lastSupportVersion + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", releaseNote='" + releaseNote + '\'' +
                ", releaseNoteKr='" + releaseNoteKr + '\'' +
                '}';
    }
}
