package video.videoplayer.hdplayer.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.renlera.medialibrary.FFMediaInfo;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.FileChooserModel;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.settings.AppSettings;

/**
 * Video files on the device's storage: the library entries made from them, the secret folder
 * (a secret file is the video's file with "." + SECRET_EXTENSION added to its name), renames and
 * deletes (through the granted document tree on the removable storage), and folder listings.
 * Also the storage permission and the app's own folders.
 */
public class FileUtils {

    /**
     * Whether the storage permission is held (read access, the one the permission result checks).
     */
    public static boolean hasPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Makes sure the download folder (network subtitles are fetched there) exists.
     */
    public static void init() {
        getDownloadDirectory();
    }

    /**
     * Images go under the pictures folder, everything else under the podcasts folder.
     */
    public static File getMediaDirectory(boolean isImage) {
        return (isImage ? getAppDirectory(Environment.DIRECTORY_PICTURES) : getAppDirectory(Environment.DIRECTORY_PODCASTS));
    }


    public static File[] getExternalCacheDirs() {
        return MyApplication.getInstance().getExternalCacheDirs();
    }

    public static File getDownloadDirectory() {
        return getAppDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Deletes only direct children; listFiles returns null when the folder is missing or
     * unreadable.
     */
    public static void clearDownloads() {
        File[] files = getDownloadDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // falls back to a folder on external storage when the app's external files dir is unavailable
    public static File getAppDirectory(String dir) {
        File mediaDir = MyApplication.getInstance().getExternalFilesDir(dir);

        if (mediaDir != null && mediaDir.isDirectory() && mediaDir.exists()) {
            return mediaDir;
        }

        File appDataDir = new File(Environment.getExternalStorageDirectory(), "FxPlayer");

        // mkdir results are not checked, so the returned folder may still not exist.
        if (!appDataDir.isDirectory() || !appDataDir.exists()) {
            appDataDir.mkdir();
        }

        File mediaDir2 = new File(appDataDir, dir);

        if (!mediaDir2.isDirectory() || !mediaDir2.exists()) {
            mediaDir2.mkdir();
        }

        return mediaDir2;
    }

    /**
     * Added to a file's name to put it in the secret folder; scanned like a video extension.
     */
    public static final String SECRET_EXTENSION = "fxsecret";

    /**
     * Request code of the document tree picker; the screens take its result.
     */
    public static final int SD_CARD_REQUEST_CODE = 44;

    private static Context getContext() {
        return MyApplication.getInstance();
    }

    private static boolean isSecret(String path) {
        return path.toLowerCase().endsWith("." + SECRET_EXTENSION);
    }

    // ---- secret folder, rename and delete

    /**
     * Renames the files into (toSecret) or out of the secret folder off the main thread and moves
     * their library entries along; done gets on the main thread whether every file moved.
     */
    public static void setSecret(List<String> paths, Action1<Boolean> done, boolean toSecret) {
        List<String> files = new ArrayList<>(paths);
        Observable.fromCallable(() -> {
            boolean success = true;
            Map<String, String> renamed = new HashMap<>();
            for (String path : files) {
                if (isSecret(path) == toSecret) {
                    continue;
                }
                String newPath = toSecret ? path + "." + SECRET_EXTENSION
                        : path.substring(0, path.length() - SECRET_EXTENSION.length() - 1);
                if (!new File(newPath).exists() && rename(path, newPath)) {
                    renamed.put(path, newPath);
                } else {
                    success = false;
                }
            }
            if (!renamed.isEmpty()) {
                AppSettings.renamePaths(renamed);
            }
            return success;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(done, error -> {
            Logger.logException(error);
            done.call(false);
        });
    }

    /**
     * Deletes the files off the main thread and takes them out of the library; done gets on the
     * main thread whether every file was deleted.
     */
    public static void delete(List<String> paths, Action1<Boolean> done) {
        List<String> files = new ArrayList<>(paths);
        Observable.fromCallable(() -> {
            boolean success = true;
            List<String> deleted = new ArrayList<>();
            for (String path : files) {
                boolean gone;
                if (isOnRemovableStorage(path) && getSdCardUri() != null) {
                    DocumentFile document = getDocumentFile(path);
                    gone = document != null && document.delete();
                } else {
                    File file = new File(path);
                    gone = file.delete() || !file.exists();
                }
                if (gone) {
                    deleted.add(path);
                } else {
                    success = false;
                }
            }
            if (!deleted.isEmpty()) {
                AppSettings.deleteVideos(deleted);
            }
            return success;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(done, error -> {
            Logger.logException(error);
            done.call(false);
        });
    }

    /**
     * Renames a file (to a new name in the same folder), through the document tree on the
     * removable storage.
     */
    public static boolean rename(String oldFullPath, String newFullPath) {
        if (isOnRemovableStorage(oldFullPath) && getSdCardUri() != null) {
            DocumentFile document = getDocumentFile(oldFullPath);
            return document != null && document.renameTo(new File(newFullPath).getName());
        }
        return new File(oldFullPath).renameTo(new File(newFullPath));
    }

    /**
     * A name a file can take: not empty, not hidden, at most 255 characters, none of \ / : * ? " < > |
     */
    public static boolean isValidFileName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        return !trimmed.isEmpty() && !trimmed.startsWith(".") && trimmed.length() <= 255
                && !trimmed.matches("(?s).*[\\\\/:*?\"<>|\\x00-\\x1f].*");
    }

    // ---- removable storage

    /**
     * The root of the removable storage (SD card), or null when there is none.
     */
    public static String getSecondaryStoragePath() {
        File[] dirs = ContextCompat.getExternalFilesDirs(getContext(), null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getPath();
            int appPart = path.indexOf("/Android/data/");
            if (appPart > 0 && new File(path.substring(0, appPart)).canRead()) {
                return path.substring(0, appPart);
            }
        }
        return null;
    }

    public static boolean isOnRemovableStorage(String path) {
        String root = getSecondaryStoragePath();
        return root != null && path != null && path.startsWith(root);
    }

    /**
     * The document tree the user granted for the removable storage, or null.
     */
    public static Uri getSdCardUri() {
        return StorageHelper.getTreeUri();
    }

    /**
     * Asks the user for the removable storage's document tree; the activity's result (request
     * code SD_CARD_REQUEST_CODE) saves it.
     */
    public static void requestSdCardAccess(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), SD_CARD_REQUEST_CODE);
    }

    /**
     * The file on the removable storage as a document of the granted tree, or null.
     */
    public static DocumentFile getDocumentFile(String fullPath) {
        Uri treeUri = getSdCardUri();
        String root = getSecondaryStoragePath();
        if (treeUri == null || root == null || !fullPath.startsWith(root)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(getContext(), treeUri);
        for (String part : fullPath.substring(root.length()).split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (document == null) {
                return null;
            }
            document = document.findFile(part);
        }
        return document;
    }

    // ---- listings and names

    /**
     * The entries of a folder chooser: the way up (unless dir is the top), then the sub-folders,
     * then the files with one of the extensions, each by name; hidden entries are left out.
     */
    public static List<FileChooserModel> listFiles(File dir, List<String> extensions) {
        List<FileChooserModel> models = new ArrayList<>();
        if (dir.getParentFile() != null) {
            models.add(new FileChooserModel(dir, true));
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return models;
        }
        Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<FileChooserModel> matches = new ArrayList<>();
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                models.add(new FileChooserModel(file, false));
            } else if (extensions.contains(FileTypes.getFileExtension(file.getName()).toLowerCase())) {
                matches.add(new FileChooserModel(file, false));
            }
        }
        models.addAll(matches);
        return models;
    }

    /**
     * The name a folder is shown under: the storage roots get their own names, others their
     * folder name.
     */
    public static String getFolderName(VideoMetadata metadata) {
        String dirPath = metadata._dirPath;
        if (dirPath != null) {
            if (dirPath.equals(Environment.getExternalStorageDirectory().getPath())) {
                return getContext().getString(R.string.folder_internal_storage);
            }
            if (dirPath.equals(getSecondaryStoragePath())) {
                return getContext().getString(R.string.folder_sd_card);
            }
        }
        return metadata._displayDirName;
    }

    // ---- library scan

    /**
     * A file the library can list: present, not hidden, not empty.
     */
    public static boolean isValidFile(File file) {
        return file.exists() && file.isFile() && !file.isHidden() && file.length() > 0;
    }

    /**
     * The library entry of a video file, or null when it is not a valid file. A duration of 0 or
     * less is read from the file.
     */
    public static VideoMetadata createVideoMetadata(String path, long durationMs) {
        try {
            File file = new File(path);
            if (!isValidFile(file)) {
                return null;
            }
            String name = file.getName();
            if (isSecret(name)) {
                name = name.substring(0, name.length() - SECRET_EXTENSION.length() - 1);
            }
            File dir = file.getParentFile();

            VideoMetadata metadata = new VideoMetadata();
            metadata._fullPath = file.getPath();
            metadata._dirPath = dir != null ? dir.getPath() : "/";
            metadata._displayDirName = dir != null ? dir.getName() : "/";
            metadata._displayFileName = FileTypes.getFileNameWithoutExtension(name);
            metadata._mimeType = FileTypes.getFileExtension(name);
            metadata._size = file.length();
            metadata._date = file.lastModified();
            metadata._duration = durationMs > 0 ? durationMs : readDuration(file.getPath());
            metadata._fromLocal = true;
            return metadata;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Through FFmpeg, else the platform's retriever; 0 when neither can tell.
     */
    private static long readDuration(String path) {
        try {
            long durationUs = new FFMediaInfo(path).getDurationUs();
            if (durationUs > 0) {
                return durationUs / 1000;
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
