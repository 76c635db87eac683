/*
 * Lists the library's folders through FolderAdapter, built in onViewCreated from a detached copy
 * of the folder query. The base class must set up the Realm and results first. Tapping a row
 * pushes that folder's FileFragment into the child container on the back stack. A back stack
 * listener then hides or shows the folder list, reloads when the stack empties and refreshes the
 * action bar. Selection and context-menu actions expand folder paths into the paths of their
 * videos, then move or delete those through FileUtils while a progress dialog shows. The host
 * activity is cast to SelectionController, AdBehavior, LoadingIndicator and SelectionActivity, so
 * it must implement all four.
 */
package video.videoplayer.hdplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.SelectionActivity;
import video.videoplayer.hdplayer.adapter.FolderAdapter;
import video.videoplayer.hdplayer.contract.AdBehavior;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.contract.LoadingIndicator;
import video.videoplayer.hdplayer.contract.SelectionController;
import video.videoplayer.hdplayer.fragment.child.FileFragment;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.util.FileUtils;

/**
 * The local library by folder (or the secret folder's, in secret mode): a row per folder with its
 * video count and the thumbnail of its first video. A tap opens the folder's videos as a child
 * fragment, which back closes. In selection mode the actions act on the videos of the selected
 * folders.
 */
public class FolderFragment extends BaseFileFragment implements ControlPanel {

