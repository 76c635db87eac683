/*
 * Binds the subtitle panel's switch, size bar, colour group and position view to stored settings
 * and to the playing subtitle. Each control is set from storage before its listener is attached,
 * so the initial values are not written back. Size and colour are stored in AppPreferences and
 * then pushed to the subtitle view through applySettings. Visibility is stored in SettingsManager
 * and acts on the player or the activity.
 */
package video.videoplayer.hdplayer.fragment.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.contract.SubtitleListener;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.SettingConst;
import video.videoplayer.hdplayer.view.EditableSubtitleView;

/**
 * Quick settings of the subtitle: show or hide it, its size, its colour, and moving it (the
 * subtitle view's edit mode). A change is kept in its setting and shows at once.
 */
public class SubtitleSettingFragment extends Fragment {
    /**
     * Matches COLORS index for index: button COLOR_IDS[i] stands for colour COLORS[i], so the two
     * arrays must stay the same length and order.
     */
    private static final int[] COLOR_IDS = {R.id.rb_subtitle_color_white, R.id.rb_subtitle_color_yellow,
            R.id.rb_subtitle_color_green, R.id.rb_subtitle_color_cyan, R.id.rb_subtitle_color_pink};
    private static final int[] COLORS = {R.color.subtitle_color_white, R.color.subtitle_color_yellow,
            R.color.subtitle_color_green, R.color.subtitle_color_cyan, R.color.subtitle_color_pink};

    /**
     * Kept so that setSize can update the size label after the view is created.
     */
    private TextView tvSize;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_subtitle, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwitchCompat swVisible = view.findViewById(R.id.sw_visible);
        SeekBar sbSize = view.findViewById(R.id.sb_quick_subtitle_size);
        this.tvSize = view.findViewById(R.id.tv_quick_subtitle_size);
        RadioGroup groupColor = view.findViewById(R.id.group_color);
        View vPosition = view.findViewById(R.id.tv_subtitle_quick_setting);

        swVisible.setChecked(SettingsManager.getInstance().getBoolean(getString(R.string.setting_show_subtitle)));
        swVisible.setOnCheckedChangeListener((button, checked) -> setShow(checked));

        float size = AppPreferences.getFloat(AppPreferences.subtitleSizeKey, SettingConst.SUBTITLE_TEXT_SIZE_NORMAL);
        // The bar runs from 0 to MAX − MIN, and its progress is size − MIN; for example, a stored
        // size of MIN + 6 gives progress 6.
        sbSize.setMax(Math.round(SettingConst.SUBTITLE_TEXT_SIZE_MAX - SettingConst.SUBTITLE_TEXT_SIZE_MIN));
        sbSize.setProgress(Math.round(size - SettingConst.SUBTITLE_TEXT_SIZE_MIN));
        showSize(size);
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The inverse of the mapping above, so sizes move in whole steps from MIN.
                    // Programmatic progress changes are ignored.
                    setSize(SettingConst.SUBTITLE_TEXT_SIZE_MIN + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored value is a resolved colour, not a resource id; white is the default.
        int color = AppPreferences.getInt(AppPreferences.subtitleColorKey, getResources().getColor(R.color.subtitle_color_white));
        // A stored colour that is in none of the palette entries leaves no button checked.
        for (int i = 0; i < COLORS.length; i++) {
            if (getResources().getColor(COLORS[i]) == color) {
                groupColor.check(COLOR_IDS[i]);
            }
        }
        // Maps the checked button back to its colour through the shared index.
        groupColor.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < COLOR_IDS.length; i++) {
                if (COLOR_IDS[i] == checkedId) {
                    setColor(getResources().getColor(COLORS[i]));
                }
            }
        });

        vPosition.setOnClickListener(v -> {
            // Null when the activity does not provide a subtitle view; the click then does
            // nothing.
            EditableSubtitleView subtitleView = getSubtitleView();
            if (subtitleView != null) {
                subtitleView.setEditMode(true);
            }
        });
    }

    private PlayerController getPlayer() {
        if (getActivity() instanceof PlayerActivity) {
            return ((PlayerActivity) getActivity()).getPlayer();
        }
        return null;
    }

    private EditableSubtitleView getSubtitleView() {
        if (getActivity() instanceof SubtitleListener) {
            return ((SubtitleListener) getActivity()).getRenderView();
        }
        return null;
    }

    /**
     * On: the subtitle shown before (or the first one) is rendered and shown; off: it's hidden.
     */
    void setShow(boolean show) {
        // The choice is stored first, even when no player is found afterwards.
        SettingsManager.getInstance().setBoolean(getString(R.string.setting_show_subtitle), show);
        if (!show) {
            if (getActivity() instanceof SubtitleListener) {
                ((SubtitleListener) getActivity()).setVisible(false);
            }
            return;
        }
        PlayerController player = getPlayer();
        if (player == null) {
            return;
        }
        ArrayList subtitles = player.getSubtitles();
        if (!subtitles.isEmpty()) {
            // indexOf returns −1 when the current subtitle path is not in the list, and Math.max
            // turns that into 0. For example, a path at index 2 reselects track 2, and an unknown
            // path selects the first track.
            player.setSubtitleTrack(Math.max(0, subtitles.indexOf(player.getSubtitlePath())));
        }
    }

    private void showSize(float size) {
        // Shown rounded to a whole number.
        this.tvSize.setText(String.valueOf(Math.round(size)));
    }

    /**
     * applySettings takes no argument, so the new size reaches the view only through the stored
     * value; the put must stay before that call.
     */
    void setSize(float size) {
        showSize(size);
        AppPreferences.putFloat(AppPreferences.subtitleSizeKey, size);
        EditableSubtitleView subtitleView = getSubtitleView();
        if (subtitleView != null) {
            subtitleView.applySettings();
        }
    }

    /**
     * Same order as setSize: store the colour, then have the view apply the stored settings.
     */
    void setColor(int color) {
        AppPreferences.putInt(AppPreferences.subtitleColorKey, color);
        EditableSubtitleView subtitleView = getSubtitleView();
        if (subtitleView != null) {
            subtitleView.applySettings();
        }
    }
}
