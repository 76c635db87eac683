package video.videoplayer.hdplayer.settings;

import android.content.Context;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.fragment.BaseFileFragment;
import video.videoplayer.hdplayer.model.LaunchInfo;
import video.videoplayer.hdplayer.model.NoMediaFolder;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.FileUtils;

/**
 * The app's database on Realm: the video library (local videos from the scans, and the network
 * videos that were listed for playing), the .nomedia folders and the last launch time.
 * A video is "secret" when its file name ends in "." + FileUtils.SECRET_EXTENSION. Every method
 * opens and closes its own Realm, except those that take one and return live results in it.
 */
public class AppSettings {
    /**
     * These are VideoMetadata field names given as strings. A wrong name fails only when a query
     * using it runs.
     */
    private static final String FULL_PATH = "_fullPath";
    private static final String DIR_PATH = "_dirPath";
    private static final String FROM_LOCAL = "_fromLocal";

    /**
     * Played positions of the local videos that clearVideoList removed, put back by the next
     * saveVideoList, so that a rescan keeps where each video was left.
     */
    private static final Map<String, VideoMetadata> clearedProgress = new HashMap<>();

    /**
     * This must run before the first getRealm.
     */
    public static void init(Context context) {
        Realm.init(context);
    }

    /**
     * The caller closes it.
     */
    public static Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    // ---- queries

    /**
     * The local videos of one folder, secret or not, in the saved sort order.
     */
    public static RealmResults<VideoMetadata> findVideos(Realm realm, String dirPath, boolean secret) {
        // The results are live. The caller keeps the Realm open for as long as it reads them.
        RealmQuery<VideoMetadata> query = whereLocal(realm, secret).equalTo(DIR_PATH, dirPath);
        return sort(query, false).findAll();
    }

    /**
     * One video per folder that holds local videos, secret or not: the folder's first video in the
     * saved sort order, so the folders follow that order too.
     */
    public static RealmResults<VideoMetadata> findFolders(Realm realm, boolean secret) {
        // sort is called before distinct, so the video kept for each folder is the first one in
        // the saved order.
        return sort(whereLocal(realm, secret), true).distinct(DIR_PATH).findAll();
    }

    /**
     * Every stored video of one folder, local or network, by name.
     */
    public static RealmResults<VideoMetadata> findByDirectory(Realm realm, String dirPath) {
        return realm.where(VideoMetadata.class).equalTo(DIR_PATH, dirPath).sort("_displayFileName").findAll();
    }

    public static long countVideos(String dirPath, boolean secret) {
        try (Realm realm = getRealm()) {
            return whereLocal(realm, secret).equalTo(DIR_PATH, dirPath).count();
        }
    }

    /**
     * A detached copy of the folder's first video, in the saved sort order when sorted is set and
     * by name otherwise; null for an empty folder.
     */
    public static VideoMetadata getFirstVideo(String dirPath, boolean secret, boolean sorted) {
        try (Realm realm = getRealm()) {
            RealmQuery<VideoMetadata> query = whereLocal(realm, secret).equalTo(DIR_PATH, dirPath);
            VideoMetadata first = (sorted ? sort(query, false) : query.sort("_displayFileName")).findFirst();
            return first != null ? realm.copyFromRealm(first) : null;
        }
    }

    /**
     * A detached copy of the folder's video that was played last (the latest progress), leaving
     * out those played to the end unless includeFinished is set; null when none was played.
     */
    public static VideoMetadata getLastPlayed(String dirPath, boolean secret, boolean includeFinished) {
        try (Realm realm = getRealm()) {
            // Videos never played (0 seconds) are left out.
            RealmQuery<VideoMetadata> query = whereLocal(realm, secret).equalTo(DIR_PATH, dirPath)
                    .greaterThan("_playedTimeSec", 0);
            if (!includeFinished) {
                // not() applies to the next condition only. A video at 100 percent counts as
                // finished, but one at 99 percent still counts.
                query.not().greaterThan("_playedPercent", 99);
            }
            // saveAll sets _modifiedDate when the played time changes, so this sorts by the last
            // time the video was played.
            VideoMetadata last = query.sort("_modifiedDate", Sort.DESCENDING).findFirst();
            return last != null ? realm.copyFromRealm(last) : null;
        }
    }

    public static long getPlayedTimeSec(String fullPath) {
        VideoMetadata stored = findStored(fullPath);
        return stored != null ? stored._playedTimeSec : 0;
    }

    public static int getPlayedPercent(String fullPath) {
        VideoMetadata stored = findStored(fullPath);
        return stored != null ? stored._playedPercent : 0;
    }