    /**
     * Passed to the adapter. It outlives the view and is unsubscribed only in onDestroy.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private RecyclerView rvList;
    /**
     * Kept as a field so onDestroyView can remove this exact listener.
     */
    private final FragmentManager.OnBackStackChangedListener childStackListener = () -> {
        updateListVisibility();
        // Back at the folders: in the sort order chosen while a folder was open.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            // Pushing a folder also fires this listener, but a reload happens only once every
            // folder is closed.
            reload();
        }
        // Only hosts that implement LoadingIndicator get the action bar refresh.
        if (getActivity() instanceof LoadingIndicator) {
            ((LoadingIndicator) getActivity()).updateActionBar();
        }
    };

    /**
     * The mode is stored in the arguments, under the key that onCreate reads back.
     */
    public static FolderFragment newInstance(boolean secretMode) {
        FolderFragment fragment = new FolderFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSecretMode", secretMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, secretMode keeps its default of false.
        if (getArguments() != null) {
            secretMode = getArguments().getBoolean("isSecretMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call must come first: it opens the Realm and loads the results that the
        // adapter is built from below.
        super.onViewCreated(view, savedInstanceState);
        rvList = view.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets detached rows. The activity casts throw ClassCastException unless the
        // host implements both interfaces.
        adapter = new FolderAdapter(realm.copyFromRealm(results), (v, folderTitle, metadata) -> openFolder(metadata, folderTitle),
                secretMode, subscriptions, (SelectionController) getActivity(), (AdBehavior) getActivity());
        rvList.setAdapter(adapter);

        // Registered here and removed in onDestroyView, so the listener lives exactly as long as
        // the view.
        getChildFragmentManager().addOnBackStackChangedListener(childStackListener);
        // A recreated view may come back with a folder still open, so visibility is set from the
        // current stack at once.
        updateListVisibility();
    }

    @Override
    public void onDestroyView() {
        getChildFragmentManager().removeOnBackStackChangedListener(childStackListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter outlives the view and is torn down here, together with the subscriptions it
        // was given.
        if (getAdapter() != null) {
            getAdapter().destroy();
        }
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    protected FolderAdapter getAdapter() {
        return (FolderAdapter) getListAdapter();
    }

    @Override
    protected RealmResults<VideoMetadata> loadResults() {
        // secretMode decides whether the secret folders or the regular ones are queried.
        return AppSettings.findFolders(realm, secretMode);
    }

    /**
     * The counts and first videos are read while binding, so every row is bound again.
     */
    @Override
    public void onDataChanged() {
        if (getAdapter() != null) {
            // Called after every reload and change, since folder counts can change without the
            // folder rows themselves changing.
            getAdapter().notifyItemRangeChanged(0, getAdapter().getItemCount());
        }
    }

    @Override
    public String getDirPath() {
        // Folders are not one directory, so there is no single path.
        return null;
    }

    private void openFolder(VideoMetadata metadata, String folderTitle) {
        // addToBackStack makes back pop the folder, which fires childStackListener.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.group_child, FileFragment.newInstance(metadata._dirPath, folderTitle, secretMode))
                .addToBackStack(null)
                .commit();
    }

    /**
     * The folder list hides while a folder's videos are open over it.
     */
    private void updateListVisibility() {
        // Any back stack entry means a folder's videos are shown.
        boolean folderOpen = getChildFragmentManager().getBackStackEntryCount() > 0;
        if (rvList != null) {
            rvList.setVisibility(folderOpen ? View.GONE : View.VISIBLE);
        }
    }

    // ---- ControlPanel: the selection's actions, on the videos of the selected folders

    @Override
    public String getTitle() {
        return getString(secretMode ? R.string.secret_folder : R.string.app_name);
    }

    @Override
    public boolean showsUpArrow() {
        return false;
    }

    @Override
    public void moveToSecret() {
        moveSelection(true);
    }

    @Override
    public void moveToLocal() {
        moveSelection(false);
    }

    @Override
    public void selectAll(boolean select) {
        if (getAdapter() != null) {
            getAdapter().selectAll(select);
        }
    }

    @Override
    public void onPageShown() {
        if (getAdapter() != null) {
            getAdapter().refreshThumbSetting();
        }
    }

    @Override
    public void refreshAds() {
        if (getAdapter() != null && getActivity() != null && !getActivity().isFinishing()) {
            getAdapter().refreshAds();
        }
    }

    @Override
    public void deleteSelection() {
        confirmDelete(() -> {
            // If collectPaths returns null, nothing is deleted, but the selection is still cleared
            // and selection mode left.
            deleteVideos(collectPaths(getAdapter().getSelectedPaths()));
            getAdapter().clearSelection();
            leaveSelectionMode();
        });
    }

    private void moveSelection(boolean toSecret) {
        // Same as delete: a null path list moves nothing, but the selection still ends.
        moveVideos(collectPaths(getAdapter().getSelectedPaths()), toSecret);
        getAdapter().clearSelection();
        leaveSelectionMode();
    }

    private void leaveSelectionMode() {
        // The host is cast to SelectionActivity here.
        if (((SelectionActivity) getActivity()).isSelectionMode()) {
            ((SelectionActivity) getActivity()).setSelectionMode(false);
        }
    }

    /**
     * The videos of the folders (in this mode); null when the removable storage's access has to be
     * granted first, which is then asked for.
     */
    private List<String> collectPaths(List<String> dirPaths) {
        List<String> paths = new ArrayList<>();
        for (String dirPath : new ArrayList<>(dirPaths)) {
            // Example: if the first folder is on the card and access was never granted, access is
            // requested and null is returned. Any paths gathered from earlier folders are dropped.
            if (FileUtils.isOnRemovableStorage(dirPath) && FileUtils.getSdCardUri() == null) {
                FileUtils.requestSdCardAccess(getActivity());
                return null;
            }
            // Only the videos that match the current mode are collected from each folder.
            for (VideoMetadata video : AppSettings.findVideos(realm, dirPath, secretMode)) {
                paths.add(video._fullPath);
            }
        }
        return paths;
    }

    private void moveVideos(List<String> paths, boolean toSecret) {
        // A null or empty list returns before any progress dialog is shown.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        LoadingIndicator indicator = (LoadingIndicator) getActivity();
        // The dialog is shown before the change starts; afterChange hides it or triggers a rescan.
        indicator.getProgressDialog().show();
        FileUtils.setSecret(paths, afterChange(indicator), toSecret);
    }

    private void deleteVideos(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        LoadingIndicator indicator = (LoadingIndicator) getActivity();
        indicator.getProgressDialog().show();
        FileUtils.delete(paths, afterChange(indicator));
    }

    /**
     * A failure rescans the library, which also hides the progress.
     */
    private Action1<Boolean> afterChange(LoadingIndicator indicator) {
        // On success only the dialog is hidden. The change listener updates the list.
        return success -> {
            if (success) {
                indicator.getProgressDialog().hide();
            } else {
                indicator.refreshLibrary();
            }
        };
    }

    private void confirmDelete(Runnable onClickOk) {
        // The negative button has no handler, so it only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.del_folder_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.menu_delete, (dialog, which) -> onClickOk.run())
                .show();
    }

    /**
     * The folder rows' context menu (context_folder, _system and _secret).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row view comes back as the item's action view, and its tag holds the row's metadata.
        View row = item.getActionView();
        // Items from other rows, or arriving when the fragment is detached or has no adapter, go
        // to the default handling.
        if (row == null || row.getId() != R.id.root_folder || !isAdded() || getAdapter() == null) {
            return super.onContextItemSelected(item);
        }
        VideoMetadata metadata = (VideoMetadata) row.getTag();
        List<String> dirPaths = new ArrayList<>();
        dirPaths.add(metadata._dirPath);
        switch (item.getItemId()) {
            case R.id.context_select:
                ((SelectionController) getActivity()).setSelectionMode(true);
                getAdapter().toggleSelection(metadata);
                return true;
            case R.id.context_secret:
                // Moves the folder's videos to the other mode: out of the secret folder when in
                // secret mode, into it otherwise.
                moveVideos(collectPaths(dirPaths), !secretMode);
                return true;
            case R.id.context_delete:
                // The paths are collected only after the user confirms, so a storage access
                // request appears only then.
                confirmDelete(() -> deleteVideos(collectPaths(dirPaths)));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
