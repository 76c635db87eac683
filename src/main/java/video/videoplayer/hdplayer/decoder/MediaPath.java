package video.videoplayer.hdplayer.decoder;

import app.stream.UriUtils;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.manager.network.NetworkClient;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.VideoMetadata;

/**
 * Where the player reads the media from (its decoders, embedded subtitles and thumbnails): a local
 * file by its path, a network file through the local proxy URL its client registered for it.
 */
public final class MediaPath {
    private MediaPath() {
    }

    static String of(PlayerController controller) {
        return of(controller.getMetadata());
    }

    public static String of(VideoMetadata metadata) {
        String path = metadata.realmGet$_fullPath();
        if (metadata.realmGet$_fromLocal() || path == null) {
            return path;
        }
        String url = UriUtils.resolveSmbUrl(path);
        if (url == null && !path.startsWith("smb://")) {
            NetworkConfig.NetworkType type = path.startsWith("ftp://")
                    ? NetworkConfig.NetworkType.FTP : NetworkConfig.NetworkType.WEBDAV;
            NetworkClient client = MyApplication.getInstance().getNetworkClient(type.name());
            url = client != null ? client.resolveUrl(path) : null;
        }
        return url != null ? url : path;
    }
}
