/*
 * Chain the setters before the fragment is shown, because onCreateView reads initialAlpha only
 * once, when it builds the bar. The listener then gets each value the user drags to, from 0 to
 * 255.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.videoeffect.slideshow.videomaker.love.R;

/**
 * Opacity menu of a picture sticker: a bar from 0 (clear) to 255 (opaque) that starts at the
 * sticker's opacity and reports each move of the user's.
 */
public class EffectMenuFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Opaque unless setInitialAlpha is called.
     */
    private int initialAlpha = 255;
    private EffectMenuListener listener;

    public interface EffectMenuListener {
        void onAlphaChanged(int alpha);
    }

    public EffectMenuFragment setInitialAlpha(int alpha) {
        this.initialAlpha = alpha;
        return this;
    }

    public EffectMenuFragment setListener(EffectMenuListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect_menu, container, false);
        SeekBar seekBar = view.findViewById(R.id.effect_alpha_seekbar);
        // A maximum of 255 makes the progress equal to the alpha value, with no scaling.
        seekBar.setMax(255);
        seekBar.setProgress(initialAlpha);
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check drops the callback that setProgress raises in onCreateView, so the
        // starting opacity is not reported back as a change.
        if (fromUser && listener != null) {
            listener.onAlphaChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
