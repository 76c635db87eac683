/*
 * Shows the saved network servers, read from Realm, in a list that is filled again on each
 * onResume so that servers added or edited elsewhere appear. Tapping a row goes through
 * openServer. openServer checks that no server is already open and that the Wi-Fi or mobile-data
 * setting allows the connection, then puts a browser for that server over the list. The add menu
 * hands off to the config and scan activities, which save servers that the next onResume picks up.
 * Only getTitle, showsUpArrow and refreshAds do anything among the ControlPanel members.
 */
package video.videoplayer.hdplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.NetworkConfigActivity;
import video.videoplayer.hdplayer.activity.NetworkSMBScanActivity;
import video.videoplayer.hdplayer.adapter.NetworkAdapter;
import video.videoplayer.hdplayer.contract.AdBehavior;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.fragment.child.NetworkFileFragment;
import video.videoplayer.hdplayer.manager.SafeLinearLayoutManager;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.util.DeviceUtils;
import video.videoplayer.hdplayer.view.EmptyRecyclerView;

/**
 * The Network tab: the saved servers. A tap browses the server in a child fragment on top of the
 * list; the action bar's add menu adds an FTP, SMB (through the scan screen) or WebDAV server.
 */
public class NetworkFragment extends Fragment implements ControlPanel {

    /**
     * Null before onViewCreated and after onDestroyView.
     */
    private EmptyRecyclerView rvList;
    /**
     * Null outside the view's lifetime, which is why onResume and refreshAds check it.
     */
    private NetworkAdapter adapter;

    public static NetworkFragment newInstance() {
        return new NetworkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's menu items never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rvList = view.findViewById(R.id.rv_list);
        rvList.setEmptyView(view.findViewById(R.id.empty_view));
        rvList.setLayoutManager(new SafeLinearLayoutManager(getActivity()));
        rvList.setItemAnimator(new DefaultItemAnimator());

        // onResume, which follows, lists the servers.
        adapter = new NetworkAdapter(new ArrayList<>(), (v, tag, config) -> openServer(config), (AdBehavior) getActivity());
        // The adapter built above casts the host activity to AdBehavior, so that activity must
        // implement it.
        rvList.setAdapter(adapter);
    }

    /**
     * A server added or edited in the config screen shows when the tab comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only null if onResume comes with no view created, or after onDestroyView.
        if (adapter != null) {
            adapter.onItemsLoaded(loadConfigs());
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter and list are released and cleared before super, so no later callback finds a
        // stale view.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        if (rvList != null) {
            rvList.release();
            rvList = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_add_ftp) {
            // A null model opens the config screen for a new FTP server rather than editing one.
            NetworkConfigActivity.startWithModel(getActivity(), NetworkConfig.NetworkType.FTP, null);
            return true;
        } else if (id == R.id.menu_add_smb) {
            // SMB servers are not entered directly; the scan screen comes first.
            NetworkSMBScanActivity.start(getActivity());
            return true;
        } else if (id == R.id.menu_add_webdav) {
            NetworkConfigActivity.startWithModel(getActivity(), NetworkConfig.NetworkType.WEBDAV, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unmanaged copies sorted by title, so the adapter may put its ad rows between them.
     */
    private List<NetworkConfig> loadConfigs() {
        // Closing in finally is safe here because copyFromRealm returns copies that no longer
        // depend on the open instance.
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.copyFromRealm(realm.where(NetworkConfig.class).sort("_title").findAll());
        } finally {
            realm.close();
        }
    }

    private void openServer(NetworkConfig config) {
        // Ignores taps while detached, or while a server is already open (one back-stack entry or
        // more), so a double tap can't stack two browsers.
        if (!isAdded() || getChildFragmentManager().getBackStackEntryCount() > 0) {
            return;
        }
        // Without Wi-Fi a server opens only when the "Use mobile data" setting is on.
        if (!AppPreferences.getBoolean(AppPreferences.lteEnableKey, true) && !DeviceUtils.isWifiConnected()) {
            Toast.makeText(getActivity(), R.string.network_wifi_required_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // add keeps the list underneath, and the back-stack entry lets back close the browser; the
        // check above relies on that entry.
        getChildFragmentManager().beginTransaction()
                .add(R.id.container, NetworkFileFragment.newInstance(config))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public String getTitle() {
        return getString(R.string.tab_network);
    }

    /**
     * No up arrow on the server list.
     */
    @Override
    public boolean showsUpArrow() {
        return false;
    }

    /**
     * The server list has no selection or paging, so these members do nothing.
     */
    @Override
    public void moveToLocal() {
    }

    @Override
    public void moveToSecret() {
    }

    @Override
    public void selectAll(boolean select) {
    }

    @Override
    public void onPageShown() {
    }

    /**
     * Refreshes the ad rows.
     */
    @Override
    public void refreshAds() {
        // Skips the refresh when there is no view or while the activity is finishing.
        if (adapter != null && getActivity() != null && !getActivity().isFinishing()) {
            adapter.refreshAds();
        }
    }

    @Override
    public void deleteSelection() {
    }

}
