/*
 * Merges a file-system scan with the MediaStore video list. Each scanned path that the list does
 * not already hold becomes new metadata appended to that list. The merged list and the scan's
 * no-media folder list are then written to AppSettings and returned. VideoLoader uses the shared
 * instance as its zip function, so call runs only after both sources have emitted.
 */
package video.videoplayer.hdplayer.loader;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func2;

import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.VideoMetadata;

public final class MissedFileMerger implements  Func2 {
    /**
     * The only instance, since the constructor is private; the class keeps no other state, so one
     * instance serves every zip.
     */
    public static final MissedFileMerger instance = new MissedFileMerger();

    private MissedFileMerger() {
    }

    @Override
    public Object call(Object o, Object o2) {
        Pair<List<String>, List<String>> pairs = (Pair<List<String>, List<String>>) o;
        List<VideoMetadata> videoMetadataList = (List<VideoMetadata>)o2;
        List<String> pathList = pairs.first;
        List<String> noMediaFolders = pairs.second;

        for (String path: pathList) {
            // This probe holds only the path, so contains matches it only if VideoMetadata's
            // equals treats an entry with that path as equal.
            VideoMetadata metadata = new VideoMetadata();
            metadata.realmSet$_fullPath(path);
            if (videoMetadataList.contains(metadata)) continue;

            // A missed file has no MediaStore duration, so 0 is passed; a null result means the
            // path is skipped and not logged.
            metadata = FileUtils.createVideoMetadata(path, 0L);
            if (metadata != null) {
                Logger.warn("missed file : " + path);
                videoMetadataList.add(metadata);
            }
        }

        AppSettings.clearVideoList();
        AppSettings.clearNoMediaFolders();
        AppSettings.saveNoMediaFolders(noMediaFolders);
        // The cast needs the list to be an ArrayList, which MediaStoreSubscribe builds; any other
        // List type throws ClassCastException here.
        AppSettings.saveVideoList((ArrayList<VideoMetadata>) videoMetadataList);
        return videoMetadataList;
    }
}
