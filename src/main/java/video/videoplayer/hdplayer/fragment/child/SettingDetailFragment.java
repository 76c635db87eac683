/*
 * Builds the rows of one settings group from the group's title as two lists that are filled in
 * step: the row models and their preference keys. Both lists are rebuilt on every reload, so
 * descriptions that show a state are read again. Action rows are routed by key to three flows. The
 * codec flow is a file-chooser dialog, then a background copy into the app's files dir, then the
 * external-codec setting turned on and a restart offered. The PIN flow is one or two
 * PasswordActivity launches, with the previous PIN kept in oldPassword across recreation. The
 * reset flow clears the preferences but keeps the PIN, then restarts the app. buildRows is static
 * so that findGroup can search every group for a key without a fragment.
 */
package video.videoplayer.hdplayer.fragment.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.PasswordActivity;
import video.videoplayer.hdplayer.adapter.FileChooserAdapter;
import video.videoplayer.hdplayer.adapter.setting.SettingDetailAdapter;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.SettingConst;
import video.videoplayer.hdplayer.model.SettingModel;

/**
 * The rows of one settings group, opened from SettingFragment's group list. Values are written by
 * SettingDetailAdapter; the rows that act (codec file, PIN, reset) are carried out here.
 */
public class SettingDetailFragment extends Fragment implements ControlPanel {
    /**
     * The names MyApplication.loadCodecLibrary looks for in the files dir, x64 first.
     */
    static final String CODEC_X64 = "libffmpeg-armebi-x64.so";
    /**
     * copyCodec writes here any codec whose name lacks "64".
     */
    static final String CODEC_X86 = "libffmpeg-armebi-x86.so";

    /** Key of the reset row; it stores nothing. */
    static final String RESET_KEY = "reset";

    /**
     * The two codes tell onActivityResult whether the returning PasswordActivity checked the old
     * PIN or took a new one.
     */
    private static final int REQUEST_CHECK_PASSWORD = 301;
    private static final int REQUEST_NEW_PASSWORD = 302;

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private Unbinder unbinder;
    /**
     * Read from the arguments; it picks the rows and is the toolbar title. It is null if no
     * arguments were set, which gives an empty list.
     */
    private String group;
    /** The PIN in force while a new one is being set, put back if that is abandoned. */
    private String oldPassword;
    /**
     * Unsubscribed only in onDestroy, so a codec copy still running when the view goes away can
     * still deliver its result.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The lists are final and refilled in place by reload; the key at index i belongs to the row
     * at index i.
     */
    private final List<SettingModel> items = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();

