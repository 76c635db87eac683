/*
 * Lists the videos of one local directory, in normal or secret mode, and lets the user play,
 * select, rename, hide, unhide or delete them. onCreate reads the arguments written by
 * newInstance. onViewCreated then builds a FileAdapter over a detached copy of the inherited
 * results, which come from loadResults. The bulk actions (moveToSecret, moveToLocal,
 * deleteSelection) all gather the selection through collectPaths, which can stop the action to ask
 * for SD card access. The context menu picks its action by comparing the item's title text with
 * string resources, and every playback path ends in play, which hands a detached VideoMetadata to
 * PlayerActivity.
 */
package video.videoplayer.hdplayer.fragment.child;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.provider.DocumentFile;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.AdBehavior;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.contract.LoadingIndicator;
import video.videoplayer.hdplayer.contract.SelectionController;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.activity.SelectionActivity;
import video.videoplayer.hdplayer.adapter.FileAdapter;
import video.videoplayer.hdplayer.adapter.FileChooserAdapter;
import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.fragment.BaseFileFragment;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.manager.SafeLinearLayoutManager;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.view.EmptyRecyclerView;

public class FileFragment extends BaseFileFragment implements ControlPanel {

    /**
     * Directory whose videos are listed; it feeds both the video query in loadResults and the
     * last-played lookup, and getDirPath returns it.
     */
    private String dirPath;
    private String title;
    /**
     * Shared with the adapter, so work started by the adapter is cancelled together with this
     * fragment's in onDestroy.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @BindView(R.id.rv_list)
    EmptyRecyclerView rvList;
    @BindView(R.id.empty_view)
    View emptyView;

    /**
     * The bundle keys written here must match the ones onCreate reads back.
     */
    public static FileFragment newInstance(String path, String title, boolean secretMode) {
        FileFragment fragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dirPath", path);
        bundle.putString("displayTitle", title);
        bundle.putBoolean("isSecretMode", secretMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and secretMode keeps whatever value the base
        // class gives it.
        if (getArguments() != null) {
            dirPath = getArguments().getString("dirPath");
            title = getArguments().getString("displayTitle");
            secretMode = getArguments().getBoolean("isSecretMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.warn("onDestroy");
        // Teardown order: the adapter first, then the shared subscriptions, then the list view,
        // and the base class last.
        getAdapter().destroy();
        subscriptions.unsubscribe();
        rvList.release();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        rvList.setEmptyView(emptyView);
        rvList.setLayoutManager(new SafeLinearLayoutManager(getActivity()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets a detached copy of the Realm results, so its items stay readable after
        // the Realm instance changes or closes. The activity must implement both
        // SelectionController and AdBehavior, or these casts throw.
        adapter = new FileAdapter(realm.copyFromRealm(results), (view1, path, metadata) -> play(metadata, null, false), secretMode, subscriptions, (SelectionController)getActivity(), (AdBehavior)getActivity());
        // This runs after the adapter is assigned, because highlightLastPlayed reads it through
        // getAdapter.
        highlightLastPlayed();

        rvList.setAdapter(getAdapter());
        // A new BackStackListener for this fragment is registered each time the view is created.
        getFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
    }

    /**
     * Casts whatever the base class reports as its list adapter; this fragment only ever assigns a
     * FileAdapter to it.
     */
    protected FileAdapter getAdapter() {
        return (FileAdapter)super.getListAdapter();
    }

    @Override
    protected RealmResults<VideoMetadata> loadResults() {
        return AppSettings.findVideos(realm, dirPath, secretMode);
    }

    /**
     * When the data changes, the last played video may have changed too, so the highlight is
     * worked out again.
     */
    @Override
    public void onDataChanged() {
        highlightLastPlayed();
    }

    private void highlightLastPlayed() {
        VideoMetadata metadata = AppSettings.getLastPlayed(dirPath, secretMode, false);
        // With no last-played record the highlight is cleared by passing null.
        getAdapter().setHighlightedPath(metadata != null ? metadata.realmGet$_fullPath() : null);
    }

    @Override
    public void moveToSecret() {
        // A null list means SD card access was just requested, and an empty one means nothing is
        // selected; in both cases nothing is moved, but selection mode still ends below.
        List<String> paths = collectPaths();
        if (paths != null && paths.size() > 0) {
            ((LoadingIndicator)getActivity()).getProgressDialog().show();
            // On failure the activity's refreshLibrary runs instead of only hiding the dialog, so the
            // two paths may clean up different UI state.
            FileUtils.setSecret(paths, success -> {
                if (success)
                    ((LoadingIndicator)getActivity()).getProgressDialog().hide();
                else
                    ((LoadingIndicator)getActivity()).refreshLibrary();
            }, true);

            // The selected files are on their way, so the selection is cleared.
            getAdapter().clearSelection();
        }

        // Runs whether or not anything was moved, so the selection UI always closes after the
        // action.
        if (((SelectionActivity)getActivity()).isSelectionMode()) {
            ((SelectionActivity)getActivity()).setSelectionMode(false);
        }
    }

    /**
     * Same as moveToSecret, but the false flag takes the files out of secret mode.
     */
    @Override
    public void moveToLocal() {
        List<String> paths = collectPaths();
        if (paths != null && paths.size() > 0) {
            ((LoadingIndicator)getActivity()).getProgressDialog().show();
            // The success and failure handling is the same as in moveToSecret.
            FileUtils.setSecret(paths, success -> {
                if (success)
                    ((LoadingIndicator) getActivity()).getProgressDialog().hide();
                else
                    ((LoadingIndicator)getActivity()).refreshLibrary();
            }, false);

            getAdapter().clearSelection();
        }

        if (((SelectionActivity)getActivity()).isSelectionMode()) {
            ((SelectionActivity)getActivity()).setSelectionMode(false);
        }
    }

    @Override
    public void selectAll(boolean select) {
        // Passes straight through to the adapter, which owns the selection state.
        getAdapter().selectAll(select);
    }

    @Override
    public void onPageShown() {
        // Called when this page becomes visible, so thumbnail display follows any settings change
        // made while it was hidden.
        getAdapter().refreshThumbSetting();
    }

    @Override
    public void refreshAds() {
        // Ads are not refreshed once the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getAdapter().refreshAds();
        }
    }

    @Override
    public void deleteSelection() {
        // Paths are collected only when the user confirms, so the selection current at that moment
        // is the one deleted.
        confirmDelete(() -> {
            List<String> paths = collectPaths();
            if (paths != null && paths.size() > 0) {
                ((LoadingIndicator)getActivity()).getProgressDialog().show();
                // Unlike setSecret, the delete callback hides the dialog on either outcome and
                // never asks for a library refresh.
                FileUtils.delete(paths, success -> ((LoadingIndicator)getActivity()).getProgressDialog().hide());

                getAdapter().clearSelection();
            }
            if (((SelectionActivity)getActivity()).isSelectionMode()) {
                ((SelectionActivity)getActivity()).setSelectionMode(false);
            }
        });
    }

    @Override
    public String getDirPath() {
        return dirPath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean showsUpArrow() {
        return true;
    }

    /**
     * Collects the media paths from the adapter; returns null when access to
     * removable storage still has to be granted.
     */
    private List<String> collectPaths() {
        // The selection is copied into a new list, so setting the local variable to null below
        // leaves the adapter's own list untouched.
        List<String> paths = new ArrayList<>();

        paths.addAll(getAdapter().getSelectedPaths());

        // A single removable-storage path without a granted SD card URI cancels the whole batch.
        // For example, if two paths are selected and the second is on the SD card with no URI
        // stored, access is requested once, the loop breaks, and null is returned.
        for (String path : paths) {
            if (FileUtils.isOnRemovableStorage(path) && FileUtils.getSdCardUri() == null) {
                FileUtils.requestSdCardAccess(getActivity());
                paths = null;
                break;
            }
        }

        return paths;
    }

    private void confirmDelete(Runnable onClickOk) {
        // Cancel has no listener and only dismisses the dialog; the action runs only from the
        // delete button.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.del_file_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.menu_delete, (dialog1, which) -> onClickOk.run())
                .show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items whose action view is a file row are handled here, and that row's tag is
        // expected to hold its VideoMetadata; everything else falls through to the base class.
        if (item.getActionView().getId() == R.id.root_file) {
            final String menuText = item.getTitle().toString();
            final VideoMetadata metadata = (VideoMetadata) item.getActionView().getTag();
            boolean isRemovable = FileUtils.isOnRemovableStorage(metadata.realmGet$_dirPath());
            // These are the actions that write to the file. For a file on removable storage with
            // no granted SD card URI, access is requested and the chosen action is dropped, so the
            // user has to pick it again.
            List<String> writePermissionActions = new ArrayList<>();
            writePermissionActions.add(getString(R.string.menu_rename));
            writePermissionActions.add(getString(R.string.menu_secret));
            writePermissionActions.add(getString(R.string.menu_not_secret));
            writePermissionActions.add(getString(R.string.menu_delete));

            if (writePermissionActions.contains(menuText) && isRemovable
                    && FileUtils.getSdCardUri() == null) {
                FileUtils.requestSdCardAccess(getActivity());
                return super.onContextItemSelected(item);
            }
            // Plain play and play-from-beginning need an exact, case-insensitive title match,
            // while resume only has to contain its string, so its title can carry extra text. Only
            // play-from-beginning passes true to start at zero.
            if (menuText.equalsIgnoreCase(getString(R.string.menu_play))) {
                play(metadata, null, false);
            } else if (menuText.contains(getString(R.string.menu_play_resume))) {
                play(metadata, null, false);
            } else if (menuText.equalsIgnoreCase(getString(R.string.menu_play_beginning))) {
                play(metadata, null, true);
            } else if (menuText.equalsIgnoreCase(getString(R.string.menu_select))) {
                ((SelectionController) getActivity()).setSelectionMode(true);
                getAdapter().toggleSelection(metadata);
            } else if (menuText.equalsIgnoreCase(getString(R.string.menu_rename))) {
                LayoutInflater factory = LayoutInflater.from(getActivity());
                TextView titleView = (TextView) factory.inflate(R.layout.layout_dialog_title, null);
                titleView.setText(getString(R.string.menu_rename));
                View editView = factory.inflate(R.layout.layout_dialog_rename, null);
                final EditText edittext = editView.findViewById(R.id.edit);
                edittext.setText(metadata.realmGet$_displayFileName());
                // Puts the cursor at the end of the current name.
                edittext.setSelection(metadata.realmGet$_displayFileName().length());
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.menu_rename)
                        .setView(editView)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                            if (!TextUtils.isEmpty(edittext.getText()) && FileUtils.isValidFileName(edittext.getText().toString())) {
                                // The new path keeps everything before the last place the display
                                // name appears in the full path. For example, full path
                                // /videos/clip.mp4, display name clip, mime-type field mp4 and
                                // input movie give /videos/movie.mp4; secret mode then appends "."
                                // plus SECRET_EXTENSION.
                                int fileNameLastIndex =
                                        metadata.realmGet$_fullPath().lastIndexOf(metadata.realmGet$_displayFileName());
                                String newFileName =
                                        metadata.realmGet$_fullPath().substring(0, fileNameLastIndex) +
                                                edittext.getText().toString();
                                newFileName += metadata.realmGet$_mimeType() != null
                                        ? "." + metadata.realmGet$_mimeType() : "";
                                newFileName += secretMode ? "." + FileUtils.SECRET_EXTENSION : "";
                                // A name taken with or without the secret extension is refused.
                                File newFile = new File(newFileName.replace("." + FileUtils.SECRET_EXTENSION, ""));

                                // The rename is refused if the target exists either as a plain
                                // file without the secret extension or at the exact new path.
                                if ((newFile.exists() && newFile.isFile()) || new File(newFileName).isFile()) {
                                    Toast.makeText(getActivity(), R.string.already_exist_file_msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Maps the old full path to the new one so AppSettings can
                                    // update its stored records, which happens only after the file
                                    // itself was renamed.
                                    Map<String, String> paths = new HashMap<>();
                                    paths.put(metadata.realmGet$_fullPath(), newFileName);

                                    if (isRemovable) {
                                        // DocumentFile.renameTo takes a bare display name rather
                                        // than a path, so the name is rebuilt here without its
                                        // directory prefix.
                                        String newDocName = edittext.getText().toString();
                                        newDocName += metadata.realmGet$_mimeType() != null
                                                ? "." + metadata.realmGet$_mimeType() : "";
                                        newDocName += secretMode ? "." + FileUtils.SECRET_EXTENSION : "";
                                        DocumentFile file =
                                                FileUtils.getDocumentFile(metadata.realmGet$_fullPath());
                                        if (file != null && file.renameTo(newDocName)) {
                                            AppSettings.renamePaths(paths);
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.rename_success,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.rename_fail,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } else {
                                        // Files off removable storage are renamed directly using
                                        // the full old and new paths.
                                        if (FileUtils.rename(
                                                metadata.realmGet$_fullPath(),
                                                newFileName)) {
                                            AppSettings.renamePaths(paths);
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.rename_success,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.rename_fail,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                            } else {
                                // The same message covers both an empty name and one that fails
                                // the validity check.
                                Toast.makeText(getActivity(), R.string.rename_empty_msg, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else if (menuText.equalsIgnoreCase(getString(R.string.menu_secret))) {
                ((LoadingIndicator)getActivity()).getProgressDialog().show();
                // Single-item hide works on this row's path alone, whatever the selection; SD card
                // access was already checked above, because this is a write action.
                List<String> mediaPaths = new ArrayList<>();
                mediaPaths.add(metadata.realmGet$_fullPath());
                FileUtils.setSecret(mediaPaths, success -> {
                    if (success)
                        ((LoadingIndicator)getActivity()).getProgressDialog().hide();
                    else
                        ((LoadingIndicator)getActivity()).refreshLibrary();
                }, true);
            } else if (menuText.equalsIgnoreCase(getString(R.string.menu_not_secret))) {
                ((LoadingIndicator)getActivity()).getProgressDialog().show();
                List<String> mediaPaths = new ArrayList<>();
                mediaPaths.add(metadata.realmGet$_fullPath());
                FileUtils.setSecret(mediaPaths, success -> {
                    if (success)
                        ((LoadingIndicator) getActivity()).getProgressDialog().hide();
                    else
                        ((LoadingIndicator)getActivity()).refreshLibrary();
                }, false);
            } else if (menuText.equalsIgnoreCase(getString(R.string.menu_delete))) {
                // Deletes only this row's file, and only after confirmation; the selection is left
                // alone.
                confirmDelete(() -> {
                    ((LoadingIndicator)getActivity()).getProgressDialog().show();

                    List<String> mediaPaths = new ArrayList<>();
                    mediaPaths.add(metadata.realmGet$_fullPath());
                    FileUtils.delete(mediaPaths,
                            success -> ((LoadingIndicator)getActivity()).getProgressDialog().hide());
                });
            } else if (menuText.equalsIgnoreCase(getString(R.string.menu_subtitle))) {
                // The subtitle picker is a list built in code, showing the files in the video's
                // directory that have a subtitle extension.
                RecyclerView subtitlePickFileList = new RecyclerView(getActivity());
                subtitlePickFileList.setLayoutManager(new LinearLayoutManager(getActivity()));
                subtitlePickFileList.setItemAnimator(new DefaultItemAnimator());
                FileChooserAdapter subtitleAdapter = new FileChooserAdapter(new File(metadata.realmGet$_dirPath()),
                                        FileTypes.getSubtitleExtensionList()
                                );
                subtitlePickFileList.setAdapter(subtitleAdapter);
                new AlertDialog.Builder(getActivity())
                        .setView(subtitlePickFileList)
                        .setTitle(R.string.menu_subtitle)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                            // Playback starts only when a non-empty path was chosen; otherwise a
                            // toast is shown and the dialog closes.
                            if (subtitleAdapter.getSelectedPath() != null &&
                                    subtitleAdapter.getSelectedPath().length() >= 1) {
                                play(metadata, subtitleAdapter.getSelectedPath(), false);
                            } else {
                                MyApplication.getInstance().showToast(getString(R.string.explorer_popup_err_msg));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }

        // The base class is called and its result returned even after an action above was handled.
        return super.onContextItemSelected(item);
    }

    private void play(VideoMetadata metadata, final String subtitle, final boolean isBeginFromZero) {
        // Opens a Realm instance of its own and closes it once the player has been started.
        Realm realm = AppSettings.getRealm();

        // A managed object is copied out, so it stays readable after this Realm closes and can
        // carry the subtitle path; items from the adapter's detached list are used as they are.
        if (metadata.isManaged()) {
            metadata = realm.copyFromRealm(metadata);
        }

        if (subtitle != null) {
            metadata.customSubPath = subtitle;
        }

        PlayerActivity.start(getActivity(), metadata, null, -1.0f, null, isBeginFromZero, FFSurfaceView.RenderMode.NORMAL, 0, false);
        realm.close();
    }
}
