/*
 * Shows the asset image adapters inside a real RecyclerView of a Robolectric activity and checks
 * three things: images appear for asset paths, a tap reports position and path to the listener and
 * moves the selection mark, and a lone holder hands an image click on to its item view. Each test
 * builds its list through list(), which lays it out at 1000x300 at once so that view holders are
 * bound. Images arrive only after some delay, so the tests poll with waitUntil() before they look
 * at drawables.
 */
package app.media;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The asset image adapters in a list of an activity, as a picker screen would hold them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetAdaptersTest {
    /**
     * Two asset paths, so the list has rows 0 and 1; the first test expects the second path back
     * after tapping row 1.
     */
    private static final List<String> ICONS = Arrays.asList("flares/flares_1/icon.png", "flares/flares_2/icon.png");

    /**
     * Tries up to 100 rounds. Each round sleeps 50 ms of real time for background work, then
     * advances the paused main looper by 100 ms so that posted results run. It returns quietly at
     * the limit, so each caller repeats the check as an assertion.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Makes the list the activity content and measures and lays it out at once, so image() finds
     * bound holders without waiting for a frame.
     */
    private static RecyclerView list(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layOut(list, 1000, 300);
        return list;
    }

    /**
     * EXACTLY specs make the size fixed, and layout at the origin runs a synchronous pass; the
     * first test calls it again after a click so the rows rebind.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Throws NullPointerException if no holder is bound at that position.
     */
    private static ImageView image(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void assetImagesShowAndATapMovesTheSelection() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        RecyclerView list = list(activity, new AssetImageAdapter(activity, ICONS)
                .setListener((position, path) -> picked.add(position + " " + path)));
        waitUntil(() -> image(list, 1, R.id.img_sticker).getDrawable() != null);
        assertTrue(image(list, 1, R.id.img_sticker).getDrawable() != null);
        // Before any tap, row 0 carries the selection mark.
        assertEquals(View.VISIBLE, image(list, 0, R.id.iv_selected).getVisibility());

        // The click goes to the image of row 1; the relayout afterwards rebinds the rows so the
        // mark can move.
        image(list, 1, R.id.img_sticker).performClick();
        layOut(list, 1000, 300);
        assertEquals(Arrays.asList("1 flares/flares_2/icon.png"), picked);
        assertEquals(View.GONE, image(list, 0, R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, image(list, 1, R.id.iv_selected).getVisibility());
    }

    @Test
    public void patternTapReportsItsAssetAndTheHolderOpensItsItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> tapped = new ArrayList<>();
        // The tap below on img_pattern_2 of row 1 is expected to report element 1 of the second
        // list, not of the first.
        RecyclerView list = list(activity, new PatternAdapter(activity, new ArrayList<>(ICONS),
                new ArrayList<>(Arrays.asList("flares/flares_3/icon.png", "flares/flares_4/icon.png"))).setListener(tapped::add));
        waitUntil(() -> image(list, 0, R.id.img_pattern_1).getDrawable() != null);
        assertTrue(image(list, 0, R.id.img_pattern_1).getDrawable() != null);
        image(list, 1, R.id.img_pattern_2).performClick();
        assertEquals(Arrays.asList("flares/flares_4/icon.png"), tapped);

        // Inflates the holder's layout outside any adapter; the throwaway FrameLayout only
        // supplies layout params, since attachToRoot is false.
        AssetImageHolder holder = new AssetImageHolder(LayoutInflater.from(activity)
                .inflate(R.layout.item_asset_image, new FrameLayout(activity), false));
        List<View> opened = new ArrayList<>();
        // The listener records the view it was given, so the final check shows which view the
        // click arrived as.
        holder.itemView.setOnClickListener(opened::add);
        // Gives the image view a 64x64 size before loadAsset runs.
        layOut(holder.itemView, 64, 64);
        holder.loadAsset(ICONS.get(0));
        waitUntil(() -> holder.imageView.getDrawable() != null);
        assertTrue(holder.imageView.getDrawable() != null);
        // A click on the image, not on the item view, must reach the item's listener with the item
        // view as its argument.
        holder.imageView.performClick();
        assertEquals(Arrays.asList(holder.itemView), opened);
    }
}