    public static SettingDetailFragment newInstance(String group) {
        SettingDetailFragment fragment = new SettingDetailFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments so the group survives the fragment being recreated.
        bundle.putString("group", group);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            group = getArguments().getString("group");
        }
        if (savedInstanceState != null) {
            // Restored because PasswordActivity may return to a recreated fragment; without this
            // an abandoned new PIN could not be put back.
            oldPassword = savedInstanceState.getString("oldPassword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds rvList; it must come before the list setup below.
        unbinder = ButterKnife.bind(this, view);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("oldPassword", oldPassword);
    }

    @Override
    public void onDestroyView() {
        // After unbind, rvList is null, which is why onActivityResult, onPageShown and refreshAds
        // check it before reloading.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Keeps a codec copy that finishes later from calling back into a destroyed fragment.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Rebuilds the rows, so descriptions that show a state (codec file, PIN) are read again.
     */
    private void reload() {
        // Both lists are cleared together so they stay the same length.
        items.clear();
        keys.clear();
        buildRows(getActivity(), group, items, keys);
        // The first call sets the adapter; later calls only notify it, since the lists are the
        // same objects.
        if (rvList.getAdapter() == null) {
            rvList.setAdapter(new SettingDetailAdapter(items, keys, (view, key, model) -> onAction(key)));
        } else {
            rvList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Keys other than these three do nothing here.
     */
    private void onAction(String key) {
        if (AppPreferences.codecKey.equals(key)) {
            chooseCodecFile();
        } else if (AppPreferences.passwordKey.equals(key)) {
            changePassword();
        } else if (RESET_KEY.equals(key)) {
            confirmReset();
        }
    }

    // ---- rows of each group

    private static void add(Context context, List<SettingModel> items, List<String> keys, String key,
                            int titleId, String desc, SettingConst.ViewType viewType, Object defaultValue) {
        items.add(new SettingModel(context.getString(titleId), desc, viewType, defaultValue));
        keys.add(key);
    }

    private static void add(Context context, List<SettingModel> items, List<String> keys, String key,
                            int titleId, int descId, SettingConst.ViewType viewType, Object defaultValue) {
        // A descId of 0 means no description and passes null, as the select rows below do.
        add(context, items, keys, key, titleId, descId != 0 ? context.getString(descId) : null, viewType, defaultValue);
    }

    /**
     * Fills items and keys (in step) with the rows of the group whose title is given. The defaults
     * of the setting_* rows are SettingsManager's; the ones given here document them.
     */
    static void buildRows(Context c, String group, List<SettingModel> items, List<String> keys) {
        // A null group leaves both lists empty.
        if (group == null) {
            return;
        }
        SettingConst.ViewType check = SettingConst.ViewType.CHECK;
        SettingConst.ViewType select = SettingConst.ViewType.SELECT;
        SettingConst.ViewType normal = SettingConst.ViewType.NORMAL;

        // Titles are matched ignoring case. A title that matches no branch adds no rows, and the
        // order of the add calls is the order of the rows.
        if (group.equalsIgnoreCase(c.getString(R.string.setting_group_local))) {
            add(c, items, keys, c.getString(R.string.setting_show_thumb), R.string.setting_row_show_thumb, R.string.setting_row_show_thumb_desc, check, true);
            add(c, items, keys, c.getString(R.string.setting_ptr), R.string.setting_row_ptr, R.string.setting_row_ptr_desc, check, true);
        } else if (group.equalsIgnoreCase(c.getString(R.string.setting_group_play))) {
            add(c, items, keys, AppPreferences.autoNextKey, R.string.setting_row_auto_next, R.string.setting_row_auto_next_desc, check, true);
            add(c, items, keys, c.getString(R.string.setting_continue), R.string.setting_row_continue, R.string.setting_row_continue_desc, check, true);
            add(c, items, keys, AppPreferences.scrDirKey, R.string.setting_row_scr_dir, 0, select, SettingConst.Direction.AUTO);
            add(c, items, keys, AppPreferences.speedKey, R.string.setting_row_speed, 0, normal, SettingConst.PLAY_SPEED_NORMAL);
            add(c, items, keys, AppPreferences.seekIntervalKey, R.string.setting_row_seek_interval, 0, select, SettingConst.SeekInterval.SEC10);
            add(c, items, keys, AppPreferences.fitTypeKey, R.string.setting_row_fit_type, 0, select, SettingConst.FitType.FRAME);
            add(c, items, keys, AppPreferences.autoHideControllerKey, R.string.setting_row_auto_hide_controller, R.string.setting_row_auto_hide_controller_desc, check, true);
            add(c, items, keys, AppPreferences.decoderTypeKey, R.string.setting_row_decoder_type, 0, select, SettingConst.DevDecoderType.DEVAUTO);
            add(c, items, keys, c.getString(R.string.setting_system_ui_fix), R.string.setting_row_system_ui_fix, R.string.setting_row_system_ui_fix_desc, check, false);
        } else if (group.equalsIgnoreCase(c.getString(R.string.setting_group_network))) {
            add(c, items, keys, AppPreferences.showNetworkThumbKey, R.string.setting_row_show_network_thumb, R.string.setting_row_show_network_thumb_desc, check, true);
            add(c, items, keys, AppPreferences.lteEnableKey, R.string.setting_row_lte_enable, R.string.setting_row_lte_enable_desc, check, true);
        } else if (group.equalsIgnoreCase(c.getString(R.string.setting_group_popup))) {
            add(c, items, keys, AppPreferences.popupPosKey, R.string.setting_row_popup_position, 0, select, SettingConst.Position.CENTER);
            add(c, items, keys, AppPreferences.popupWidthKey, R.string.setting_row_popup_width, 0, select, SettingConst.Width.FRAME);
        } else if (group.equalsIgnoreCase(c.getString(R.string.setting_group_subtitle))) {
            add(c, items, keys, c.getString(R.string.setting_show_subtitle), R.string.setting_row_show_subtitle, R.string.setting_row_show_subtitle_desc, check, true);
            add(c, items, keys, AppPreferences.subtitleAlignKey, R.string.setting_row_subtitle_align, 0, select, SettingConst.SUBTITLE_ALIGN_CENTER);
            add(c, items, keys, AppPreferences.subtitleSizeKey, R.string.setting_row_subtitle_size, 0, normal, SettingConst.SUBTITLE_TEXT_SIZE_NORMAL);
            add(c, items, keys, AppPreferences.subtitleBottomMarginKey, R.string.setting_row_subtitle_margin, 0, normal, SettingConst.SUBTITLE_LOCATION_MIN);
            // The default colour is the first entry of setting_subtitle_color_values.
            add(c, items, keys, AppPreferences.subtitleColorKey, R.string.setting_row_subtitle_color, 0, select, c.getResources().getIntArray(R.array.setting_subtitle_color_values)[0]);
            add(c, items, keys, AppPreferences.subStyleKey, R.string.setting_row_sub_style, 0, select, SettingConst.SubStyle.NORMAL);
            add(c, items, keys, AppPreferences.subOutlineKey, R.string.setting_row_sub_outline, R.string.setting_row_sub_outline_desc, check, true);
        } else if (group.equalsIgnoreCase(c.getString(R.string.setting_group_codec))) {
            add(c, items, keys, c.getString(R.string.setting_codec_select), R.string.setting_row_codec_select, R.string.setting_row_codec_select_desc, check, false);
            // The description is the codec state read when the row is built, not a fixed string.
            add(c, items, keys, AppPreferences.codecKey, R.string.setting_row_codec_file, getCodecState(c), normal, null);
        } else if (group.equalsIgnoreCase(c.getString(R.string.setting_group_secret))) {
            // The description offers changing the PIN when one is stored and setting one when none
            // is.
            boolean hasPassword = AppPreferences.getString(AppPreferences.passwordKey, null) != null;
            add(c, items, keys, AppPreferences.passwordKey, R.string.setting_row_password,
                    hasPassword ? R.string.setting_row_password_change_desc : R.string.setting_row_password_set_desc, normal, null);
        } else if (group.equalsIgnoreCase(c.getString(R.string.setting_group_reset))) {
            add(c, items, keys, RESET_KEY, R.string.setting_row_reset, R.string.setting_row_reset_desc, normal, null);
            // Uses the VERSION view type instead of the three used by the other rows.
            add(c, items, keys, AppPreferences.versionKey, R.string.setting_row_version, 0, SettingConst.ViewType.VERSION, null);
        }
    }

    /**
     * The title of the group that holds the setting with this key, or null.
     */
    public static String findGroup(Context c, String key) {
        // Builds every group's rows in setting_groups order and returns the first whose keys
        // contain this key. Keys are compared exactly, unlike group titles, which are matched
        // ignoring case.
        for (String title : c.getResources().getStringArray(R.array.setting_groups)) {
            List<SettingModel> items = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            buildRows(c, title, items, keys);
            if (keys.contains(key)) {
                return title;
            }
        }
        return null;
    }

    // ---- codec

    private static String getCodecState(Context c) {
        // A file counts only if it exists and is not empty. For example, with only a non-empty x86
        // file present, the installed message lists just CODEC_X86.
        List<String> names = new ArrayList<>();
        for (String name : new String[]{CODEC_X64, CODEC_X86}) {
            File file = new File(c.getFilesDir(), name);
            if (file.exists() && file.length() > 0) {
                names.add(name);
            }
        }
        if (names.isEmpty()) {
            return c.getString(R.string.setting_row_codec_file_none);
        }
        return c.getString(R.string.setting_row_codec_file_installed, android.text.TextUtils.join(", ", names));
    }

    /**
     * Lists .so and .zip files through the file chooser, starting at the primary storage root.
     */
    private void chooseCodecFile() {
        // The chooser list is built in code and used as the dialog's whole view.
        RecyclerView codecPickFileList = new RecyclerView(getActivity());
        codecPickFileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        codecPickFileList.setItemAnimator(new DefaultItemAnimator());
        FileChooserAdapter codecAdapter = new FileChooserAdapter(Environment.getExternalStorageDirectory(),
                Arrays.asList("so", "zip"));
        codecPickFileList.setAdapter(codecAdapter);
        new AlertDialog.Builder(getActivity())
                .setView(codecPickFileList)
                .setTitle(R.string.setting_row_codec_file)
                .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    // A null or empty selection only shows the toast; the codec files stay as they
                    // were.
                    if (codecAdapter.getSelectedPath() != null && codecAdapter.getSelectedPath().length() >= 1) {
                        installCodec(new File(codecAdapter.getSelectedPath()));
                    } else {
                        MyApplication.getInstance().showToast(getString(R.string.setting_codec_choose_msg));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Copies the codec off the main thread, turns the external codec on and offers the restart
     * after which loadCodecLibrary loads it.
     */
    private void installCodec(File source) {
        // Taken on the main thread before the copy is handed to the io scheduler.
        File dir = MyApplication.getInstance().getFilesDir();
        // copyCodec runs on an io thread; its result or exception is handled on the main thread.
        subscriptions.add(Observable.fromCallable(() -> copyCodec(source, dir))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((installed) -> {
                    if (installed) {
                        // The setting is written before the isAdded check, so it takes effect even
                        // if the fragment is gone by now.
                        SettingsManager.getInstance().setBoolean(MyApplication.getInstance().getString(R.string.setting_codec_select), true);
                    } else {
                        MyApplication.getInstance().showToast(MyApplication.getInstance().getString(R.string.setting_codec_install_fail));
                    }
                    // reload and the restart dialog need the activity, so a detached fragment
                    // stops here.
                    if (!isAdded()) {
                        return;
                    }
                    reload();
                    if (installed) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.setting_codec_restart_msg)
                                .setPositiveButton(R.string.setting_restart, (dialog, which) -> MyApplication.getInstance().restartApp())
                                .setNegativeButton(R.string.later, null)
                                .show();
                    }
                }, (throwable) -> {
                    // Any exception from copyCodec ends here: it is logged and the failure toast
                    // is shown, and the rows are not rebuilt.
                    Logger.logException(throwable);
                    MyApplication.getInstance().showToast(MyApplication.getInstance().getString(R.string.setting_codec_install_fail));
                }));
    }

    /**
     * A .so is copied as it is; from a .zip every .so entry is taken. A name with "64" in it goes to
     * the x64 slot, any other to the x86 slot. The old files go first, so a stale one is never
     * loaded. Returns whether a non-empty codec file is in place.
     */
    static boolean copyCodec(File source, File dir) throws IOException {
        // The delete calls return false when a file is missing; that is not checked.
        File x64 = new File(dir, CODEC_X64);
        File x86 = new File(dir, CODEC_X86);
        x64.delete();
        x86.delete();
        // Makes sure the target dir exists before any FileOutputStream opens in it.
        dir.mkdirs();

        // The extension is checked ignoring case, so "CODEC.ZIP" is read as a zip.
        if (source.getName().toLowerCase(Locale.US).endsWith(".zip")) {
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(source))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Only the last path segment counts. For example, entry
                    // "lib/arm64/libffmpeg64.so" becomes "libffmpeg64.so", which contains "64" and
                    // goes to the x64 slot.
                    String name = new File(entry.getName()).getName();
                    if (!entry.isDirectory() && name.toLowerCase(Locale.US).endsWith(".so")) {
                        // copy reads the zip stream only up to the end of the current entry and
                        // does not close it, so the loop goes on with the next entry. A later .so
                        // for the same slot overwrites the earlier one.
                        copy(zip, name.contains("64") ? x64 : x86);
                    }
                }
            }
        } else {
            try (InputStream in = new FileInputStream(source)) {
                // Any non-zip file is copied whole, and the "64" test is case-sensitive on its
                // name.
                copy(in, source.getName().contains("64") ? x64 : x86);
            }
        }

        // True if either slot holds data, so a zip with no .so entries returns false.
        return x64.length() > 0 || x86.length() > 0;
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            // A 64 KiB buffer; read returns -1 at the end of the stream, or at the end of the
            // current entry for a zip.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    // ---- PIN

    /**
     * With a PIN set, PasswordActivity first checks it; the PIN is then cleared so the second
     * PasswordActivity asks for a new one (and confirms it). Without a PIN the new one is asked at
     * once.
     */
    private void changePassword() {
        // Saved before the launch: null means there was no PIN, and onActivityResult uses this to
        // restore an abandoned change.
        oldPassword = AppPreferences.getString(AppPreferences.passwordKey, null);
        startActivityForResult(new Intent(getActivity(), PasswordActivity.class),
                oldPassword != null ? REQUEST_CHECK_PASSWORD : REQUEST_NEW_PASSWORD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHECK_PASSWORD) {
            // If the check is cancelled nothing changes; the stored PIN is untouched.
            if (resultCode == Activity.RESULT_OK) {
                // Clearing the PIN first makes the second PasswordActivity ask for a new one
                // instead of checking.
                AppPreferences.putString(AppPreferences.passwordKey, null);
                startActivityForResult(new Intent(getActivity(), PasswordActivity.class), REQUEST_NEW_PASSWORD);
            }
        } else if (requestCode == REQUEST_NEW_PASSWORD) {
            // An abandoned new PIN leaves the old one in force.
            if (AppPreferences.getString(AppPreferences.passwordKey, null) == null && oldPassword != null) {
                AppPreferences.putString(AppPreferences.passwordKey, oldPassword);
            } else if (resultCode == Activity.RESULT_OK) {
                MyApplication.getInstance().showToast(getString(R.string.setting_password_saved));
            }
            // Cleared after each finished change, so a later result cannot restore a stale PIN.
            oldPassword = null;
            // The view may be gone when the result arrives; the PIN row's description is refreshed
            // only if it exists.
            if (rvList != null) {
                reload();
            }
        }
    }

    // ---- reset

    private void confirmReset() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.setting_reset_msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The PIN stays, so that a reset doesn't open the secret folder to anyone.
                    String pin = AppPreferences.getString(AppPreferences.passwordKey, null);
                    // clearAll must come before the PIN is written back, or it would erase it too.
                    AppPreferences.clearAll();
                    AppPreferences.putString(AppPreferences.passwordKey, pin);
                    // The restart makes every screen start again from the default values.
                    MyApplication.getInstance().restartApp();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ---- ControlPanel: a settings list has no selection, so only the refresh members act.

    @Override
    public String getTitle() {
        // The group title given to newInstance; null if no arguments were set.
        return group;
    }

    @Override
    public boolean showsUpArrow() {
        // Unlike the group list, a group shows the up arrow that leads back to it.
        return true;
    }

    /**
     * No selection exists in a settings list, so these members do nothing.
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

    /**
     * The page became visible: values may have changed elsewhere (the player, the codec loader).
     */
    @Override
    public void onPageShown() {
        // Skipped while there is no view, since reload uses rvList.
        if (rvList != null) {
            reload();
        }
    }

    @Override
    public void refreshAds() {
        // A refresh rebuilds the rows, so the codec and PIN descriptions are read again.
        if (rvList != null) {
            reload();
        }
    }

    @Override
    public void deleteSelection() {
    }
}
