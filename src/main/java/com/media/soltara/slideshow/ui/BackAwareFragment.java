/*
 * Abstract base for fragments that a host activity can ask to handle Back: both handleBackPress
 * and popFragment pop the activity's fragment back stack, and onViewCreated passes the new view to
 * the subclass's setupViews.
 */
package com.media.soltara.slideshow.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BackAwareFragment extends Fragment {

    protected void handleBackPress() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    public void popFragment(boolean isAnimation){
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    protected abstract void setupViews(View view);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupViews(view);
    }
}
