/*
 * Stores one video or folder entry as a Realm record keyed by its full path. Each record holds
 * names, parent path, MIME type, duration, dates, size, a local-origin flag and the saved playback
 * position. Fields marked @Ignore hold subtitle and external-play data that exists only in memory.
 * Equality and hashing ignore letter case in the path.
 */
package video.videoplayer.hdplayer.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoMetadata extends RealmObject implements Serializable {
    /**
     * Realm rejects a null value here and allows only one record per path, and the key is
     * case-sensitive even though equals is not.
     */
    @Required
    @PrimaryKey
    public String _fullPath;

    public String _displayDirName;
    public String _dirPath;
    public String _displayFileName;

    public String _mimeType;
    public long _duration;
    public long _date;
    public long _modifiedDate;
    public long _size;

    public boolean _fromLocal = true;

    // Not persisted by Realm
    @Ignore
    public boolean isExternalVideo = false;

    /**
     * Like isExternalVideo, these subtitle fields are not saved, so an instance loaded from Realm
     * starts with null paths and empty lists.
     */
    @Ignore
    public String customSubPath = null;
    @Ignore
    public List<String> networkSubExtentionList = new ArrayList<>();
    @Ignore
    public ArrayList<String> networkSubPathList = new ArrayList<>();
    @Ignore
    public String defaultSubPath = null;

    /**
     * Resume position, as seconds and as a percentage, both persisted.
     */
    public long _playedTimeSec;
    public int _playedPercent;

    /**
     * A directory entry has a folder name but no file name, so a null file name with folder name
     * "Movies" gives true, and any non-null file name gives false.
     */
    public boolean isDirectory() {
        return _displayFileName == null && _displayDirName != null;
    }

    /**
     * Paths are compared after toLowerCase, so "/sd/Movie.MP4" equals "/sd/movie.mp4". If the
     * other object's path is null the result is false, so an instance without a path equals only
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoMetadata that = (VideoMetadata) o;

        if (that._fullPath == null) return false;

        return _fullPath != null
                ? _fullPath.toLowerCase().equals(that._fullPath.toLowerCase())
                : that._fullPath == null;
    }

    /**
     * Hashes the lowercased path so that objects equal under equals get the same hash, and a null
     * path hashes to 0.
     */
    @Override
    public int hashCode() {
        return _fullPath != null ? _fullPath.toLowerCase().hashCode() : 0;
    }

    /**
     * The trailing newline makes a printed list show one entry per line.
     */
    @Override
    public String toString() {
        return "VideoMetadata{" +
                "_fullPath='" + _fullPath + '\'' +
                ", _displayDirName='" + _displayDirName + '\'' +
                ", _dirPath='" + _dirPath + '\'' +
                ", _displayFileName='" + _displayFileName + '\'' +
                ", _mimeType='" + _mimeType + '\'' +
                ", _duration=" + _duration +
                ", _date=" + _date +
                ", _modifiedDate=" + _modifiedDate +
                ", _size=" + _size +
                ", _fromLocal=" + _fromLocal +
                ", _playedTimeSec=" + _playedTimeSec +
                ", existSubExtentionList=" + networkSubExtentionList +
                ", networkSubPathList=" + networkSubPathList +
                '}'
                + '\n';
    }

    // Accessors under the names Realm's bytecode transformer gives them; the callers use these names.
    public String realmGet$_dirPath() {
        return _dirPath;
    }

    public String realmGet$_displayDirName() {
        return _displayDirName;
    }

    public String realmGet$_displayFileName() {
        return _displayFileName;
    }

    public long realmGet$_duration() {
        return _duration;
    }

    public boolean realmGet$_fromLocal() {
        return _fromLocal;
    }

    public String realmGet$_fullPath() {
        return _fullPath;
    }

    public String realmGet$_mimeType() {
        return _mimeType;
    }

    public int realmGet$_playedPercent() {
        return _playedPercent;
    }

    public long realmGet$_playedTimeSec() {
        return _playedTimeSec;
    }

    public long realmGet$_size() {
        return _size;
    }

    /**
     * Write-side counterparts of the accessors above, each assigning one field.
     */
    public void realmSet$_date(long value) {
        _date = value;
    }

    public void realmSet$_dirPath(String value) {
        _dirPath = value;
    }

    public void realmSet$_displayDirName(String value) {
        _displayDirName = value;
    }

    public void realmSet$_displayFileName(String value) {
        _displayFileName = value;
    }

    public void realmSet$_fromLocal(boolean value) {
        _fromLocal = value;
    }

    public void realmSet$_fullPath(String value) {
        _fullPath = value;
    }

    public void realmSet$_mimeType(String value) {
        _mimeType = value;
    }

    public void realmSet$_playedPercent(int value) {
        _playedPercent = value;
    }

    public void realmSet$_playedTimeSec(long value) {
        _playedTimeSec = value;
    }

    public void realmSet$_size(long value) {
        _size = value;
    }
}
