/*
 * Immutable entry for a network host picker, holding a label, a host IP address and a port, all
 * set once in the constructor. It implements Serializable, so an instance can be passed through
 * Java serialization.
 */
package video.videoplayer.hdplayer.model;

import java.io.Serializable;

public class NetworkChooserModel implements Serializable {
    private String displayName;
    private String hostIpAddress;
    private int hostPort;

    public NetworkChooserModel(String displayName, String hostIpAddress, int hostPort) {
        this.displayName = displayName;
        this.hostIpAddress = hostIpAddress;
        this.hostPort = hostPort;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHostIpAddress() {
        return hostIpAddress;
    }

    public int getHostPort() {
        return hostPort;
    }
}
