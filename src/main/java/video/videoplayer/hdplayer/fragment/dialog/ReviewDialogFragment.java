/*
 * Runs the rating prompt as a dialog whose pages are child fragments placed in its group_content
 * container. The main page is put in place on first creation, and a dislike swaps in the detail
 * page through the same child manager. The dialog and each page bind their views with ButterKnife
 * in onCreateView and unbind them in onDestroyView. Pages close the dialog through dismissHost,
 * and each successful show adds one to the per-version prompt count in AppPreferences.
 */
package video.videoplayer.hdplayer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;

/**
 * Asks for a rating. The main page asks whether the user likes the app: like stores the answer for
 * good and opens the store page; dislike stores the running version, so the prompt skips it, and
 * turns to the detail page, which asks what falls short. Close dismisses at any point.
 */
public class ReviewDialogFragment extends DialogFragment {
    /**
     * The same tag is used to add the dialog and to find one that is already showing.
     */
    private static final String TAG = "review";

    private Unbinder unbinder;

    /**
     * Each showing counts toward the prompts of this version.
     */
    public void show(FragmentActivity activity) {
        // If a dialog is already added under TAG, this call neither counts nor shows a second one.
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        // The count goes up only on this path, so a blocked duplicate show is never counted.
        AppPreferences.incrementVersionCount(AppPreferences.showReviewCountKey);
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_review, container, false);
        // Paired with the unbind in onDestroyView; each created view gets exactly one binding.
        unbinder = ButterKnife.bind(this, view);

        // A re-created dialog keeps the page its child manager restored.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.group_content, new ReviewMainFragment()).commit();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after unbinding keeps a later call from reaching the binding's
        // already-cleared exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * Only the close view acts; any other id is ignored. dismissAllowingStateLoss also works after
     * the activity has saved its state, where plain dismiss would throw.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Dismisses the dialog that holds the given page.
     */
    static void dismissHost(Fragment page) {
        // A page that is not inside a DialogFragment has no dialog parent, so nothing is
        // dismissed.
        if (page.getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) page.getParentFragment()).dismissAllowingStateLoss();
        }
    }

    /**
     * First page of the prompt; its like and dislike views reach onClick through the binding set
     * up in onCreateView.
     */
    public static class ReviewMainFragment extends Fragment {
        private Unbinder unbinder;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_review_main, container, false);
            unbinder = ButterKnife.bind(this, view);
            return view;
        }

        @Override
        public void onDestroyView() {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            super.onDestroyView();
        }

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_like:
                    // A like ends the prompts for good.
                    AppPreferences.putBoolean(AppPreferences.reviewLikeKey, true);
                    // The store page is opened before the dialog closes, so the answer is already
                    // stored when the user leaves.
                    MyApplication.getInstance().openStorePage();
                    dismissHost(this);
                    break;
                case R.id.btn_dislike:
                    // A dislike ends the prompts for this version only.
                    AppPreferences.putString(AppPreferences.reviewDislikeKey, MyApplication.getInstance().getVersionName());
                    // This page's manager is the dialog's child manager, so the detail page takes
                    // this page's place inside the dialog; the manager is null once the page is
                    // detached. commitAllowingStateLoss does not throw after state is saved, but
                    // the switch may then be lost.
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().replace(R.id.group_content, new ReviewDetailFragment()).commitAllowingStateLoss();
                    }
                    break;
            }
        }
    }

    /**
     * Second page of the prompt, shown only after a dislike on the main page.
     */
    public static class ReviewDetailFragment extends Fragment {
        /**
         * Set by the binding in onCreateView and null again after onDestroyView; they are
         * package-private so the binding can assign them.
         */
        CheckBox cbList;
        CheckBox cbNetwork;
        CheckBox cbPlay;
        CheckBox cbUi;

        private Unbinder unbinder;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_review_detail, container, false);
            unbinder = ButterKnife.bind(this, view);
            return view;
        }

        @Override
        public void onDestroyView() {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            super.onDestroyView();
        }

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    // The checked reasons go out as one event, for example "list,ui".
                    StringBuilder reasons = new StringBuilder();
                    appendReason(reasons, cbList, "list");
                    appendReason(reasons, cbNetwork, "network");
                    appendReason(reasons, cbPlay, "play");
                    appendReason(reasons, cbUi, "ui");
                    // With no box checked, the event still goes out, with an empty label.
                    MyApplication.getInstance().logEvent("review", "dislike", reasons.toString());
                    MyApplication.getInstance().showToast(getString(R.string.review_send_msg));
                    dismissHost(this);
                    break;
                case R.id.btn_forum:
                    // Opening the forum also closes the prompt; no reasons are logged on this
                    // path.
                    MyApplication.getInstance().openInBrowser(getString(R.string.review_forum_url));
                    dismissHost(this);
                    break;
            }
        }

        /**
         * Appends the reason only when its box is checked, with a comma before every entry but the
         * first. For example, with only network and ui checked, the calls give "", then "network",
         * then "network", then "network,ui".
         */
        private static void appendReason(StringBuilder reasons, CheckBox checkBox, String reason) {
            if (checkBox.isChecked()) {
                if (reasons.length() > 0) {
                    reasons.append(',');
                }
                reasons.append(reason);
            }
        }
    }
}
