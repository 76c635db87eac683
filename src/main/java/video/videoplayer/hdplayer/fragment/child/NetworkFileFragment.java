/*
 * Browses a network share described by a NetworkConfig, listing one remote directory at a time and
 * starting playback for video entries. The navigation state lives in a NetworkClient shared
 * through the application and chosen by the config's type. That state is a path stack, pushed when
 * a directory is tapped and popped by navigateUp, and every change is followed by loadFiles, which
 * lists the current path again. Playing a video saves the visible video entries to Realm and
 * registers a change listener on their directory query, which sends detached copies to the
 * adapter. Connection and listing failures are reported as toasts chosen from the client's status.
 */
package video.videoplayer.hdplayer.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.AdBehavior;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.contract.LoadingIndicator;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.adapter.NetworkFileAdapter;
import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.manager.SafeLinearLayoutManager;
import video.videoplayer.hdplayer.manager.network.NetworkClient;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.view.EmptyRecyclerView;

public class NetworkFileFragment extends Fragment implements ControlPanel, RealmChangeListener<RealmResults<VideoMetadata>> {

    /**
     * The type picks the client, the path is the share's root, and the title is what gets shown
     * while at the root.
     */
    private NetworkConfig config;
    private NetworkFileAdapter adapter;
    private Realm realm;
    /**
     * Set only from playing a video until the first change notification that arrives while the
     * fragment is resumed.
     */
    private RealmResults<VideoMetadata> results;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @BindView(R.id.pb_loading)
    RelativeLayout pbLoading;
    @BindView(R.id.rv_list)
    EmptyRecyclerView rvList;
    @BindView(R.id.empty_view)
    View emptyView;

    public static NetworkFileFragment newInstance(NetworkConfig config) {
        NetworkFileFragment fragment = new NetworkFileFragment();
        Bundle bundle = new Bundle();
        // The config travels as a Serializable, and onCreate reads it back under the same key.
        bundle.putSerializable("networkConfig", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance.
        config = (NetworkConfig) getArguments().getSerializable("networkConfig");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_file, container, false);
    }

    /**
     * The change listener is removed before the Realm closes. Both results and adapter may still
     * be null if the view was never created. Leaving the share disconnects the client, which also
     * empties its path stack for the next server.
     */
    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        getManager().disconnect(null);
        if (results != null) {
            results.removeChangeListener(this);
        }
        realm.close();
        rvList.release();

        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // The Realm opened here is the one used by the change listener and closed in onDestroy.
        realm = AppSettings.getRealm();

