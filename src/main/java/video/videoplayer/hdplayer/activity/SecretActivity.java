/*
 * Shows the secret folder list behind a password screen. On first resume, and on each new intent,
 * PasswordActivity starts for a result, and a result other than OK finishes this activity. A root
 * FolderFragment with the tag "root", plus any child fragments stacked inside it, supplies the
 * ControlPanel that sets the action bar and handles menu actions. Selection mode from
 * SelectionActivity changes the action bar and menu through a listener registered in onCreate.
 */
package video.videoplayer.hdplayer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.android.gms.ads.AdHelper;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.contract.LoadingIndicator;
import video.videoplayer.hdplayer.loader.VideoLoader;
import video.videoplayer.hdplayer.fragment.FolderFragment;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.util.FileUtils;
import video.videoplayer.hdplayer.util.StorageHelper;

public class SecretActivity extends SelectionActivity implements LoadingIndicator {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.refresh) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True until the password screen first starts. Clearing it makes later onResume calls,
     * including the one after the password screen returns, skip the prompt.
     */
    private boolean passwordPending = true;

    private ProgressDialog progressDialog;
    /**
     * The menu from the last onCreateOptionsMenu. setSelectedCount reads it.
     */
    private Menu menu;

    /**
     * Request code for the password screen. It must stay different from
     * FileUtils.SD_CARD_REQUEST_CODE, which onActivityResult uses for the document tree picker.
     */
    private int passwordRequestCode = 1;

    /**
     * Opens this screen with the same slide animation that onBackPressed uses when leaving it.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SecretActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    private void setupViews() {
        swipeRefreshLayout.setDistanceToTriggerSync(
                getResources().getDimensionPixelOffset(R.dimen.ptr_trigger_distance));
        // Pull-to-refresh reloads the list through refreshLibrary. That call also stops the refresh
        // spinner once the load finishes or fails.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshLibrary();
        });
        // Pull-to-refresh works only while the setting_ptr preference is true. It is read once,
        // here in setupViews.
        if (SettingsManager.getInstance().getBoolean(getString(R.string.setting_ptr))) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user. It closes only from the result or error
        // callbacks in refreshLibrary.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_msg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar()
                .setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(R.color.actionbar_secret_color)));

        // The root FolderFragment is added under the tag "root". getCurrentPanel and onBackPressed
        // find it by that tag, so the tag must not change. One restored with the activity is kept.
        if (getSupportFragmentManager().findFragmentByTag("root") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.group_content, FolderFragment.newInstance(true), "root");
            transaction.commit();
            // Running pending transactions at once lets the updateActionBar call below find the
            // new root fragment.
            getSupportFragmentManager().executePendingTransactions();
        }
        updateActionBar();
    }

    @Override
    public void updateActionBar() {
        // With no panel, the action bar stays unchanged.
        ControlPanel controlPanel = getCurrentPanel();
        if (controlPanel != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(controlPanel.showsUpArrow());
            getSupportActionBar().setTitle(controlPanel.getTitle());
        }
    }

    @Override
    public void refreshLibrary() {
        // The loaded videos are not used here. The subscription only hides the dialog and the
        // spinner. Adding it to subscriptions means SelectionActivity.onDestroy ends it.
        subscriptions.add(
                VideoLoader.zipVideos()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((videos) -> {
                            // hide keeps the dialog instance, so menu_refresh can show it again.
                            getProgressDialog().hide();
                            swipeRefreshLayout.setRefreshing(false);
                        }, (exception) -> {
                            getProgressDialog().hide();
                            swipeRefreshLayout.setRefreshing(false);
                            Logger.logException(exception);
                            // Each error goes to Logger. It is sent to Crashlytics only when
                            // FileUtils.hasPermission returns true.
                            if (FileUtils.hasPermission()) {
                                com.crashlytics.android.Crashlytics.log(Log.ERROR, "RefreshList", "SecretActivity");
                                com.crashlytics.android.Crashlytics.logException(exception);
                            }
                        }));
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void onAdReady() {
        // Passes the ad-ready signal to the visible panel. Nothing happens if there is none.
        ControlPanel controlPanel = getCurrentPanel();
        if (controlPanel != null) {
            controlPanel.refreshAds();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the document tree picker
        if (requestCode == FileUtils.SD_CARD_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The tree URI is saved through StorageHelper. takePersistableUriPermission keeps
                // read and write access to it after the app restarts.
                Uri treeUri = data.getData();
                StorageHelper.saveTreeUri(treeUri);
                grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else if (requestCode == passwordRequestCode) {
            // Any result other than OK, including a back press on the password screen, closes this
            // activity, so the list stays hidden without the password.
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, then pops a folder from the root's child back stack,
        // and only then closes the activity.
        if (isSelectionMode()) {
            setSelectionMode(false);
            return;
        }
        // This relies on setupViews having added the "root" fragment.
        Fragment rootFragment = getSupportFragmentManager().findFragmentByTag("root");
        if (rootFragment.getChildFragmentManager().popBackStackImmediate()) {
            updateActionBar();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads start loading before the layout is set; onAdReady later refreshes the panel.
        AdHelper.loadAds(this);
        setContentView(R.layout.activity_secret);
        ButterKnife.bind(this);
        setupViews();
        // The BehaviorSubject has no value at first, so this listener first runs on the first
        // setSelectionMode call, not on registration.
        addSelectionModeListener(selecting -> {
            if (selecting) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ico_close);
                getSupportActionBar().setTitle("");
                getSupportActionBar()
                        .setBackgroundDrawable(
                                new ColorDrawable(
                                        getResources().getColor(R.color.actionbar_check_color)));
                // invalidateOptionsMenu rebuilds the menu, so onCreateOptionsMenu inflates the
                // check menu while selection mode is on.
                invalidateOptionsMenu();
            } else {
                getSupportActionBar()
                        .setBackgroundDrawable(
                                new ColorDrawable(
                                        getResources().getColor(R.color.actionbar_secret_color)));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_btn_pre);
                // Leaving selection mode restores the title and up arrow from the current panel.
                updateActionBar();
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (isSelectionMode()) {
            menuInflater.inflate(R.menu.actionbar_check_secret, menu);
        } else {
            menuInflater.inflate(R.menu.actionbar_secret, menu);
        }
        // The menu is kept so that setSelectedCount can update the check item. It stays null until
        // the first inflate.
        this.menu = menu;
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent to this running activity asks for the password again.
        PasswordActivity.startForResult(this, passwordRequestCode);
        passwordPending = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ControlPanel controlPanel = getCurrentPanel();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_check:
                if (controlPanel != null) {
                    // The check item toggles. If its title shows every item is selected, the tap
                    // deselects all; otherwise it selects all.
                    if (item.getTitle().equals(getString(R.string.menu_check_on))) {
                        controlPanel.selectAll(false);
                    } else {
                        controlPanel.selectAll(true);
                    }
                }
                return true;
            case R.id.menu_local_move:
                if (controlPanel != null) {
                    controlPanel.moveToLocal();
                }
                return true;
            case R.id.menu_delete:
                if (controlPanel != null) {
                    controlPanel.deleteSelection();
                }
                return true;
            case R.id.menu_refresh:
                // The dialog is shown here only. refreshLibrary hides it when the load completes or
                // fails.
                getProgressDialog().show();
                refreshLibrary();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume prompts. Later prompts come from onNewIntent.
        if (passwordPending) {
            PasswordActivity.startForResult(this, passwordRequestCode);
            passwordPending = false;
        }
    }

    /**
     * Returns the last fragment in the root's child manager while that back stack has entries, and
     * the root fragment otherwise. It returns null unless the fragment is an added ControlPanel.
     */
    public ControlPanel getCurrentPanel() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("root");
        if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
            fragment = fragments.get(fragments.size() - 1);
        }
        if (fragment != null && fragment instanceof ControlPanel && fragment.isAdded()) {
            return (ControlPanel) fragment;
        }
        return null;
    }

    @Override
    public void setSelectedCount(int selected, int total) {
        MenuItem action = menu.findItem(R.id.menu_check);
        if (action != null) {
            // Equal counts, including 0 of 0, show the checked icon and the check-on title that
            // onOptionsItemSelected compares.
            if (selected == total) {
                action.setIcon(R.drawable.ico_check_on);
                action.setTitle(R.string.menu_check_on);
            } else {
                action.setIcon(R.drawable.ico_check_off);
                action.setTitle(R.string.menu_check_off);
            }
        } else if (isSelectionMode()) {
            getWindow().getDecorView().postDelayed(() -> setSelectedCount(selected, total), 100);
        }
    }
}
