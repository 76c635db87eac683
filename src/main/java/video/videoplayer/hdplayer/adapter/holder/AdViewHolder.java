package video.videoplayer.hdplayer.adapter.holder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import video.videoplayer.hdplayer.R;

/**
 * Ad row of the lists (layout_local_list_ad). The row holds a Facebook group and an AdMob group;
 * binding an ad shows the row (hidden while its ad loads) and that ad's group, and hides the
 * other group. A bind with a null ad throws, and callers
 * then hide the row.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.fab_native_ad_layout)
    NativeAdLayout fbNativeAdLayout;
    @BindView(R.id.group_choices)
    LinearLayout groupChoices;
    @BindView(R.id.media)
    MediaView mediaView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_call_action)
    Button btnCallAction;
    @BindView(R.id.group_fb)
    RelativeLayout groupFb;
    @BindView(R.id.group_admob)
    UnifiedNativeAdView groupAdmob;
    @BindView(R.id.admob_media)
    ImageView mediaAdmob;
    @BindView(R.id.btn_admob_call_action)
    Button btnAdmobCallAction;
    @BindView(R.id.tv_admob_title)
    TextView tvAdmobTitle;

    /**
     * The Facebook ad registered on this row, unregistered again when the row is cleared or
     * rebound.
     */
    private NativeAd fbNativeAd;

    public AdViewHolder(View itemView) {
        super(itemView);
        // ButterKnife fills the annotated fields here, and it fails if the ad layout lacks any of
        // these ids.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Unregisters the Facebook ad, detaches the AdMob ad and blanks the texts and images, so a
     * recycled row never shows the previous ad.
     */
    public void clearAd() {
        if (fbNativeAd != null) {
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        // Detaches the AdMob ad, which is not kept in a field.
        groupAdmob.setNativeAd(null);
        // Removes the Facebook choices icon added by showFacebookAd.
        groupChoices.removeAllViews();
        tvTitle.setText(null);
        btnCallAction.setText(null);
        tvAdmobTitle.setText(null);
        btnAdmobCallAction.setText(null);
        // Only the AdMob image is blanked. The Facebook media view is left to the ad that is
        // registered next.
        mediaAdmob.setImageDrawable(null);
    }

    public void bindFacebookAd(NativeAd ad) {
        if (ad == null) {
            throw new IllegalArgumentException("no facebook ad");
        }
        // The previous Facebook ad must be unregistered before this one registers on the same
        // views.
        clearAd();
        itemView.setVisibility(View.VISIBLE);
        // The other network's group is hidden so it cannot show through a recycled row.
        groupAdmob.setVisibility(View.GONE);
        groupFb.setVisibility(View.VISIBLE);

        showFacebookAd(ad, itemView, fbNativeAdLayout, groupChoices, mediaView, tvTitle, btnCallAction);
        // Kept only after registering, so that clearAd can unregister it on the next bind or
        // clear.
        fbNativeAd = ad;
    }

    public void bindAdmobAd(UnifiedNativeAd ad) {
        if (ad == null) {
            throw new IllegalArgumentException("no admob ad");
        }
        clearAd();
        itemView.setVisibility(View.VISIBLE);
        groupFb.setVisibility(View.GONE);
        groupAdmob.setVisibility(View.VISIBLE);
        // The AdMob ad is not stored; clearAd later detaches it through setNativeAd(null).
        showAdmobAd(ad, groupAdmob, mediaAdmob, tvAdmobTitle, btnAdmobCallAction);
    }

    /**
     * Shows a Facebook ad in the given views: its choices icon, the advertiser name as the title
     * (the headline when there is none) and the call to action; the media, title and button take
     * its clicks.
     */
    public static void showFacebookAd(NativeAd ad, View container, NativeAdLayout layout, ViewGroup choices,
                                      MediaView media, TextView title, Button action) {
        // Cleared first so that showing a second ad in the same views does not stack two choices
        // icons.
        choices.removeAllViews();
        choices.addView(new AdOptionsView(container.getContext(), ad, layout));

        if (ad.getAdvertiserName() != null) {
            title.setText(ad.getAdvertiserName());
        } else {
            title.setText(ad.getAdHeadline());
        }
        action.setText(ad.getAdCallToAction());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(media);
        clickableViews.add(title);
        clickableViews.add(action);
        // The whole container is registered, with the media, title and button as the views that
        // take clicks.
        ad.registerViewForInteraction(container, media, clickableViews);
    }

    /**
     * Shows an AdMob ad in its view: the first image (from its drawable when loaded, otherwise
     * from its uri), the headline, and the call to action, hidden when there is none.
     */
    public static void showAdmobAd(UnifiedNativeAd ad, UnifiedNativeAdView group, ImageView image, TextView title,
                                   Button action) {
        // With no images the image view is left as it was. Through bindAdmobAd, clearAd has
        // already emptied it.
        if (ad.getImages() != null && ad.getImages().size() > 0) {
            Drawable drawable = ad.getImages().get(0).getDrawable();
            if (drawable != null) {
                image.setImageDrawable(drawable);
            } else {
                Glide.with(group.getContext()).load(ad.getImages().get(0).getUri()).into(image);
            }
        }

        // The headline and call-to-action views are assigned before setNativeAd, which is called
        // last.
        group.setHeadlineView(title);
        title.setText(ad.getHeadline());

        group.setCallToActionView(action);
        if (ad.getCallToAction() == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            action.setVisibility(View.INVISIBLE);
        } else {
            action.setVisibility(View.VISIBLE);
            action.setText(ad.getCallToAction());
        }

        group.setNativeAd(ad);
    }
}
