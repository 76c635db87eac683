package app.stream;

import android.net.Uri;

import org.apache.commons.io.FilenameUtils;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.manager.network.NetworkClient;
import video.videoplayer.hdplayer.model.NetworkConfig;

public class UriUtils {

    /**
     * Joins basePath and path with exactly one separator, then normalizes the result. Example:
     * base "/a/" and "/x" become "/a/./x", which normalizes to "/a/x". Base "/a/b.mkv" and ".."
     * become "/a/b.mkv/..", which steps up to the directory holding b.mkv. With a null base, the
     * path is normalized on its own.
     */
    public static Uri resolvePath(Uri uri, String path) {
        String basePath = uri.getPath();
        if (basePath != null) {
            if (basePath.endsWith("/")) {
                if (path.startsWith("/"))
                    path = "." + path;
            } else {
                if (!path.startsWith("/"))
                    path = "/" + path;
            }

            path = basePath + path;
        }
        return uri.buildUpon().path(FilenameUtils.normalize(path)).build();
    }

    /**
     * Removes "user:pass@" or "user@" from the url text; any parse failure, including missing
     * user info, returns the input unchanged.
     */
    public static String stripCredentials(String urlStr) {
        String result = null;
        try {
            Uri uri = Uri.parse(urlStr);
            // user
            String userinfo = uri.getUserInfo();
            String[] userparts = userinfo.split(":", 2);
            String user = null;
            String pass = null;
            if (userparts.length > 0) {
                user = userparts[0];
            }
            if (userparts.length > 1) {
                pass = userparts[1];
            }
            // literal replacement, credentials may contain regex characters
            result = urlStr.replace(pass == null ? user + "@" : user + ":" + pass + "@", "");

        } catch (Exception e) {
        }
        if (result != null) {
            return result;
        }
        return urlStr;
    }

    /**
     * Returns null for a null or non-smb URL, and when the application has no SMB client.
     * Otherwise it returns whatever the client resolves.
     */
    public static String resolveSmbUrl(String url) {
        if (url != null
            && url.startsWith("smb://")) {
            NetworkClient client = MyApplication.getInstance().getNetworkClient(NetworkConfig.NetworkType.SMB.name());
            if (client != null) {
                return client.resolveUrl(url);
            }
        }
        return null;
    }
}
