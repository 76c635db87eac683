/*
 * Vertical panel of three setting tabs, video, audio and subtitle, that swaps a matching settings
 * fragment into the container with id fragment. setUp inflates the layout, binds the tabs, titles
 * them and selects video; clicks map a tab id to its list index, and selectTab marks only that tab
 * selected and replaces the fragment.
 */
package video.videoplayer.hdplayer.view;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.fragment.setting.AudioSettingFragment;
import video.videoplayer.hdplayer.fragment.setting.SubtitleSettingFragment;
import video.videoplayer.hdplayer.fragment.setting.VideoSettingFragment;

public class QuickSettingView extends LinearLayout {
    /**
     * Order here is the index selectTab uses: 0 video, 1 audio, 2 subtitle.
     */
    private List<QuickSettingTabView> tabs = new ArrayList();
    @BindView(R.id.tab_audio)
    QuickSettingTabView vTabAudio;
    @BindView(R.id.tab_substitle)
    QuickSettingTabView vTabSubstitle;
    @BindView(R.id.tab_video)
    QuickSettingTabView vTabVideo;

    public QuickSettingView(Context context) {
        super(context);
        setUp();
    }

    public QuickSettingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUp();
    }

    public QuickSettingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setOrientation(VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.layout_quick_setting, this);
        // Binding must follow inflation, since the tab ids exist only once the layout is added to
        // this view.
        ButterKnife.bind(this);
        this.vTabVideo.setTitle(R.string.video);
        this.vTabAudio.setTitle(R.string.audio);
        this.vTabSubstitle.setTitle(R.string.substitle);
        this.tabs.add(this.vTabVideo);
        this.tabs.add(this.vTabAudio);
        this.tabs.add(this.vTabSubstitle);
        // Runs from the constructor, so the first fragment transaction is committed while the view
        // is being created.
        selectTab(0);
        // A clickable panel consumes touches so they do not fall through to views behind it.
        setClickable(true);
    }

    @OnClick({R.id.tab_video, R.id.tab_audio, R.id.tab_substitle})
    public void onTabClick(View view) {
        if (view.getId() == R.id.tab_video) {
            selectTab(0);
        } else if (view.getId() == R.id.tab_audio) {
            selectTab(1);
        } else if (view.getId() == R.id.tab_substitle) {
            selectTab(2);
        }
    }

    private void selectTab(int i) {
        Fragment fragment;
        for (QuickSettingTabView quickSettingTabView : this.tabs) {
            quickSettingTabView.setSelected(false);
        }
        this.tabs.get(i).setSelected(true);
        if (i == 0) {
            fragment = new VideoSettingFragment();
        } else if (i == 1) {
            fragment = new AudioSettingFragment();
        } else {
            fragment = new SubtitleSettingFragment();
        }
        // The context must be an AppCompatActivity or this cast throws; each call, even for the
        // tab already shown, creates a new fragment instance.
        FragmentTransaction beginTransaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());
        beginTransaction.commit();
    }
}