    /**
     * A null path returns null without querying. The copy stays readable after the Realm closes.
     */
    private static VideoMetadata findStored(String fullPath) {
        if (fullPath == null) {
            return null;
        }
        try (Realm realm = getRealm()) {
            VideoMetadata stored = realm.where(VideoMetadata.class).equalTo(FULL_PATH, fullPath).findFirst();
            return stored != null ? realm.copyFromRealm(stored) : null;
        }
    }

    private static RealmQuery<VideoMetadata> whereLocal(Realm realm, boolean secret) {
        // When secret is false, not() negates the endsWith below, leaving only non-secret videos.
        RealmQuery<VideoMetadata> query = realm.where(VideoMetadata.class).equalTo(FROM_LOCAL, true);
        if (!secret) {
            query.not();
        }
        // Letter case is ignored, so the extension matches in upper or lower case.
        return query.endsWith(FULL_PATH, "." + FileUtils.SECRET_EXTENSION, Case.INSENSITIVE);
    }

    /**
     * The saved sort order: name (of the file, or of the folder for folder lists), date, or
     * "enjoy" (how much of the video was played).
     */
    private static RealmQuery<VideoMetadata> sort(RealmQuery<VideoMetadata> query, boolean folders) {
        BaseFileFragment.SortOrder order = AppPreferences.getSortType();
        // The direction comes from the enum name: names ending in ASC sort ascending, every other
        // name descending.
        Sort direction = order.name().endsWith("ASC") ? Sort.ASCENDING : Sort.DESCENDING;
        switch (order) {
            case NAMEASC:
            case NAMEDESC:
                return folders
                        ? query.sort(new String[]{"_displayDirName", DIR_PATH}, new Sort[]{direction, direction})
                        : query.sort(new String[]{"_displayFileName", FULL_PATH}, new Sort[]{direction, direction});
            case ENJOYASC:
            case ENJOYDESC:
                // The full path is the last key so ties keep a stable order. For the enjoy and
                // date orders it stays ascending whichever direction is chosen.
                return query.sort(new String[]{"_playedPercent", "_playedTimeSec", FULL_PATH}, new Sort[]{direction, direction, Sort.ASCENDING});
            // Any order other than name or enjoy sorts by date.
            default:
                return query.sort(new String[]{"_date", FULL_PATH}, new Sort[]{direction, Sort.ASCENDING});
        }
    }

    // ---- writes

    /**
     * Stores the videos (a network listing, or a video whose progress the player saved). A video
     * whose played time changed gets the time of that change, which getLastPlayed goes by.
     */
    public static void saveAll(List<VideoMetadata> videos) {
        // One timestamp covers the whole batch.
        long now = System.currentTimeMillis();
        try (Realm realm = getRealm()) {
            realm.executeTransaction(r -> {
                for (VideoMetadata video : videos) {
                    if (video == null || video._fullPath == null) {
                        continue;
                    }
                    VideoMetadata stored = r.where(VideoMetadata.class).equalTo(FULL_PATH, video._fullPath).findFirst();
                    // A new video counts as played only with a time above 0. A stored one counts
                    // when the time changed either way, including a reset to 0. Otherwise the
                    // incoming object's own _modifiedDate is written, since copyToRealmOrUpdate
                    // writes every field.
                    if (stored == null ? video._playedTimeSec > 0 : stored._playedTimeSec != video._playedTimeSec) {
                        video._modifiedDate = now;
                    }
                    r.copyToRealmOrUpdate(video);
                }
            });
        }
    }

    /**
     * Stores the scanned local videos, keeping the progress each one had.
     */
    public static void saveVideoList(ArrayList<VideoMetadata> videos) {
        Map<String, VideoMetadata> cleared;
        // The kept progress is taken and emptied under the lock, so each entry is used by one save
        // only. A video missing from this scan loses its kept progress.
        synchronized (clearedProgress) {
            cleared = new HashMap<>(clearedProgress);
            clearedProgress.clear();
        }
        try (Realm realm = getRealm()) {
            realm.executeTransaction(r -> {
                for (VideoMetadata video : videos) {
                    if (video == null || video._fullPath == null) {
                        continue;
                    }
                    VideoMetadata old = r.where(VideoMetadata.class).equalTo(FULL_PATH, video._fullPath).findFirst();
                    // A stored record wins. Kept progress is only a fallback for videos that
                    // clearVideoList removed.
                    if (old == null) {
                        old = cleared.get(video._fullPath);
                    }
                    if (old != null) {
                        // The scanned object's own progress values are replaced by the old ones.
                        video._playedTimeSec = old._playedTimeSec;
                        video._playedPercent = old._playedPercent;
                        video._modifiedDate = old._modifiedDate;
                    }
                    r.copyToRealmOrUpdate(video);
                }
            });
        }
    }

