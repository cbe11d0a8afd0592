package app.media;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the photo editor's screens: keeps the host activity and context from attach, and calls
 * the screen's hooks when its view is created (initViews, then setupContent) and torn down
 * (onReset when the view goes, onRelease when the fragment goes).
 */
public abstract class BaseEditFragment extends Fragment {
    protected Activity activity;
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity is set by the time onAttach runs, so requireActivity does not throw
        // here.
        this.activity = requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first, so setupContent can use the views it found.
        initViews();
        setupContent();
    }

    @Override
    public void onDestroyView() {
        // Called before super, so the hook still sees the view.
        onReset();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        onRelease();
        super.onDestroy();
    }

    protected void initViews() {
    }

    protected void setupContent() {
    }

    protected void onReset() {
    }

    protected void onRelease() {
    }

    public View findView(int id) {
        // Works only while the view exists. Outside that, getView() is null and this throws.
        return getView().findViewById(id);
    }
}
