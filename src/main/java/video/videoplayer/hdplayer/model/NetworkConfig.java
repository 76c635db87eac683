/*
 * Stores a saved remote-server connection as a Realm record keyed by its title, with the host,
 * credentials, port, path, encoding and passive flag. The NetworkType enum lists FTP, WebDAV and
 * SMB. The class is also Serializable, so a record can be passed through Java serialization, and
 * its fields are read through the realmGet$ accessors.
 */
package video.videoplayer.hdplayer.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class NetworkConfig extends RealmObject implements Serializable {

    public enum NetworkType {
        FTP,
        WEBDAV,
        SMB
    }

    /**
     * This is the Realm primary key, so each title can belong to only one stored record, and
     * saving a second config under an existing title runs into the first one.
     */
    @PrimaryKey
    public String _title;
    public String _type;

    public String _host;
    public String _user;
    public String _pw;
    public int _port;

    public String _path;
    public String _encoding;
    public boolean _passive;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads records.
     */
    public NetworkConfig() {
    }

    @Override
    public String toString() {
        return "NetworkConfig{" +
                "_title='" + _title + '\'' +
                ", _type='" + _type + '\'' +
                ", _host='" + _host + '\'' +
                ", _user='" + _user + '\'' +
                ", _pw='" + _pw + '\'' +
                ", _port=" + _port +
                ", _path='" + _path + '\'' +
                ", _encoding='" + _encoding + '\'' +
                ", _passive=" + _passive +
                '}';
    }

    // Accessors under the names Realm's bytecode transformer gives them; the callers use these names.
    public String realmGet$_host() {
        return _host;
    }

    public String realmGet$_path() {
        return _path;
    }

    public int realmGet$_port() {
        return _port;
    }

    public String realmGet$_pw() {
        return _pw;
    }

    public String realmGet$_title() {
        return _title;
    }

    public String realmGet$_type() {
        return _type;
    }

    public String realmGet$_user() {
        return _user;
    }
}
