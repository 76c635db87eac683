/*
 * Backs a RecyclerView of setting rows, picking a holder by the row model's view-type ordinal and
 * binding a title, a description and a current-value text for each row. Check rows save their
 * value as soon as the box changes. Select rows open a single-choice dialog built from two
 * parallel arrays, the values and their labels. Seek rows open a dialog whose SeekBar listener
 * leaves the chosen value in the value label's tag, and the OK button reads it from there. After a
 * dialog stores a value it calls notifyItemChanged for that row, so onBindViewHolder recomputes
 * the value text. Every lookup reads items and keys at the same index, so the two lists must stay
 * the same length and in step.
 */
package video.videoplayer.hdplayer.adapter.setting;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.adapter.holder.AbsSettingDetailViewHolder;
import video.videoplayer.hdplayer.adapter.holder.SettingCheckViewHolder;
import video.videoplayer.hdplayer.adapter.holder.SettingDetailViewHolder;
import video.videoplayer.hdplayer.adapter.holder.SettingPlainViewHolder;
import video.videoplayer.hdplayer.adapter.holder.SettingVersionViewHolder;
import video.videoplayer.hdplayer.contract.ItemClickListener;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.SettingConst;
import video.videoplayer.hdplayer.model.SettingModel;
import video.videoplayer.hdplayer.util.AppVersion;

/**
 * Rows of one settings group. keys.get(i) is the preference key of items.get(i). Check, select and
 * seek-bar rows read and write their value here: the setting_* keys through SettingsManager, the
 * others through AppPreferences (enums by name, align and colour as ints, speed and subtitle size
 * as floats, the subtitle margin as int pixels). Any other row is handed to the listener.
 */
