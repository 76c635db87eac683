/*
 * Loads the video library with RxJava, doing the work on the io scheduler. loadVideos runs only
 * the MediaStore query, stores the resulting list in AppSettings on the background thread, and
 * then runs the callback on the main thread after success or error. zipVideos pairs a full storage
 * scan with a MediaStore query, merges them through MissedFileMerger and leaves subscribing to the
 * caller.
 */
package video.videoplayer.hdplayer.loader;

import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import video.videoplayer.hdplayer.loader.subscribe.FileSearchSubscribe;
import video.videoplayer.hdplayer.loader.subscribe.MediaStoreSubscribe;
import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.VideoMetadata;

public class VideoLoader {

    public static Subscription loadVideos(Runnable onfinish) {
        // doOnNext sits before observeOn, so clearing and saving run on the io thread, not the
        // main thread.
        return queryMediaStore().doOnNext(videoMetadata -> {
            AppSettings.clearVideoList();
            AppSettings.clearNoMediaFolders();
            AppSettings.saveVideoList((ArrayList<VideoMetadata>) videoMetadata);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(videoMetadata -> {
            onfinish.run();
        }, error -> {
            onfinish.run();
            Logger.logException(error);
            // Crashlytics gets the error only when FileUtils.hasPermission returns true; it is
            // always written to Logger.
            if (FileUtils.hasPermission())  {
                Crashlytics.log(Log.ERROR, "MediaStoreVideo", "ERROR");
                Crashlytics.logException(error);
            }
        });
    }

    private static Observable<List<VideoMetadata>> queryMediaStore() {
        return Observable.create(new MediaStoreSubscribe()).subscribeOn(Schedulers.io());
    }

    private static Observable<Pair<List<String>, List<String>>> searchFiles() {
        return Observable.create(new FileSearchSubscribe()).subscribeOn(Schedulers.io());
    }

    public static Observable<List<VideoMetadata>> zipVideos() {
        // zip emits only once both sources have each emitted a value; if either completes empty,
        // for example after a cancel, nothing is emitted.
        return Observable.zip(searchFiles(), queryMediaStore(), MissedFileMerger.instance);
    }
}
