/*
 * Every constructor inflates the tab layout into this view and binds the title and both dividers
 * through setUp. Selection is kept by the base View, and the setSelected override copies it onto
 * the dividers.
 */
package video.videoplayer.hdplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import video.videoplayer.hdplayer.R;

/**
 * One tab of the quick-settings panel: a title over two dividers that show only while the tab is
 * selected.
 */
public class QuickSettingTabView extends LinearLayout {
    TextView vTitle;
    View vSelectDivider;
    View vSelectDivider2;

    public QuickSettingTabView(Context context) {
        super(context);
        setUp();
    }

    public QuickSettingTabView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUp();
    }

    public QuickSettingTabView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setOrientation(VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.layout_quick_setting_tab, this);
        ButterKnife.bind(this);
        // Clickable so the tab takes clicks itself; setSelected(false) then hides the dividers
        // whatever the layout file sets.
        setClickable(true);
        setSelected(false);
    }

    /**
     * resId is a string resource id.
     */
    public void setTitle(int resId) {
        this.vTitle.setText(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Called by the super constructor before the views are bound.
        if (this.vSelectDivider == null) {
            return;
        }
        // INVISIBLE, not GONE, so the tab keeps its height when its selection changes.
        int visibility = selected ? View.VISIBLE : View.INVISIBLE;
        this.vSelectDivider.setVisibility(visibility);
        this.vSelectDivider2.setVisibility(visibility);
    }
}
