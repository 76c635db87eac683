/*
 * Walks external storage, and the secondary storage path when there is one. It collects video file
 * paths whose extension is in FileTypes' list, plus folders that hold a .nomedia marker. Both
 * lists are emitted together as one Pair, and then the stream completes. A FileSearchCancel added
 * to the subscriber flips the volatile cancelled flag, which each recursive call checks before
 * listing its directory.
 */
package video.videoplayer.hdplayer.loader.subscribe;

import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.logging.Logger;

public class FileSearchSubscribe implements Observable.OnSubscribe<Pair<List<String>,List<String>>> {

    /**
     * Volatile because unsubscribe can come from a different thread than the io thread running the
     * scan.
     */
    volatile boolean cancelled = false;
    /**
     * File names are lowercased before this comparison, so ".NOMEDIA" also counts as a marker.
     */
    private static String noMediaMarker = ".nomedia";
    @Override
    public void call(Subscriber<? super Pair<List<String>, List<String>>> subscriber) {
        subscriber.add(new FileSearchCancel(this));
        Logger.verbose("SearchFileSubscribe call ~!");
        try {
            // If cancelled before starting, nothing is scanned or emitted, and a scan cancelled
            // while it runs emits nothing either, but the stream still completes.
            if (!cancelled && !subscriber.isUnsubscribed()) {
                List<String> pathList = new ArrayList<>();
                List<String> nomediaList = new ArrayList<>();
                List<String> fileExtensions = FileTypes.getVideoExtensionList();
                scanDirectory(pathList, nomediaList, new File(Environment.getExternalStorageDirectory().getPath()), fileExtensions);
                if (FileUtils.getSecondaryStoragePath() != null) {
                    scanDirectory(pathList, nomediaList, new File(FileUtils.getSecondaryStoragePath()), fileExtensions);
                }
                if (!cancelled && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(new Pair<>(pathList, nomediaList));
                }
            }
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
    /**
     * Depth-first recursion into every subdirectory without a marker. After a cancel, each deeper
     * call returns at once, but the loop already running still checks and adds the plain files of
     * its own directory.
     */
    private void scanDirectory(List<String> pathList, List<String> noMediaFolders, File directory, List<String> fileExtensions) {
        if (cancelled) return;
        File[] files = directory.listFiles();
        // listFiles gives null for an unreadable path or a non-directory; such a directory is
        // treated as empty.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) { // directories holding a .nomedia marker are collected instead of scanned
                boolean containNoMedia = false;
                File[] subFiles = f.listFiles();
                if (subFiles != null) {
                    for (File f2 : subFiles) {
                        if (f2 != null) {
                            if (f2.getName().toLowerCase().equals(noMediaMarker)) {
                                containNoMedia = true;
                                break;
                            }
                        }
                    }
                }

                if (containNoMedia) {
                    // Non-empty directory
                    if (AppSettings.getFolderSize(f.getPath()) > 0) {
                        noMediaFolders.add(f.getPath());
                    }
                } else  {
                    scanDirectory(pathList, noMediaFolders, f, fileExtensions);
                }
            } else if (fileExtensions.contains(FileTypes.getFileExtension(f.getName()).toLowerCase())) {
                String path = f.getPath();
                // A linear check that keeps a path found twice, such as by both storage scans, in
                // the list only once.
                if (!pathList.contains(path)) {
                    if (FileUtils.isValidFile(f)) {
                        pathList.add(path);
                    }
                }
            }
        }
    }
}