        rvList.setEmptyView(emptyView);
        rvList.setLayoutManager(new SafeLinearLayoutManager(getActivity()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        adapter =
                new NetworkFileAdapter((view1, mediaInfo, metadata) -> {
                    // Tapping a directory pushes its name onto the client's path stack and lists
                    // it in this same fragment.
                    if (metadata.isDirectory()) {
                        getManager().addPath(metadata.realmGet$_displayDirName());
                        loadFiles();
                    } else if (metadata.realmGet$_mimeType() != null) {
                        List<VideoMetadata> metadataList = adapter.getItems();
                        List<VideoMetadata> videos = new ArrayList<>();

                        // 현재 mediaList 만 추출한다.
                        for (VideoMetadata info : metadataList) {
                            if (!info.isDirectory() &&
                                    info.realmGet$_mimeType() != null &&
                                    info.realmGet$_fullPath() != null) {
                                videos.add(info);
                            }
                        }
                        // Every playable entry in the current listing is saved, not just the
                        // tapped one.
                        AppSettings.saveAll(videos);

                        // The earlier query's listener is removed first, so only one query
                        // notifies this fragment at a time.
                        if (results != null) {
                            results.removeChangeListener(this);
                        }
                        results =
                                AppSettings.findByDirectory(realm, metadata.realmGet$_dirPath());
                        results.addChangeListener(this);
                        // Marks the entry as remote before it goes to the player along with the
                        // connection config.
                        metadata.realmSet$_fromLocal(false);
                        PlayerActivity.start(getActivity(), metadata, config, -1.0f, null, false, FFSurfaceView.RenderMode.NORMAL, 0, false);
                    } else {
                        Toast.makeText(getActivity(), R.string.not_video_file_msg, Toast.LENGTH_SHORT).show();
                    }
                }, subscriptions, (AdBehavior)getActivity());

        rvList.setAdapter(adapter);
        // The spinner stays visible until the connect callback either lists files or shows the
        // list after an error.
        pbLoading.setVisibility(View.VISIBLE);
        rvList.setVisibility(View.GONE);
        Logger.error("NetFragement addPath = " + config.realmGet$_path());
        // The root path is pushed first, once, so the path depth starts at 1 and navigateUp stops
        // there.
        if (getManager().getPathDepth() == 0) {
            getManager().addPath(config.realmGet$_path());
        }


        if (getActivity() instanceof LoadingIndicator) {
            ((LoadingIndicator)getActivity()).updateActionBar();
        }



        getManager().connect(config, connected -> {
            // The callback can arrive after the fragment has been detached, and then it does
            // nothing.
            if (getActivity() != null) {
                if (connected) {
                    loadFiles();
                } else {
                    showErrorMessage();
                    pbLoading.setVisibility(View.GONE);
                    rvList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showErrorMessage() {
        // Errors are toasted only while the fragment is visible.
        if (!isVisible()) {
            return;
        }
        // UNAUTHORIZED_PROXY reuses the unauthorized message. Any status not listed here shows
        // nothing, which lets loadFiles call this after every listing.
        NetworkClient.ConnectionStatus status = getManager().getStatus();
        switch (status) {
            case REQUEST_FAILED:
                MyApplication.getInstance().showToast(getString(R.string.network_request_failed));
                break;
            case NOT_LOGGED_IN:
                MyApplication.getInstance().showToast(getString(R.string.network_not_logged_in));
                break;
            case EXTENDED_PORT_FAILURE:
                MyApplication.getInstance().showToast(getString(R.string.network_extended_port_failure));
                break;
            case SERVICE_NOT_AVAILABLE:
                MyApplication.getInstance().showToast(getString(R.string.network_service_not_available));
                break;
            case UNAUTHORIZED:
                MyApplication.getInstance().showToast(getString(R.string.network_unauthorized));
                break;
            case ACCESS_DENIED:
                MyApplication.getInstance().showToast(getString(R.string.network_access_denied));
                break;
            case UNKNOWN_HOST:
                MyApplication.getInstance().showToast(getString(R.string.network_unknown_host));
                break;
            case PAGE_NOT_FOUND:
                MyApplication.getInstance().showToast(getString(R.string.network_page_not_found));
                break;
            case UNAUTHORIZED_PROXY:
                MyApplication.getInstance().showToast(getString(R.string.network_unauthorized));
                break;
            case SERVER_TIMEOUT:
                MyApplication.getInstance().showToast(getString(R.string.network_server_timeout));
                break;
            case METHOD_FAILED:
                MyApplication.getInstance().showToast(getString(R.string.network_method_failed));
                break;
            case NETWORK_EXCEPTION:
                MyApplication.getInstance().showToast(getString(R.string.network_exception));
                break;
            case SMB_CIFS_EXCEPTION:
                MyApplication.getInstance().showToast(getString(R.string.network_smb_cifs_exception));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean showsUpArrow() {
        return true;
    }

    @Override
    public void moveToSecret() {

    }

    @Override
    public void moveToLocal() {

    }

    @Override
    public void selectAll(boolean select) {

    }

    @Override
    public void onPageShown() {
        adapter.getSelectedPaths();
    }

    @Override
    public void deleteSelection() {

    }


    @Override
    public void refreshAds() {
        if (adapter != null && getActivity() != null && !getActivity().isFinishing()) {
            adapter.refreshAds();
        }
    }

    private void loadFiles() {
        // Skipped when the fragment is no longer attached, for example when a tap or navigateUp
        // races with teardown.
        if (getActivity() != null && isAdded()) {
            if (getActivity() instanceof LoadingIndicator) {
                ((LoadingIndicator)getActivity()).updateActionBar();
            }
            pbLoading.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.GONE);
            // The status is checked after every listing, and the list goes to the adapter whatever
            // the status is.
            getManager().listFiles(config, list -> {
                showErrorMessage();
                adapter.onItemsLoaded(list);
                pbLoading.setVisibility(View.GONE);
                rvList.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void onChange(RealmResults<VideoMetadata> element) {
        // The adapter receives detached copies, so its items do not depend on this Realm staying
        // open.
        adapter.updateItems(realm.copyFromRealm(element));

        // One update while resumed is enough: the listener is then removed and results dropped.
        // Until then it stays registered and keeps updating the adapter.
        if (isResumed()) {
            refreshAds();
            results.removeChangeListener(this);
            results = null;
        }
    }

    public boolean navigateUp() {
        // Depth 1 is the share root. For example, at root plus one folder the depth is 2, so the
        // folder is popped, the root listed again, and true returned. At depth 1 the result
        // callback is cleared and false tells the caller to handle back itself.
        if (getManager().getPathDepth() <= 1) {
            getManager().setResultCallback(null);
            return false;
        }

        getManager().removeLastPath();
        loadFiles();
        return true;
    }

    @Override
    public String getTitle() {
        String title = getManager().getCurrentPath();
        // At the root, or with an empty current path, the config's title is shown instead of the
        // raw path.
        if (title.equals("") || title.equalsIgnoreCase(config.realmGet$_path())) {
            title = config.realmGet$_title();
        }
        return title;
    }

    private NetworkClient getManager() {
        // The client comes from the application, not from this fragment, so its connection and
        // path stack are kept between fragments until disconnect is called.
        return MyApplication.getInstance().getNetworkClient(config.realmGet$_type());
    }
}
