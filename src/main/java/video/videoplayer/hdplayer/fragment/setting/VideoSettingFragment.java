/*
 * Binds the speed bar and the fit and direction radio groups to their stored settings and to the
 * playing video. Each control gets its current value before its listener is attached, so setup
 * writes nothing back. A user change is stored in AppPreferences and then pushed to the player or
 * to PlayerActivity. If the host is not a PlayerActivity, only the stored value changes.
 */
package video.videoplayer.hdplayer.fragment.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.model.SettingConst;

/**
 * Quick settings of the video: playback speed, screen fit and screen direction. A change is kept
 * in its setting and applied to the playing video at once.
 */
public class VideoSettingFragment extends Fragment {
    /** One seek bar step is a tenth of the speed. */
    private static final float SPEED_STEP = 0.1f;

    /**
     * Listed in FitType ordinal order: button FIT_IDS[i] stands for FitType.values()[i], and the
     * check below indexes it by ordinal.
     */
    private static final int[] FIT_IDS = {R.id.rb_quick_fit_full, R.id.rb_quick_fit_force,
            R.id.rb_quick_fit_frame, R.id.rb_quick_fit_crop};
    /**
     * Listed in Direction ordinal order, and used both ways like FIT_IDS.
     */
    private static final int[] DIRECTION_IDS = {R.id.rb_quick_direction_auto,
            R.id.rb_quick_direction_land, R.id.rb_quick_direction_port};

    /**
     * Kept so that setSpeed can update the speed label.
     */
    private TextView tvSpeed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SeekBar sbSpeed = view.findViewById(R.id.sb_quick_speed);
        this.tvSpeed = view.findViewById(R.id.tv_quick_speed);
        RadioGroup rgFit = view.findViewById(R.id.rg_quick_fit);
        RadioGroup rgDirection = view.findViewById(R.id.rg_quick_direction);

        PlayerController player = getPlayer();
        // The live player speed takes precedence over the stored one.
        float speed = player != null ? player.getSpeed()
                : AppPreferences.getFloat(AppPreferences.speedKey, SettingConst.PLAY_SPEED_NORMAL);
        // The bar counts tenths above PLAY_SPEED_MIN; for example, a speed of MIN + 0.5 gives
        // progress 5.
        sbSpeed.setMax(Math.round((SettingConst.PLAY_SPEED_MAX - SettingConst.PLAY_SPEED_MIN) / SPEED_STEP));
        sbSpeed.setProgress(Math.round((speed - SettingConst.PLAY_SPEED_MIN) / SPEED_STEP));
        showSpeed(speed);
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // progress × 0.1 can carry float error, such as 0.30000001; setSpeed rounds it
                    // away.
                    setSpeed(SettingConst.PLAY_SPEED_MIN + progress * SPEED_STEP);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored enum, FRAME by default, selects its button through its ordinal.
        rgFit.check(FIT_IDS[AppPreferences.getEnum(AppPreferences.fitTypeKey, SettingConst.FitType.FRAME).ordinal()]);
        rgFit.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < FIT_IDS.length; i++) {
                if (FIT_IDS[i] == checkedId) {
                    setFitType(SettingConst.FitType.values()[i]);
                }
            }
        });

        // Same ordinal lookup as the fit group, with AUTO as the default.
        rgDirection.check(DIRECTION_IDS[AppPreferences.getEnum(AppPreferences.scrDirKey, SettingConst.Direction.AUTO).ordinal()]);
        rgDirection.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < DIRECTION_IDS.length; i++) {
                if (DIRECTION_IDS[i] == checkedId) {
                    setDirection(SettingConst.Direction.values()[i]);
                }
            }
        });
    }

    private PlayerController getPlayer() {
        if (getActivity() instanceof PlayerActivity) {
            return ((PlayerActivity) getActivity()).getPlayer();
        }
        return null;
    }

    private void showSpeed(float speed) {
        // The label is formatted from the quick_speed_value string resource.
        this.tvSpeed.setText(getString(R.string.quick_speed_value, speed));
    }

    /**
     * The speed, rounded to a tenth, becomes the playing video's speed and the speed setting.
     */
    void setSpeed(float speed) {
        // Rounds to a tenth; for example, 1.2999999 × 10 rounds to 13, giving 1.3.
        speed = Math.round(speed * 10) / 10f;
        showSpeed(speed);
        AppPreferences.putFloat(AppPreferences.speedKey, speed);
        PlayerController player = getPlayer();
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    void setFitType(SettingConst.FitType fitType) {
        // Stored by enum name, which getEnum reads back in onViewCreated.
        AppPreferences.putString(AppPreferences.fitTypeKey, fitType.name());
        if (getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).setFitType(fitType);
        }
    }

    void setDirection(SettingConst.Direction direction) {
        AppPreferences.putString(AppPreferences.scrDirKey, direction.name());
        if (getActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getActivity()).setDirection(direction);
        }
    }
}
