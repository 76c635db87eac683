/*
 * Connects PlayerActivity to its layout. The constructor finds each required view by id and checks
 * its type. It stores the view into an activity field, and for views that react to taps it
 * installs a dedicated click listener holding this binding and the activity. Views that receive a
 * listener are also kept in this class's private fields, which exist only so unbind can detach
 * them. unbind must follow construction at most once: it nulls every activity field it set and
 * then removes every listener.
 */
package video.videoplayer.hdplayer.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.view.DoubleTapSeekView;
import video.videoplayer.hdplayer.view.EditableSubtitleView;

public class PlayerActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity being bound. It is nulled by unbind, and that is how a repeated unbind is
   * detected.
   */
  private PlayerActivity target;

  /**
   * Each view with a click listener is stored here so unbind can detach that listener. Views that
   * are only activity fields need no entry.
   */
  private View viewPlay;

  private View viewFit;

  private View viewOpenList;

  private View viewGroupList;

  private View viewPrev;

  private View viewNext;

  private View viewGroupLockOn;

  private View viewLockOn;

  private View viewAudioTrack;

  private View viewAudioCodecNotify;

  private View viewAudioCodecSetting;

  private View viewSubtitle;

  private View viewRotation;

  private View viewReverse;

  private View viewDecodeMode;

  private View viewPopup;

  private View viewQuickSettingClose;

  private View viewLock;

  /**
   * Lookups start from the window's decor view, so the activity's content view must be set first
   * or the required lookups throw.
   */
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Utils lookup throws IllegalStateException, quoting its description string, when the id is
   * absent or the view's type differs from the requested class. The layout must therefore contain
   * every id used here, and the first missing one in this order is the one reported.
   */
  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    // root is taken as a plain View, so no type is checked for it.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.sbSeek = Utils.findRequiredViewAsType(source, R.id.sb_seek, "field 'sbSeek'", SeekBar.class);
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.sbSeekSimple = Utils.findRequiredViewAsType(source, R.id.sb_seek_simple, "field 'sbSeekSimple'", SeekBar.class);
    target.tvCurrentSimple = Utils.findRequiredViewAsType(source, R.id.tv_current_simple, "field 'tvCurrentSimple'", TextView.class);
    target.tvTotalSimple = Utils.findRequiredViewAsType(source, R.id.tv_total_simple, "field 'tvTotalSimple'", TextView.class);
    target.editableSubtitleView = Utils.findRequiredViewAsType(source, R.id.editable_subtitle, "field 'editableSubtitleView'", EditableSubtitleView.class);
    // This single local is reused for every clickable view, and each one is saved to its own field
    // before the next lookup replaces it.
    View view;
    // A view that is both a field and a click target is looked up once as a plain View. castView
    // then checks its ImageView type for the activity field, and the uncast reference is kept for
    // unbinding. The description names both uses, so a missing id reports everything that needed
    // it.
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay', method 'onClick', and method 'onLongClick'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    viewPlay = view;
    // The play button is the only view given two listeners, a click and a long click, so unbind
    // has to clear both on it.
    view.setOnClickListener(new PlayButtonClickListener(this, target));
    view.setOnLongClickListener(new PlayerLongClickListener(this, target));
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.iv_fit, "field 'ivFit' and method 'onClick'");
    target.ivFit = Utils.castView(view, R.id.iv_fit, "field 'ivFit'", ImageView.class);
    viewFit = view;
    view.setOnClickListener(new FitClickListener(this, target));
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_open_list, "field 'ivOpenList' and method 'onClick'");
    target.ivOpenList = Utils.castView(view, R.id.iv_open_list, "field 'ivOpenList'", ImageView.class);
    viewOpenList = view;
    view.setOnClickListener(new OpenListClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.group_list, "field 'groupList' and method 'onClick'");
    // group_list is a field typed as a RelativeLayout container, and clicks on the container
    // itself go to GroupListClickListener.
    target.groupList = Utils.castView(view, R.id.group_list, "field 'groupList'", RelativeLayout.class);
    viewGroupList = view;
    view.setOnClickListener(new GroupListClickListener(this, target));
    // The containers, seek bars and texts below are bound only as fields, so they are type-checked
    // but receive no listener here.
    target.groupSurface = Utils.findRequiredViewAsType(source, R.id.group_surface, "field 'groupSurface'", RelativeLayout.class);
    target.sbBright = Utils.findRequiredViewAsType(source, R.id.sb_bright, "field 'sbBright'", SeekBar.class);
    target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sb_volume, "field 'sbVolume'", SeekBar.class);
    target.tvCenterValue = Utils.findRequiredViewAsType(source, R.id.tv_center_value, "field 'tvCenterValue'", TextView.class);
    target.groupControllerTop = Utils.findRequiredViewAsType(source, R.id.group_controller_top, "field 'groupControllerTop'", ViewGroup.class);
    target.groupControllerBottom = Utils.findRequiredViewAsType(source, R.id.group_controller_bottom, "field 'groupControllerBottom'", ViewGroup.class);
    target.groupCenterTime = Utils.findRequiredViewAsType(source, R.id.group_center_time, "field 'groupCenterTime'", LinearLayout.class);
    target.tvCenterCurrent = Utils.findRequiredViewAsType(source, R.id.tv_center_current, "field 'tvCenterCurrent'", TextView.class);
    target.tvCenterOffset = Utils.findRequiredViewAsType(source, R.id.tv_center_offset, "field 'tvCenterOffset'", TextView.class);
    target.groupPlayback = Utils.findRequiredViewAsType(source, R.id.group_playback, "field 'groupPlayback'", ViewGroup.class);
    target.groupLoading = Utils.findRequiredViewAsType(source, R.id.group_loading, "field 'groupLoading'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_prev, "field 'ivPrev' and method 'onClick'");
    target.ivPrev = Utils.castView(view, R.id.iv_prev, "field 'ivPrev'", ImageView.class);
    viewPrev = view;
    view.setOnClickListener(new PrevClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'onClick'");
    target.ivNext = Utils.castView(view, R.id.iv_next, "field 'ivNext'", ImageView.class);
    viewNext = view;
    view.setOnClickListener(new NextClickListener(this, target));
    // group_lock_on and iv_lock_on each get their own listener, so both are separate click
    // targets.
    view = Utils.findRequiredView(source, R.id.group_lock_on, "field 'groupLockOn' and method 'onClick'");
    target.groupLockOn = Utils.castView(view, R.id.group_lock_on, "field 'groupLockOn'", ViewGroup.class);
    viewGroupLockOn = view;
    view.setOnClickListener(new LockOnGroupClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_lock_on, "field 'ivLockOn' and method 'onClick'");
    target.ivLockOn = Utils.castView(view, R.id.iv_lock_on, "field 'ivLockOn'", ImageView.class);
    viewLockOn = view;
    view.setOnClickListener(new LockOnClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_audio_track, "field 'ivAudioTrack' and method 'onClick'");
    target.ivAudioTrack = Utils.castView(view, R.id.iv_audio_track, "field 'ivAudioTrack'", ImageView.class);
    viewAudioTrack = view;
    view.setOnClickListener(new AudioTrackClickListener(this, target));
    target.groupSeekbarSimple = Utils.findRequiredViewAsType(source, R.id.group_seekbar_simple, "field 'groupSeekbarSimple'", ViewGroup.class);
    target.tvCenterCodec = Utils.findRequiredViewAsType(source, R.id.tv_center_codec, "field 'tvCenterCodec'", TextView.class);
    target.groupSideAudioCodec = Utils.findRequiredViewAsType(source, R.id.group_side_audio_codec, "field 'groupSideAudioCodec'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_audio_codec_notify, "field 'ivAudioCodecNotify' and method 'onClick'");
    target.ivAudioCodecNotify = Utils.castView(view, R.id.iv_audio_codec_notify, "field 'ivAudioCodecNotify'", ImageView.class);
    viewAudioCodecNotify = view;
    view.setOnClickListener(new AudioCodecNotifyClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_audio_codec_setting, "field 'ivAudioCodecSetting' and method 'onClick'");
    target.ivAudioCodecSetting = Utils.castView(view, R.id.iv_audio_codec_setting, "field 'ivAudioCodecSetting'", ImageView.class);
    viewAudioCodecSetting = view;
    view.setOnClickListener(new AudioCodecSettingClickListener(this, target));
    // The auto switch and the sequence and shuffle check boxes are bound only as fields, and no
    // listener is set on them here.
    target.swAuto = Utils.findRequiredViewAsType(source, R.id.sw_auto, "field 'swAuto'", SwitchCompat.class);
    target.cbSequence = Utils.findRequiredViewAsType(source, R.id.cb_sequence, "field 'cbSequence'", CheckBox.class);
    target.cbShuffle = Utils.findRequiredViewAsType(source, R.id.cb_shuffle, "field 'cbShuffle'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.iv_subtitle, "field 'ivSubtitle' and method 'onClick'");
    target.ivSubtitle = Utils.castView(view, R.id.iv_subtitle, "field 'ivSubtitle'", ImageView.class);
    viewSubtitle = view;
    view.setOnClickListener(new SubtitleClickListener(this, target));
    // The two double-tap views are checked against DoubleTapSeekView, so the layout must declare
    // them with that class or the lookup throws.
    target.doubleTapRW = Utils.findRequiredViewAsType(source, R.id.double_tap_rw, "field 'doubleTapRW'", DoubleTapSeekView.class);
    target.doubleTapFF = Utils.findRequiredViewAsType(source, R.id.double_tap_ff, "field 'doubleTapFF'", DoubleTapSeekView.class);
    target.groupDoubleTap = Utils.findRequiredViewAsType(source, R.id.group_double_tap, "field 'groupDoubleTap'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_rotation, "field 'ivRotation' and method 'onClick'");
    target.ivRotation = Utils.castView(view, R.id.iv_rotation, "field 'ivRotation'", ImageView.class);
    viewRotation = view;
    view.setOnClickListener(new RotationClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_reverse, "field 'ivReverse' and method 'onClick'");
    target.ivReverse = Utils.castView(view, R.id.iv_reverse, "field 'ivReverse'", ImageView.class);
    viewReverse = view;
    view.setOnClickListener(new ReverseClickListener(this, target));
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.tvDebugType = Utils.findRequiredViewAsType(source, R.id.tv_debug_type, "field 'tvDebugType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_decode_mode, "field 'ivDecodeMode' and method 'onClick'");
    target.ivDecodeMode = Utils.castView(view, R.id.iv_decode_mode, "field 'ivDecodeMode'", ImageView.class);
    viewDecodeMode = view;
    view.setOnClickListener(new DecodeModeClickListener(this, target));
    // The last three click targets have no activity field. The binding's own view fields are the
    // only references kept, and only unbind uses them.
    view = Utils.findRequiredView(source, R.id.iv_popup, "method 'onClick'");
    viewPopup = view;
    view.setOnClickListener(new PopupClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.tv_quick_setting_close, "method 'onClick'");
    viewQuickSettingClose = view;
    view.setOnClickListener(new QuickSettingCloseClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_lock, "method 'onClick'");
    viewLock = view;
    view.setOnClickListener(new LockClickListener(this, target));
  }

  /**
   * Reverses the constructor: the activity's view fields are nulled and every listener installed
   * above is removed.
   */
  @Override
  public void unbind() {
    PlayerActivity target = this.target;
    // target is cleared first, so a second call throws here instead of calling methods on view
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled before the listeners are detached, so any activity code
    // that reads these fields after unbind sees null.
    target.root = null;
    target.sbSeek = null;
    target.tvCurrent = null;
    target.tvTotal = null;
    target.sbSeekSimple = null;
    target.tvCurrentSimple = null;
    target.tvTotalSimple = null;
    target.editableSubtitleView = null;
    target.ivPlay = null;
    target.toolbar = null;
    target.ivFit = null;
    target.rvList = null;
    target.ivOpenList = null;
    target.groupList = null;
    target.groupSurface = null;
    target.sbBright = null;
    target.sbVolume = null;
    target.tvCenterValue = null;
    target.groupControllerTop = null;
    target.groupControllerBottom = null;
    target.groupCenterTime = null;
    target.tvCenterCurrent = null;
    target.tvCenterOffset = null;
    target.groupPlayback = null;
    target.groupLoading = null;
    target.ivPrev = null;
    target.ivNext = null;
    target.groupLockOn = null;
    target.ivLockOn = null;
    target.ivAudioTrack = null;
    target.groupSeekbarSimple = null;
    target.tvCenterCodec = null;
    target.groupSideAudioCodec = null;
    target.ivAudioCodecNotify = null;
    target.ivAudioCodecSetting = null;
    target.swAuto = null;
    target.cbSequence = null;
    target.cbShuffle = null;
    target.ivSubtitle = null;
    target.doubleTapRW = null;
    target.doubleTapFF = null;
    target.groupDoubleTap = null;
    target.ivRotation = null;
    target.ivReverse = null;
    target.tvSpeed = null;
    target.tvDebugType = null;
    target.ivDecodeMode = null;

    // Removing the listeners breaks each view's link back to this binding and the activity. The
    // play view needs both its click and its long-click listener cleared.
    viewPlay.setOnClickListener(null);
    viewPlay.setOnLongClickListener(null);
    viewPlay = null;
    viewFit.setOnClickListener(null);
    viewFit = null;
    viewOpenList.setOnClickListener(null);
    viewOpenList = null;
    viewGroupList.setOnClickListener(null);
    viewGroupList = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewGroupLockOn.setOnClickListener(null);
    viewGroupLockOn = null;
    viewLockOn.setOnClickListener(null);
    viewLockOn = null;
    viewAudioTrack.setOnClickListener(null);
    viewAudioTrack = null;
    viewAudioCodecNotify.setOnClickListener(null);
    viewAudioCodecNotify = null;
    viewAudioCodecSetting.setOnClickListener(null);
    viewAudioCodecSetting = null;
    viewSubtitle.setOnClickListener(null);
    viewSubtitle = null;
    viewRotation.setOnClickListener(null);
    viewRotation = null;
    viewReverse.setOnClickListener(null);
    viewReverse = null;
    viewDecodeMode.setOnClickListener(null);
    viewDecodeMode = null;
    // Popup, quick-setting close and lock had no activity field to null above, so clearing their
    // listeners is their only cleanup.
    viewPopup.setOnClickListener(null);
    viewPopup = null;
    viewQuickSettingClose.setOnClickListener(null);
    viewQuickSettingClose = null;
    viewLock.setOnClickListener(null);
    viewLock = null;
  }
}
