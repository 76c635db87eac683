package app.stream.source;

import android.content.Context;

/**
 * Makes the byte source that the local proxy serves for a url, chosen by its scheme.
 */
public class MediaStreamFactory {

    /**
     * smb:// gives a SmbSource, ftp:// a FtpSource, http:// and https:// (WebDAV) a HttpSource, and
     * file:// or a bare path a FileSource. The url is set on the source; the caller starts it.
     */
    public static Source create(Context context, String url) {
        Source source;
        String scheme = "";
        int colon = url.indexOf("://");
        if (colon > 0) {
            scheme = url.substring(0, colon).toLowerCase();
        }

        switch (scheme) {
            case "smb":
                source = new SmbSource(context);
                break;
            case "ftp":
                source = new FtpSource(context);
                break;
            case "http":
            case "https":
                source = new HttpSource(context);
                break;
            default:
                source = new FileSource(context);
                break;
        }

        source.setUrl(url);
        return source;
    }
}
