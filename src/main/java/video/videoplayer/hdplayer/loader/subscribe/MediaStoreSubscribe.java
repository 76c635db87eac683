/*
 * Queries MediaStore's external video table newest-taken first. It builds metadata for each row
 * whose file passes FileUtils.isValidFile, skipping duplicates and display names that start with a
 * dot. The list is emitted once, and then the stream completes. A failing row is logged and
 * skipped, while a failing query closes the cursor and goes to onError. MediaStoreSubscription
 * sets the volatile cancelled flag, which ends the row loop and suppresses the emission.
 */
package video.videoplayer.hdplayer.loader.subscribe;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.VideoMetadata;

public class MediaStoreSubscribe implements Observable.OnSubscribe<List<VideoMetadata>> {

    volatile boolean cancelled = false;

    @Override
    public void call(Subscriber<? super List<VideoMetadata>> subscriber) {
        subscriber.add(new MediaStoreSubscription(this));
        Logger.verbose("MediastoreSubcribe call ~!");
        Cursor cursor = null;
        try {
            List<VideoMetadata> videoMetadataList = new ArrayList<>();

            ContentResolver cr = MyApplication.getInstance().getContentResolver();
            // A null projection returns all columns; sorting by datetaken descending puts the
            // newest videos first in the emitted list.
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    "datetaken DESC");
            if (cursor != null) {
                while (!cancelled && !cursor.isClosed() && cursor.moveToNext()) {
                    try {
                        String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // The file is checked before the duration is read, so a missing or hidden
                        // file costs no metadata work.
                        if (!FileUtils.isValidFile(new File(videoPath))) {
                            Logger.warn("not exist or hidden file : " + videoPath);
                            continue;
                        }
                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        VideoMetadata videoMetadata = FileUtils.createVideoMetadata(videoPath, duration);
                        if (videoMetadata != null
                                && !videoMetadataList.contains(videoMetadata)
                                && !videoMetadata.realmGet$_displayFileName().startsWith(".")) {
                            videoMetadataList.add(videoMetadata);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                // Closed here on the normal path; the outer catch closes it when the query or loop
                // throws instead.
                cursor.close();
            }

            // After a cancel the stream completes with no value, so a zip waiting on it emits
            // nothing.
            if (!cancelled && !subscriber.isUnsubscribed()) {
                subscriber.onNext(videoMetadataList);
            }
            subscriber.onCompleted();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            subscriber.onError(e);
        }
    }
}
