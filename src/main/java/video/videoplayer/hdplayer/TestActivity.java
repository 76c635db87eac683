/*
 * Activity that only inflates the test layout. It holds sample WebDAV and SMB addresses, with the
 * SMB URL built from the host name. Its configuration-change and destroy handlers just call the
 * superclass.
 */
package video.videoplayer.hdplayer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import video.videoplayer.hdplayer.manager.network.WebDavClient;

public class TestActivity extends AppCompatActivity {
    WebDavClient webdavClient = null;
    String siteUrl = "http://media.example";
    String webdavUrl = "http://media.example/webdav/";
    String smbHost = "MEDIASERVER";
    String smbUrl = "smb://" + smbHost + "/share/";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