public class SettingDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Seek bar position of speed 1.0; the bar runs to twice this, which PlaybackSpeedListener maps
     * to PLAY_SPEED_MAX.
     */
    static final int SPEED_NORMAL_PROGRESS = 50;

    /**
     * Held as passed in, not copied; items and keys are read together at every position.
     */
    private List<SettingModel> items;
    private List<String> keys;
    private ItemClickListener<SettingModel> listener;

    public SettingDetailAdapter(List<SettingModel> items, List<String> keys, ItemClickListener<SettingModel> listener) {
        this.items = items;
        this.keys = keys;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, and onCreateViewHolder turns it back with
        // values()[viewType], so the two stay consistent only while they use the same enum order.
        return items.get(position).viewType.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // CHECK, SELECT and VERSION get their own holders; every other view type falls back to a
        // plain holder that uses the same layout as SELECT rows.
        switch (SettingConst.ViewType.values()[viewType]) {
            case CHECK:
                return new SettingCheckViewHolder(inflater.inflate(R.layout.item_setting_check_row, parent, false));
            case SELECT:
                return new SettingDetailViewHolder(inflater.inflate(R.layout.item_setting_detail_row, parent, false));
            case VERSION:
                return new SettingVersionViewHolder(inflater.inflate(R.layout.item_setting_version_row, parent, false));
            default:
                return new SettingPlainViewHolder(inflater.inflate(R.layout.item_setting_detail_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingModel model = items.get(position);
        String key = keys.get(position);
        Context context = holder.itemView.getContext();

        // The version row returns before the cast below, which needs every other holder made in
        // onCreateViewHolder to be an AbsSettingDetailViewHolder.
        if (holder instanceof SettingVersionViewHolder) {
            bindVersion((SettingVersionViewHolder) holder, context);
            return;
        }

        AbsSettingDetailViewHolder row = (AbsSettingDetailViewHolder) holder;
        row.tvTitle.setText(model.name);
        row.tvSub.setText(model.desc);
        // TextUtils.isEmpty is true for null as well as "", so a row without a description hides
        // the subtitle instead of showing a blank line.
        row.tvSub.setVisibility(TextUtils.isEmpty(model.desc) ? View.GONE : View.VISIBLE);
        String value = getValueText(context, key, model);
        row.tvValue.setText(value);
        row.tvValue.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);

        if (holder instanceof SettingCheckViewHolder) {
            CheckBox checkBox = ((SettingCheckViewHolder) holder).checkBox;
            // The listener is cleared first so setting a recycled box's state writes nothing.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(getBoolean(context, key, model));
            // The lambda captures the key from this bind; each rebind replaces the listener, so a
            // recycled box always writes to the key of the row it now shows.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setBoolean(context, key, isChecked));
        } else {
            // The position is read when the click happens, not when the row was bound, because
            // rows can move after binding; NO_POSITION (-1) and positions past the end of the list
            // are ignored.
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= items.size()) {
                    return;
                }
                onRowClick(v, keys.get(pos), items.get(pos), pos);
            });
        }
    }

    /**
     * The order of checks decides the row's behaviour: the SELECT view type comes first, then the
     * three seek keys, then the external listener. With a null listener, other rows do nothing on
     * click.
     */
    private void onRowClick(View v, String key, SettingModel model, int position) {
        if (model.viewType == SettingConst.ViewType.SELECT) {
            showChoiceDialog(v.getContext(), key, model, position);
        } else if (isSeekKey(key)) {
            showSeekDialog(v.getContext(), key, model, position);
        } else if (listener != null) {
            listener.onItemClick(v, key, model);
        }
    }

    private void bindVersion(SettingVersionViewHolder holder, Context context) {
        String current = MyApplication.getInstance().getVersionName();
        // checkForUpdate stores the newest published version; until it has run the running one is
        // the newest known.
        String newest = AppPreferences.getString(AppPreferences.versionKey, current);
        holder.tvCurrent.setText(context.getString(R.string.setting_version_current, current));
        holder.tvNew.setText(context.getString(R.string.setting_version_new, newest));
        // The "-dev" suffix is removed only from the running version, and the update button is
        // enabled only when compareTo reports the stored version as strictly greater.
        boolean newer = new AppVersion(newest).compareTo(new AppVersion(current.replace("-dev", ""))) > 0;
        holder.btnUpdate.setEnabled(newer);
        holder.btnUpdate.setOnClickListener(v -> MyApplication.getInstance().openStorePage());
    }

    // ---- check rows

    /**
     * The setting_* keys have readers that go through SettingsManager; every other key is an
     * AppPreferences key.
     */
    private boolean isManagedKey(Context context, String key) {
        // Keys are matched against these string resources, so their values must be the same keys
        // SettingsManager uses. The six strings are looked up again on every call, which means on
        // every bind and every box change.
        int[] ids = {R.string.setting_ptr, R.string.setting_show_thumb, R.string.setting_continue,
                R.string.setting_codec_select, R.string.setting_show_subtitle, R.string.setting_system_ui_fix};
        for (int id : ids) {
            if (context.getString(id).equals(key)) {
                return true;
            }
        }
        return false;
    }

    private boolean getBoolean(Context context, String key, SettingModel model) {
        if (isManagedKey(context, key)) {
            return SettingsManager.getInstance().getBoolean(key);
        }
        // defaultValue is cast to Boolean, so the default of an unmanaged check row must be a
        // Boolean.
        return AppPreferences.getBoolean(key, (Boolean) model.defaultValue);
    }

    private void setBoolean(Context context, String key, boolean value) {
        if (isManagedKey(context, key)) {
            SettingsManager.getInstance().setBoolean(key, value);
        } else {
            AppPreferences.putBoolean(key, value);
        }
    }

    // ---- select rows

    private Object[] getChoices(Context context, String key) {
        // Each enum branch returns values() in declaration order. getChoiceLabels must give its
        // labels in that same order, because the dialog maps the chosen label index straight back
        // into this array.
        if (AppPreferences.scrDirKey.equals(key)) {
            return SettingConst.Direction.values();
        } else if (AppPreferences.seekIntervalKey.equals(key)) {
            return SettingConst.SeekInterval.values();
        } else if (AppPreferences.fitTypeKey.equals(key)) {
            return SettingConst.FitType.values();
        } else if (AppPreferences.decoderTypeKey.equals(key)) {
            return SettingConst.DevDecoderType.values();
        } else if (AppPreferences.popupPosKey.equals(key)) {
            return SettingConst.Position.values();
        } else if (AppPreferences.popupWidthKey.equals(key)) {
            return SettingConst.Width.values();
        } else if (AppPreferences.subStyleKey.equals(key)) {
            return SettingConst.SubStyle.values();
        } else if (AppPreferences.subtitleAlignKey.equals(key)) {
            // Boxed Integers are used so that indexOf can match them with equals against the
            // Integer that getSelected returns.
            return new Integer[]{SettingConst.SUBTITLE_ALIGN_LEFT, SettingConst.SUBTITLE_ALIGN_CENTER, SettingConst.SUBTITLE_ALIGN_RIGHT};
        } else if (AppPreferences.subtitleColorKey.equals(key)) {
            // The colour ints are boxed one by one because the method returns Object[] and indexOf
            // compares entries with equals.
            int[] colors = context.getResources().getIntArray(R.array.setting_subtitle_color_values);
            Integer[] values = new Integer[colors.length];
            for (int i = 0; i < colors.length; i++) {
                values[i] = colors[i];
            }
            return values;
        }
        // For an unknown key the dialog shows no items, and indexOf returns -1.
        return new Object[0];
    }

    /**
     * Labels in the order of getChoices.
     */
    private String[] getChoiceLabels(Context context, String key) {
        // Seek-interval labels are formatted from each value's toNumber() instead of coming from a
        // resource array, but they still follow values() order.
        if (AppPreferences.seekIntervalKey.equals(key)) {
            SettingConst.SeekInterval[] values = SettingConst.SeekInterval.values();
            String[] labels = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                labels[i] = context.getString(R.string.setting_value_seconds, values[i].toNumber());
            }
            return labels;
        }

        int arrayId = 0;
        if (AppPreferences.scrDirKey.equals(key)) {
            arrayId = R.array.setting_direction_entries;
        } else if (AppPreferences.fitTypeKey.equals(key)) {
            arrayId = R.array.setting_fit_type_entries;
        } else if (AppPreferences.decoderTypeKey.equals(key)) {
            arrayId = R.array.setting_decoder_type_entries;
        } else if (AppPreferences.popupPosKey.equals(key)) {
            arrayId = R.array.setting_popup_position_entries;
        } else if (AppPreferences.popupWidthKey.equals(key)) {
            arrayId = R.array.setting_popup_width_entries;
        } else if (AppPreferences.subStyleKey.equals(key)) {
            arrayId = R.array.setting_sub_style_entries;
        } else if (AppPreferences.subtitleAlignKey.equals(key)) {
            arrayId = R.array.setting_subtitle_align_entries;
        } else if (AppPreferences.subtitleColorKey.equals(key)) {
            arrayId = R.array.setting_subtitle_color_entries;
        }
        // 0 marks "no array found", which is safe because Android resource ids are never 0.
        return arrayId != 0 ? context.getResources().getStringArray(arrayId) : new String[0];
    }

    /**
     * The stored choice, or the row's default when nothing (or an unknown name) is stored.
     */
    private Object getSelected(String key, SettingModel model) {
        // Enum defaults mean the value is stored as a name; any other default is cast to Integer,
        // so the default of a select row must be an Enum or an Integer.
        if (model.defaultValue instanceof Enum) {
            return AppPreferences.getEnum(key, (Enum) model.defaultValue);
        }
        return AppPreferences.getInt(key, (Integer) model.defaultValue);
    }

    private void setSelected(String key, Object value) {
        if (value instanceof Enum) {
            AppPreferences.putString(key, ((Enum<?>) value).name());
        } else {
            AppPreferences.putInt(key, (Integer) value);
        }
    }

    /**
     * Returns the first equal choice, or -1 when none matches, which includes a null value.
     */
    private int indexOf(Object[] choices, Object value) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private void showChoiceDialog(Context context, String key, SettingModel model, int position) {
        Object[] choices = getChoices(context, key);
        String[] labels = getChoiceLabels(context, key);
        // When checked is -1, the dialog opens with no item marked, for example when the stored
        // value is not among the choices.
        int checked = indexOf(choices, getSelected(key, model));

        new AlertDialog.Builder(context)
                .setTitle(model.name)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    setSelected(key, choices[which]);
                    // position was captured when the dialog opened; refreshing it redraws that
                    // row's value text from the value just stored.
                    notifyItemChanged(position);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ---- seek-bar rows

    private boolean isSeekKey(String key) {
        return AppPreferences.speedKey.equals(key)
                || AppPreferences.subtitleSizeKey.equals(key)
                || AppPreferences.subtitleBottomMarginKey.equals(key);
    }

    private float getSpeed() {
        // A stored speed outside MIN..MAX is pinned to the nearer end, so the value text and the
        // seek bar never go past the ends of the bar.
        return Math.max(SettingConst.PLAY_SPEED_MIN, Math.min(SettingConst.PLAY_SPEED_MAX,
                AppPreferences.getFloat(AppPreferences.speedKey, SettingConst.PLAY_SPEED_NORMAL)));
    }

    private float getSubtitleSize() {
        return Math.max(SettingConst.SUBTITLE_TEXT_SIZE_MIN, Math.min(SettingConst.SUBTITLE_TEXT_SIZE_MAX,
                AppPreferences.getFloat(AppPreferences.subtitleSizeKey, SettingConst.SUBTITLE_TEXT_SIZE_NORMAL)));
    }

    private int getSubtitleMargin() {
        return Math.max(SettingConst.SUBTITLE_LOCATION_MIN, Math.min(SettingConst.SUBTITLE_LOCATION_MAX,
                AppPreferences.getInt(AppPreferences.subtitleBottomMarginKey, SettingConst.SUBTITLE_LOCATION_MIN)));
    }

    /**
     * Inverse of PlaybackSpeedListener's mapping: 0.5..1.0 onto 0..normal, 1.0..3.0 onto
     * normal..2*normal.
     */
    static int speedToProgress(float speed, int normalProgress) {
        // Example with normalProgress 50: MIN gives 0, NORMAL gives 50 from this branch, and MAX
        // gives 50 + 50 = 100, which matches setMax(2 * 50). A speed halfway between NORMAL and
        // MAX gives 75.
        if (speed <= SettingConst.PLAY_SPEED_NORMAL) {
            return Math.round(normalProgress * (speed - SettingConst.PLAY_SPEED_MIN)
                    / (SettingConst.PLAY_SPEED_NORMAL - SettingConst.PLAY_SPEED_MIN));
        }
        return normalProgress + Math.round(normalProgress * (speed - SettingConst.PLAY_SPEED_NORMAL)
                / (SettingConst.PLAY_SPEED_MAX - SettingConst.PLAY_SPEED_NORMAL));
    }

    private String formatDp(Context context, int px) {
        // px / density is rounded to the nearest whole dp; at density 2.0, 45 px is 22.5, which
        // rounds to 23 dp.
        float density = context.getResources().getDisplayMetrics().density;
        return context.getString(R.string.setting_value_dp, Math.round(px / density));
    }

    private String getValueText(Context context, String key, SettingModel model) {
        if (model.viewType == SettingConst.ViewType.SELECT) {
            Object[] choices = getChoices(context, key);
            int index = indexOf(choices, getSelected(key, model));
            String[] labels = getChoiceLabels(context, key);
            // If the stored value is not a choice, or the label array is too short, the text is
            // empty and onBindViewHolder hides the value view.
            return index >= 0 && index < labels.length ? labels[index] : "";
        } else if (AppPreferences.speedKey.equals(key)) {
            // Float concatenation uses Java's float text, so 1.0 shows as "1.0x" and 1.25 as
            // "1.25x".
            return getSpeed() + "x";
        } else if (AppPreferences.subtitleSizeKey.equals(key)) {
            // The size is shown rounded to a whole number, so 17.5 shows as "18".
            return String.valueOf(Math.round(getSubtitleSize()));
        } else if (AppPreferences.subtitleBottomMarginKey.equals(key)) {
            return formatDp(context, getSubtitleMargin());
        }
        return "";
    }

    private void showSeekDialog(Context context, String key, SettingModel model, int position) {
        // No parent is given because the dialog hosts the view; as a result, the layout_
        // attributes on the layout's root are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_seekbar, null);
        SeekBar seekBar = view.findViewById(R.id.sb_seek);
        TextView label = view.findViewById(R.id.tv_value);
        TextView left = view.findViewById(R.id.tv_left);
        TextView right = view.findViewById(R.id.tv_right);

        SeekBar.OnSeekBarChangeListener seekListener;
        int progress;
        if (AppPreferences.speedKey.equals(key)) {
            // The OK handler casts the label's tag to Float, so the speed listener must store a
            // Float there.
            seekBar.setMax(SPEED_NORMAL_PROGRESS * 2);
            seekListener = new PlaybackSpeedListener(this, SPEED_NORMAL_PROGRESS, label);
            progress = speedToProgress(getSpeed(), SPEED_NORMAL_PROGRESS);
            left.setText(SettingConst.PLAY_SPEED_MIN + "x");
            right.setText(SettingConst.PLAY_SPEED_MAX + "x");
        } else if (AppPreferences.subtitleSizeKey.equals(key)) {
            // Progress 0 stands for the minimum size. The ends are rounded to whole sizes, so the
            // bar steps by 1, and a fractional stored size is rounded when the dialog opens.
            int min = Math.round(SettingConst.SUBTITLE_TEXT_SIZE_MIN);
            seekBar.setMax(Math.round(SettingConst.SUBTITLE_TEXT_SIZE_MAX) - min);
            seekListener = new RangeListener(label, min, null);
            progress = Math.round(getSubtitleSize()) - min;
            left.setText(String.valueOf(min));
            right.setText(String.valueOf(Math.round(SettingConst.SUBTITLE_TEXT_SIZE_MAX)));
        } else {
            int min = SettingConst.SUBTITLE_LOCATION_MIN;
            seekBar.setMax(SettingConst.SUBTITLE_LOCATION_MAX - min);
            // Passing a context makes the label show dp, while the value kept in the tag stays in
            // pixels.
            seekListener = new RangeListener(label, min, context);
            progress = getSubtitleMargin() - min;
            left.setText(formatDp(context, min));
            right.setText(formatDp(context, SettingConst.SUBTITLE_LOCATION_MAX));
        }
        seekBar.setOnSeekBarChangeListener(seekListener);
        // SeekBar clamps setProgress to 0..max, so the manual call below passes getProgress(), the
        // clamped value, and not progress.
        seekBar.setProgress(progress);
        // setProgress reports nothing when the position does not change, so the label and its tag
        // are filled here.
        seekListener.onProgressChanged(seekBar, seekBar.getProgress(), false);

        new AlertDialog.Builder(context)
                .setTitle(model.name)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (AppPreferences.speedKey.equals(key)) {
                        // The speed is clamped again before it is stored, in case the listener
                        // left a value outside MIN..MAX in the tag.
                        float speed = (Float) label.getTag();
                        AppPreferences.putFloat(key, Math.max(SettingConst.PLAY_SPEED_MIN, Math.min(SettingConst.PLAY_SPEED_MAX, speed)));
                    } else if (AppPreferences.subtitleSizeKey.equals(key)) {
                        // The Integer tag is widened to float, so a size saved from this dialog is
                        // always a whole number.
                        AppPreferences.putFloat(key, (Integer) label.getTag());
                    } else {
                        // The margin is saved as int pixels, the same unit getSubtitleMargin
                        // reads.
                        AppPreferences.putInt(key, (Integer) label.getTag());
                    }
                    // Uses the position captured when the dialog opened, so that row's value text
                    // is recomputed.
                    notifyItemChanged(position);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Linear seek bar: the value is min + progress, kept as an Integer in the label's tag. With a
     * context the label shows it as dp (the value itself is in pixels).
     */
    private class RangeListener implements SeekBar.OnSeekBarChangeListener {
        final TextView label;
        final int min;
        /**
         * When null, the label shows the plain number; when set, the number is converted to dp for
         * display.
         */
        final Context dpContext;

        RangeListener(TextView label, int min, Context dpContext) {
            this.label = label;
            this.min = min;
            this.dpContext = dpContext;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: with min 10, progress 5 gives a value of 15, and progress 0 always gives
            // the minimum itself.
            int value = min + progress;
            label.setText(dpContext != null ? formatDp(dpContext, value) : String.valueOf(value));
            // The value is stored as a boxed Integer, which the OK handler casts back for size and
            // margin rows.
            label.setTag(value);
        }

        /**
         * Nothing is saved while the user drags; the tag is read only when OK is pressed.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
