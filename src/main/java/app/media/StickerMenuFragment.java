/*
 * Forwards each of the seven buttons to one StickerMenuListener method: four moves, two turns, and
 * the opacity button. The opacity button passes the sticker given to newInstance on to
 * showEffectMenu. The fragment changes no sticker itself. The listener is set after creation
 * through setListener, and until then every click is ignored.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.videoeffect.slideshow.videomaker.love.R;
import com.xiaopo.flying.sticker.Sticker;

/**
 * Bottom menu of a selected picture sticker: step it up, down, left or right, turn it either way,
 * or open its opacity menu.
 */
public class StickerMenuFragment extends Fragment implements View.OnClickListener {
    private StickerMenuListener listener;
    private Sticker sticker;

    public interface StickerMenuListener {
        void moveStickerUp();

        void moveStickerDown();

        void moveStickerLeft();

        void moveStickerRight();

        void rotateStickerClockwise();

        void rotateStickerCounterClockwise();

        void showEffectMenu(Sticker sticker);
    }

    /**
     * The sticker is the one whose opacity menu the opacity button opens.
     */
    public static StickerMenuFragment newInstance(Bundle args, int containerId, Sticker sticker) {
        StickerMenuFragment fragment = new StickerMenuFragment();
        // The sticker is held in a field, not in the Bundle, so it does not survive the system
        // recreating the fragment.
        fragment.sticker = sticker;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the call can be chained straight after newInstance.
     */
    public StickerMenuFragment setListener(StickerMenuListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_menu, container, false);
        // Every id here must exist in fragment_sticker_menu; otherwise findViewById returns null
        // and the next line throws.
        int[] buttons = {R.id.btn_sticker_up, R.id.btn_sticker_down, R.id.btn_sticker_left, R.id.btn_sticker_right,
                R.id.btn_sticker_rotate_cw, R.id.btn_sticker_rotate_ccw, R.id.btn_sticker_opacity};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setListener has run are dropped here.
        if (listener == null) {
            return;
        }
        // An id that matches none of the branches below falls through and does nothing.
        int id = v.getId();
        if (id == R.id.btn_sticker_up) {
            listener.moveStickerUp();
        } else if (id == R.id.btn_sticker_down) {
            listener.moveStickerDown();
        } else if (id == R.id.btn_sticker_left) {
            listener.moveStickerLeft();
        } else if (id == R.id.btn_sticker_right) {
            listener.moveStickerRight();
        } else if (id == R.id.btn_sticker_rotate_cw) {
            listener.rotateStickerClockwise();
        } else if (id == R.id.btn_sticker_rotate_ccw) {
            listener.rotateStickerCounterClockwise();
        } else if (id == R.id.btn_sticker_opacity) {
            // Passes the sticker stored by newInstance, which may be null if the fragment was
            // recreated.
            listener.showEffectMenu(sticker);
        }
    }
}