    /**
     * Removes the local videos (network videos stay, with their progress).
     */
    public static void clearVideoList() {
        try (Realm realm = getRealm()) {
            realm.executeTransaction(r -> {
                RealmResults<VideoMetadata> local = r.where(VideoMetadata.class).equalTo(FROM_LOCAL, true).findAll();
                synchronized (clearedProgress) {
                    // Copies are taken before the delete below, because the live objects can't be
                    // read once deleted. Only videos with some progress are kept, one entry per
                    // path.
                    for (VideoMetadata video : r.copyFromRealm(local)) {
                        if (video._playedTimeSec > 0 || video._playedPercent > 0) {
                            clearedProgress.put(video._fullPath, video);
                        }
                    }
                }
                local.deleteAllFromRealm();
            });
        }
    }

    /**
     * Removes the given files from the library.
     */
    public static void deleteVideos(List<String> fullPaths) {
        try (Realm realm = getRealm()) {
            realm.executeTransaction(r -> r.where(VideoMetadata.class)
                    .in(FULL_PATH, fullPaths.toArray(new String[0])).findAll().deleteAllFromRealm());
        }
    }

    /**
     * Moves the stored videos to their new paths (old full path to new full path), with their
     * progress; the names are read again from the new paths.
     */
    public static void renamePaths(Map<String, String> paths) {
        try (Realm realm = getRealm()) {
            realm.executeTransaction(r -> {
                for (Map.Entry<String, String> entry : paths.entrySet()) {
                    VideoMetadata stored = r.where(VideoMetadata.class).equalTo(FULL_PATH, entry.getKey()).findFirst();
                    if (stored == null) {
                        continue;
                    }
                    // The copy outlives the delete and carries the progress to the new path.
                    VideoMetadata moved = r.copyFromRealm(stored);
                    stored.deleteFromRealm();

                    File file = new File(entry.getValue());
                    String name = file.getName();
                    // The secret extension is cut off first, so the name and type are read from
                    // the part before it, e.g. clip.mp4.
                    if (name.endsWith("." + FileUtils.SECRET_EXTENSION)) {
                        name = name.substring(0, name.length() - FileUtils.SECRET_EXTENSION.length() - 1);
                    }
                    moved._fullPath = entry.getValue();
                    moved._dirPath = file.getParent();
                    // A path with no parent keeps the old folder name, while _dirPath becomes
                    // null.
                    moved._displayDirName = file.getParentFile() != null ? file.getParentFile().getName() : moved._displayDirName;
                    moved._displayFileName = FileTypes.getFileNameWithoutExtension(name);
                    moved._mimeType = FileTypes.getFileExtension(name);
                    r.copyToRealmOrUpdate(moved);
                }
            });
        }
    }

    // ---- folders

    /**
     * The bytes the folder's files take, its sub-folders included.
     */
    public static long getFolderSize(String dirPath) {
        // listFiles gives null for a missing or unreadable folder, which counts as 0 bytes.
        File[] files = new File(dirPath).listFiles();
        long size = 0;
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file.getPath()) : file.length();
            }
        }
        return size;
    }

    public static void clearNoMediaFolders() {
        try (Realm realm = getRealm()) {
            // Clearing and saving are separate transactions. Between the two calls the folder
            // table is empty.
            realm.executeTransaction(r -> r.delete(NoMediaFolder.class));
        }
    }

    public static void saveNoMediaFolders(List<String> folders) {
        try (Realm realm = getRealm()) {
            realm.executeTransaction(r -> {
                for (String path : folders) {
                    NoMediaFolder folder = new NoMediaFolder();
                    folder._path = path;
                    r.copyToRealmOrUpdate(folder);
                }
            });
        }
    }

    // ---- launches

    /**
     * 0 until a first launch has ended.
     */
    public static long getLastLaunchTime() {
        try (Realm realm = getRealm()) {
            LaunchInfo info = realm.where(LaunchInfo.class).findFirst();
            return info != null ? info._lastLaunchTime : 0;
        }
    }

    public static void setLastLaunchTime(long time) {
        try (Realm realm = getRealm()) {
            realm.executeTransaction(r -> {
                LaunchInfo info = new LaunchInfo();
                info._lastLaunchTime = time;
                r.copyToRealmOrUpdate(info);
            });
        }
    }
}
