/*
 * Lists the audio tracks of the playing file as radio buttons and switches the player to the one
 * the user picks. Track languages are read on an io thread, and showTracks builds the buttons on
 * the main thread. The subscription is dropped with the view so that no result arrives later. The
 * last pick and its file path are held in static fields, so they are shared by every instance and
 * a reopened panel for the same file checks that track again.
 */
package video.videoplayer.hdplayer.fragment.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.renlera.medialibrary.FFAudioCodec;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.VideoMetadata;

/**
 * Quick settings of the audio: the audio tracks of the playing video; choosing one switches the
 * playing audio to it.
 */
public class AudioSettingFragment extends Fragment {
    /** The track chosen here last, for the video at selectedPath. */
    private static String selectedPath = null;
    /**
     * Only meaningful while selectedPath matches the playing file; otherwise the first track is
     * checked.
     */
    private static int selectedIndex = 0;

    private RadioGroup rgTrack;
    private TextView tvNoTrack;
    /**
     * Pending track read; it is null before the read starts and after the view is destroyed.
     */
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_audio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rgTrack = view.findViewById(R.id.rg_quick_audio_track);
        this.tvNoTrack = view.findViewById(R.id.tv_quick_no_audio_track);

        PlayerController player = getPlayer();
        final VideoMetadata metadata = player != null ? player.getMetadata() : null;
        // Without a player, metadata or path there is nothing to read, so the empty list goes
        // straight to showTracks and the no-track text appears.
        if (metadata == null || metadata.realmGet$_fullPath() == null) {
            showTracks(new ArrayList<>());
            return;
        }
        // The tracks are read from the file off the main thread.
        this.subscription = Single.fromCallable(() -> readTracks(metadata.realmGet$_fullPath()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTracks, Logger::logException);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops a late result from building buttons for a view that is gone.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
        super.onDestroyView();
    }

    /**
     * The language tag of each audio track of the file, in track order.
     */
    static List<String> readTracks(String path) {
        // Returns the tracks read so far if the codec fails partway, and an empty list if it fails
        // at once. The finally block destroys the codec on both paths.
        List<String> tracks = new ArrayList<>();
        FFAudioCodec codec = null;
        try {
            codec = new FFAudioCodec(path);
            int count = codec.getAudioStreamIndexCount();
            for (int i = 0; i < count; i++) {
                String language = codec.languageTagOfAudioTrack(i);
                // A track without a language tag is listed as "und", so the list keeps one entry
                // per track index.
                tracks.add(language != null ? language : "und");
            }
        } catch (Throwable t) {
            Logger.logException(t);
        } finally {
            if (codec != null) {
                codec.destroy();
            }
        }
        return tracks;
    }

    private PlayerController getPlayer() {
        if (getActivity() instanceof PlayerActivity) {
            return ((PlayerActivity) getActivity()).getPlayer();
        }
        return null;
    }

    private void showTracks(List<String> tracks) {
        // Guards a result that arrives after the view has been torn down.
        if (getView() == null) {
            return;
        }
        // The listener is removed before the rebuild so that clearing and checking buttons here
        // never calls selectTrack.
        this.rgTrack.setOnCheckedChangeListener(null);
        this.rgTrack.removeAllViews();
        // The no-track text also shows when there is exactly one track, alongside that one button.
        this.tvNoTrack.setVisibility(tracks.size() > 1 ? View.GONE : View.VISIBLE);
        PlayerController player = getPlayer();
        String path = player != null && player.getMetadata() != null ? player.getMetadata().realmGet$_fullPath() : null;
        // For example, if track 2 was picked earlier for this same path, the third button is
        // checked; for another file the first is. An index past the end checks no button.
        int current = path != null && path.equals(selectedPath) ? selectedIndex : 0;
        for (int i = 0; i < tracks.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            // The tag holds the track index, so the listener does not depend on the generated view
            // ids.
            button.setTag(i);
            // Track indices start at 0 but the labels start at 1, so index 0 shows as track 1.
            button.setText(getString(R.string.quick_audio_track_item, i + 1, tracks.get(i)));
            button.setTextColor(getResources().getColor(R.color.quick_setting_text));
            this.rgTrack.addView(button);
            if (i == current) {
                button.setChecked(true);
            }
        }
        this.rgTrack.setOnCheckedChangeListener((group, checkedId) -> {
            View button = group.findViewById(checkedId);
            if (button != null && button.getTag() instanceof Integer) {
                selectTrack((Integer) button.getTag());
            }
        });
    }

    /**
     * The pick is remembered only when a player exists to apply it.
     */
    void selectTrack(int index) {
        PlayerController player = getPlayer();
        if (player != null) {
            player.setAudioTrack(index);
            selectedPath = player.getMetadata() != null ? player.getMetadata().realmGet$_fullPath() : null;
            selectedIndex = index;
        }
    }
}
