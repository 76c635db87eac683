package video.videoplayer.hdplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.adapter.setting.SettingAdapter;
import video.videoplayer.hdplayer.contract.ControlPanel;
import video.videoplayer.hdplayer.contract.LoadingIndicator;
import video.videoplayer.hdplayer.fragment.child.SettingDetailFragment;

/**
 * The Settings tab: the list of setting groups. A group opens as a SettingDetailFragment in this
 * fragment's child fragment manager, on its back stack, where HomeActivity finds and pops it.
 */
public class SettingFragment extends Fragment implements ControlPanel {
    private RecyclerView rvList;
    /** A setting asked for before the view existed, opened in onViewCreated. */
    private String pendingSetting;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvList = view.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setAdapter(new SettingAdapter(getResources().getStringArray(R.array.setting_groups),
                (v, tag, item) -> openGroup(item)));

        // Cleared before navigating, so each name is used only once.
        if (pendingSetting != null) {
            String name = pendingSetting;
            pendingSetting = null;
            navigateToSetting(name);
        }
    }

    /**
     * Opens the group named, or the group that holds the setting whose key is named (for instance
     * getString(R.string.setting_codec_select)). An open group is closed first.
     */
    public void navigateToSetting(String name) {
        if (!isAdded() || getView() == null) {
            // Only the last name asked for before the view exists is kept.
            pendingSetting = name;
            return;
        }

        String group = null;
        for (String title : getResources().getStringArray(R.array.setting_groups)) {
            // Matched case-insensitively, and the last matching title wins.
            if (title.equalsIgnoreCase(name)) {
                group = title;
            }
        }
        if (group == null) {
            // A name that is not a group title is looked up as a setting key.
            group = SettingDetailFragment.findGroup(getActivity(), name);
        }
        if (group == null) {
            // An unknown name leaves any open group as it is.
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        while (fm.getBackStackEntryCount() > 0) {
            // Popped at once so that openGroup below sees an empty back stack. A pending pop would
            // make it return without opening anything.
            fm.popBackStackImmediate();
        }
        openGroup(group);
    }

    private void openGroup(String group) {
        FragmentManager fm = getChildFragmentManager();
        // A second tap that lands before the first group covers the list opens nothing more.
        if (fm.getBackStackEntryCount() > 0) {
            return;
        }
        fm.beginTransaction()
                .add(R.id.container, SettingDetailFragment.newInstance(group), group)
                .addToBackStack(group)
                .commit();
        // Run now, so the back stack count guards against the next tap and the action bar reads
        // the new group.
        fm.executePendingTransactions();

        // The toolbar takes the group's title and the up arrow.
        if (getActivity() instanceof LoadingIndicator) {
            ((LoadingIndicator) getActivity()).updateActionBar();
        }
    }

    // ---- ControlPanel: the group list has no selection; a refresh reaches the open group.

    @Override
    public String getTitle() {
        return getString(R.string.tab_setting);
    }

    @Override
    public boolean showsUpArrow() {
        return false;
    }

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
     * The tab became visible: the open group reads its values again.
     */
    @Override
    public void onPageShown() {
        if (!isAdded()) {
            return;
        }
        // Only children that implement ControlPanel are told.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof ControlPanel) {
                ((ControlPanel) child).onPageShown();
            }
        }
    }

    @Override
    public void refreshAds() {
    }

    @Override
    public void deleteSelection() {
    }
}
