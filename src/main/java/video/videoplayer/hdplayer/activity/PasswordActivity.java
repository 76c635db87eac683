package video.videoplayer.hdplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;

/**
 * 4-digit PIN keypad guarding the secret folder. With no PIN stored, a new one is typed twice and
 * stored; otherwise the typed PIN is checked against the stored one. The caller gets RESULT_OK only
 * for a stored or confirmed PIN, and RESULT_CANCELED when the user backs out.
 */
public class PasswordActivity extends AppCompatActivity {
    private static final int PIN_LENGTH = 4;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.dot_1) View dot1;
    @BindView(R.id.dot_2) View dot2;
    @BindView(R.id.dot_3) View dot3;
    @BindView(R.id.dot_4) View dot4;
    @BindView(R.id.tv_msg) TextView tvMsg;

    private StringBuilder input = new StringBuilder();
    // The first entry of a new PIN, waiting for its confirmation; null otherwise.
    private String newPin;

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PasswordActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ButterKnife.bind(this);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.password_title);
        setResult(RESULT_CANCELED);
        tvMsg.setText(hasStoredPin() ? R.string.password_enter_msg : R.string.password_new_msg);
        updateDots();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.num_del) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
            updateDots();
            return;
        }
        int digit = digitOf(id);
        if (digit < 0 || input.length() >= PIN_LENGTH) {
            return;
        }
        input.append(digit);
        updateDots();
        if (input.length() == PIN_LENGTH) {
            onPinEntered(input.toString());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void onPinEntered(String pin) {
        input.setLength(0);
        if (hasStoredPin()) {
            if (pin.equals(AppPreferences.getString(AppPreferences.passwordKey, null))) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            tvMsg.setText(R.string.password_wrong_msg);
        } else if (newPin == null) {
            newPin = pin;
            tvMsg.setText(R.string.password_confirm_msg);
        } else if (newPin.equals(pin)) {
            AppPreferences.putString(AppPreferences.passwordKey, pin);
            setResult(RESULT_OK);
            finish();
            return;
        } else {
            newPin = null;
            tvMsg.setText(R.string.password_mismatch_msg);
        }
        updateDots();
    }

    private boolean hasStoredPin() {
        return !TextUtils.isEmpty(AppPreferences.getString(AppPreferences.passwordKey, null));
    }

    // A dot is selected (filled) for each digit typed so far.
    private void updateDots() {
        View[] dots = {dot1, dot2, dot3, dot4};
        for (int i = 0; i < dots.length; i++) {
            dots[i].setSelected(i < input.length());
        }
    }

    private static int digitOf(int id) {
        int[] ids = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
                R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
