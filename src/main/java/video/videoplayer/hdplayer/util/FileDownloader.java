/*
 * Downloads a set of URLs into the app's download folder on an I/O thread, saving each under one
 * shared base name taken from the first URL plus that URL's own extension, and delivers the list
 * of saved paths on the main thread. Nothing runs until the returned Observable is subscribed, and
 * each subscription first empties the download folder. Responses that fail, report video content,
 * or have no length or one of 10 MB or more are skipped. cancel() sets a volatile flag that the
 * copy loop checks between chunks.
 */
package video.videoplayer.hdplayer.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import video.videoplayer.hdplayer.logging.Logger;

public class FileDownloader {
    /**
     * Volatile because cancel() is called from another thread than the I/O thread that reads it.
     * It is never reset, so once cancelled every later download on this instance stops at its
     * first chunk.
     */
    private volatile boolean cancelled;

    public FileDownloader() {
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }


    public Observable<ArrayList<String>> downloadFiles(final String... urls) {
        // defer delays the work, the folder clearing included, until subscription, and runs it
        // again for each subscriber. With no URLs, urls[0] throws and the Observable reports an
        // error.
        return Observable.defer(() -> {
            // Empties the download folder first, so only the files from this run are left in it.
            FileUtils.clearDownloads();

            ArrayList<String> result = new ArrayList<>();

            // every download is saved under the base name of the first URL
            String paths[] = urls[0].split("/");
            // Example: "movie.en.srt" splits into movie, en and srt, so the last piece is srt and
            // the base name is "movie.en". For "movie.mp4.fxsecret" the secret suffix is dropped
            // first, so the piece is mp4 and both replaces leave "movie".
            String array[] = paths[paths.length - 1].replace("." + FileUtils.SECRET_EXTENSION, "").split("\\.");
            String fileNameWithoutExt = paths[paths.length - 1].replace("." + array[array.length - 1], "").replace("." + FileUtils.SECRET_EXTENSION, "");

            for (String url : urls) {
                Logger.debug("Try download : " + url);

                HttpURLConnection urlConnection = null;
                FileOutputStream fileOutputStream = null;
                InputStream inputStream = null;

                try {
                    URL fileUrl = new URL(url);
                    // The connection is wrapped by Firebase Performance's instrument so the
                    // request is measured; it is still used as a plain HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(fileUrl.openConnection());

                    // A 5 s connect limit and a 3 s limit on each read; a timeout throws, is
                    // logged in the catch below, and the loop moves on to the next URL.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(3000);
                    urlConnection.setUseCaches(false);

                    // Any status other than 200, redirects included, is logged and the URL is
                    // skipped.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.error("Error = " + urlConnection.getResponseCode());
                    } else {
                        String type = urlConnection.getContentType();
                        // getContentLength returns -1 when the server sends no length, so such
                        // responses fail the check below; the upper limit is 10 * 1024 * 1024 =
                        // 10,485,760 bytes.
                        int fileLength = urlConnection.getContentLength();

                        // skip video content and files that are empty or 10 MB and larger
                        if ((type != null && type.contains("video")) || fileLength <= 0 || fileLength >= (10 * 1024 * 1024)) {
                        } else {
                            String ext = FileTypes.getFileExtension(url);

                            // The file name is the shared base name plus this URL's extension,
                            // e.g. base "movie" and a URL ending ".smi" give "movie.smi".
                            File file = new File(FileUtils.getDownloadDirectory(), fileNameWithoutExt + "." + ext);

                            fileOutputStream = new FileOutputStream(file);

                            inputStream = urlConnection.getInputStream();

                            byte[] buffer = new byte[1024];
                            int read;

                            while ((read = inputStream.read(buffer)) > 0) {
                                // Checked between chunks: a cancel returns the paths saved so far,
                                // without the file being written now; the finally block still
                                // closes the streams and disconnects.
                                if (cancelled == true) {
                                    Logger.warn("Cancel DownLoader.");
                                    return Observable.just(result);
                                }

                                fileOutputStream.write(buffer, 0, read);
                            }

                            // A file is listed only if something was written to it; a stream that
                            // ends at once leaves an empty file that is not returned.
                            if (file.exists() && file.length() > 0) {
                                result.add(file.getPath());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged, so one bad URL does not stop the others and the
                    // result just lacks its path.
                    Logger.logException(e);
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        Logger.logException(e);
                    }

                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        Logger.logException(e);
                    }

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }

            // Emits the single list of saved paths, in URL order, which may be empty.
            return Observable.just(result);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
