package video.videoplayer.hdplayer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;


import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.adapter.holder.AdViewHolder;
import video.videoplayer.hdplayer.model.FxNativeAd;

/**
 * Asks before leaving the app, with the exit native ad when one is at hand. Exit finishes the
 * activity; cancel only dismisses the dialog.
 */
public class ExitDialogFragment extends DialogFragment {
    /**
     * Used both to show the dialog and to find one already showing.
     */
    private static final String TAG = "exit";

    /**
     * Not kept across a re-creation: a re-created dialog shows no ad.
     */
    private FxNativeAd nativeAd;

    public void show(FragmentActivity activity, FxNativeAd ad) {
        // A second back press while the dialog is up does not stack another one.
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) != null) {
            if (ad != null) {
                // An ad that is not shown is released here, since it would otherwise never be
                // destroyed.
                ad.destroyAd();
            }
            return;
        }
        // Set before show, because onCreateView reads it.
        nativeAd = ad;
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exit, container, false);

        view.findViewById(R.id.btnExit).setOnClickListener((v) -> {
            // Allows state loss because the click can come after the activity saved its state.
            // finish is guarded since the dialog may already be detached.
            dismissAllowingStateLoss();
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new DialogDismissListener(this));

        showAd(view);
        return view;
    }

    /**
     * Fills the ad card from whichever network the ad came from; without an ad the card stays
     * hidden.
     */
    private void showAd(View view) {
        NativeAdLayout adContainer = view.findViewById(R.id.native_ad_container);
        // Also the case after a re-creation.
        if (nativeAd == null) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        UnifiedNativeAdView groupAdmob = view.findViewById(R.id.groupAdmob);
        LinearLayout groupChoices = view.findViewById(R.id.groupChoices);
        ImageView mediaViewAdmob = view.findViewById(R.id.mediaViewAdmob);
        MediaView mediaViewFb = view.findViewById(R.id.mediaViewFb);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        Button btnAction = view.findViewById(R.id.btnAction);

        // Any type other than ADMOB is shown as a Facebook ad.
        if (nativeAd.getAdType() == FxNativeAd.AdType.ADMOB) {
            UnifiedNativeAd ad = nativeAd.getAdmobNativeAd();
            mediaViewFb.setVisibility(View.GONE);
            mediaViewAdmob.setVisibility(View.VISIBLE);
            AdViewHolder.showAdmobAd(ad, groupAdmob, mediaViewAdmob, tvTitle, btnAction);
        } else {
            NativeAd ad = nativeAd.getFbNativeAd();
            mediaViewAdmob.setVisibility(View.GONE);
            mediaViewFb.setVisibility(View.VISIBLE);
            AdViewHolder.showFacebookAd(ad, adContainer, adContainer, groupChoices, mediaViewFb, tvTitle, btnAction);
        }

        // Made visible only once it is filled.
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The ad was taken from the pool for this dialog only, so it is released with it.
        if (nativeAd != null) {
            nativeAd.destroyAd();
            // Cleared so the ad is destroyed once only.
            nativeAd = null;
        }
        super.onDestroy();
    }
}
