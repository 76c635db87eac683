package video.videoplayer.hdplayer.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import video.videoplayer.hdplayer.adapter.PlayerMovListAdapter;
import video.videoplayer.hdplayer.model.VideoMetadata;

/**
 * Shuffles the adapter's {@link VideoMetadata} list and moves a specified {@link VideoMetadata} to the front.
 */
public class PlaylistShuffler {

    /**
     * A copy of the adapter's items taken at construction; applyToAdapter() restores this original
     * order.
     */
    private List<VideoMetadata> items = new ArrayList<>();
    private Random random;
    private PlayerMovListAdapter adapter;

    public PlaylistShuffler(PlayerMovListAdapter adapter) {
        this.items.addAll(adapter.getItems());
        this.adapter = adapter;
        this.random = new Random(System.currentTimeMillis());
    }

    /**
     * Moves random pairs of adapter items n times, then puts itemToFirst at index 0 when present.
     */
    public void shuffleAround(VideoMetadata itemToFirst) {

        // Randomize order of all items
        int n = this.adapter.getItems().size();

        if (n < 2) {
            // Nothing to do here..
        } else if (n == 2) {
            // With two items the shuffle is a fixed swap, so the result is not random.
            this.adapter.moveItem(0, 1);
        } else {
            for (int i = 0; i < n; i++) {
                // Needs at least three items, since randomIndexExcluding() keeps retrying until it
                // draws an index other than toPosition.
                int toPosition = this.random.nextInt(n);
                int fromPosition = randomIndexExcluding(toPosition);
                this.adapter.moveItem(toPosition, fromPosition);
            }
        }

        // Ensure the chosen item is first.
        if (n > 1) {
            // Found by equals(); when the item is missing the shuffled order is kept unchanged.
            int itemIndex = this.adapter.getItems().indexOf(itemToFirst);

            if (itemIndex >= 0)
                this.adapter.moveItem(itemIndex, 0);
        }
    }

    public void applyToAdapter() {
        this.adapter.setItems(this.items);
    }

    private int randomIndexExcluding(int excludeIndex) {
        // Select a new random index that is different than the excluded index.
        int index = this.random.nextInt(this.adapter.getItems().size());
        if (excludeIndex == index) {
            // Retries by recursion; with one item it would never end, so callers pass lists of two
            // or more.
            return randomIndexExcluding(excludeIndex);
        }
        return index;
    }
}
