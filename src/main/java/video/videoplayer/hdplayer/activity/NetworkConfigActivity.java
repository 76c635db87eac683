package video.videoplayer.hdplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.realm.Realm;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.manager.network.NetworkClient;
import video.videoplayer.hdplayer.model.NetworkChooserModel;
import video.videoplayer.hdplayer.model.NetworkConfig;

/**
 * Adds, edits or deletes a saved server: title, host, port, user, password and path, plus the
 * control encoding and passive mode for FTP. The config is saved with `_type` as the NetworkType
 * name, which is how its client is looked up.
 */
public class NetworkConfigActivity extends AppCompatActivity {

    private static final String EXTRA_CONFIG = "networkConfig";
    private static final String EXTRA_TYPE = "networkType";
    private static final String EXTRA_MODEL = "chooserModel";

    Toolbar toolbar;
    EditText etTitle;
    EditText etHost;
    EditText etPort;
    EditText etUser;
    EditText etPw;
    EditText etPath;
    TextView tvEncoding;
    Switch swPassive;
    View groupPassive;
    View groupAdvance;
    View btnSave;

    private Unbinder unbinder;
    private NetworkConfig.NetworkType type;
    /**
     * The stored config being edited; null for a new one.
     */
    private NetworkConfig editing;

    /**
     * Edits a saved server.
     */
    public static void startWithConfig(Context context, NetworkConfig config) {
        Intent intent = new Intent(context, NetworkConfigActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        start(context, intent);
    }

    /**
     * Adds a server of the type; a scanned host fills in its name, address and port.
     */
    public static void startWithModel(Context context, NetworkConfig.NetworkType type, NetworkChooserModel model) {
        Intent intent = new Intent(context, NetworkConfigActivity.class);
        intent.putExtra(EXTRA_TYPE, type.name());
        if (model != null) {
            intent.putExtra(EXTRA_MODEL, model);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_config);
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        editing = (NetworkConfig) intent.getSerializableExtra(EXTRA_CONFIG);
        if (editing != null) {
            type = typeOf(editing.realmGet$_type());
        } else {
            type = typeOf(intent.getStringExtra(EXTRA_TYPE));
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(type.name() + " " + getString(R.string.config));
        }

        boolean ftp = type == NetworkConfig.NetworkType.FTP;
        groupAdvance.setVisibility(ftp ? View.VISIBLE : View.GONE);
        groupPassive.setVisibility(ftp ? View.VISIBLE : View.GONE);

        if (savedInstanceState != null) {
            return;
        }

        if (editing != null) {
            etTitle.setText(editing.realmGet$_title());
            etHost.setText(editing.realmGet$_host());
            etPort.setText(String.valueOf(editing.realmGet$_port()));
            etUser.setText(editing.realmGet$_user());
            etPw.setText(editing.realmGet$_pw());
            etPath.setText(editing.realmGet$_path());
            tvEncoding.setText(TextUtils.isEmpty(editing._encoding) ? "UTF-8" : editing._encoding);
            swPassive.setChecked(editing._passive);
        } else {
            NetworkChooserModel model = (NetworkChooserModel) intent.getSerializableExtra(EXTRA_MODEL);
            if (model != null) {
                etTitle.setText(model.getDisplayName());
                etHost.setText(model.getHostIpAddress());
                etPort.setText(String.valueOf(model.getHostPort()));
            } else {
                etPort.setText(String.valueOf(defaultPort(type)));
            }
            tvEncoding.setText("UTF-8");
            swPassive.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a saved server can be deleted.
        if (editing != null) {
            getMenuInflater().inflate(R.menu.actionbar_network_config, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_delete) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.network_delete_msg, editing.realmGet$_title()))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> delete())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_encoding) {
            String[] encodings = getResources().getStringArray(R.array.network_encodings);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.network_encoding)
                    .setItems(encodings, (dialog, which) -> tvEncoding.setText(encodings[which]))
                    .show();
        } else if (id == R.id.btn_save) {
            save();
        }
    }

    private void save() {
        String title = etTitle.getText().toString().trim();
        String host = etHost.getText().toString().trim();
        if (title.isEmpty() || host.isEmpty()) {
            Toast.makeText(this, R.string.network_config_required_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        NetworkConfig config = new NetworkConfig();
        config._title = title;
        config._type = type.name();
        config._host = host;
        config._port = parsePort(etPort.getText().toString());
        config._user = etUser.getText().toString().trim();
        config._pw = etPw.getText().toString();
        config._path = NetworkClient.normalizePath(etPath.getText().toString().trim());
        config._encoding = tvEncoding.getText().toString();
        config._passive = swPassive.isChecked();

        String oldTitle = editing != null ? editing.realmGet$_title() : null;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> {
                // The title is the key: a renamed server replaces its old entry.
                if (oldTitle != null && !oldTitle.equals(title)) {
                    NetworkConfig old = r.where(NetworkConfig.class).equalTo("_title", oldTitle).findFirst();
                    if (old != null) {
                        old.deleteFromRealm();
                    }
                }
                r.copyToRealmOrUpdate(config);
            });
        } finally {
            realm.close();
        }
        finish();
    }

    private void delete() {
        String title = editing.realmGet$_title();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> {
                NetworkConfig old = r.where(NetworkConfig.class).equalTo("_title", title).findFirst();
                if (old != null) {
                    old.deleteFromRealm();
                }
            });
        } finally {
            realm.close();
        }
        finish();
    }

    private int parsePort(String text) {
        try {
            int port = Integer.parseInt(text.trim());
            if (port > 0 && port <= 65535) {
                return port;
            }
        } catch (NumberFormatException ignore) {
        }
        return defaultPort(type);
    }

    /**
     * The type's usual port: shown for a new server typed in by hand, and saved when the port field
     * holds no valid port.
     */
    private static int defaultPort(NetworkConfig.NetworkType type) {
        switch (type) {
            case FTP:
                return 21;
            case SMB:
                return 445;
            default:
                return 80;
        }
    }

    private static NetworkConfig.NetworkType typeOf(String name) {
        for (NetworkConfig.NetworkType value : NetworkConfig.NetworkType.values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return NetworkConfig.NetworkType.FTP;
    }
}
