/*
 * Gives navigation fragments two helpers that swap a fragment into a container with fade
 * animations and push the swap onto the back stack. A flag kept by onResume and onStop decides
 * whether the helpers use a normal commit or one that allows state loss.
 */
package com.media.soltara.slideshow.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.videoeffect.slideshow.videomaker.love.R;

public abstract class BaseNavigationFragment extends BackAwareFragment {

    /**
     * True from onStop until the next onResume; both helpers read it to choose the commit kind.
     */
    private boolean isStopped = false;

    public void replaceFragment(int container, Fragment fragment) {
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(container, fragment)
                .addToBackStack(null);
        // Once stopped, the state is already saved, so a plain commit would fail
        if (isStopped) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * Same steps as replaceFragment, with the container fixed to the main layout.
     */
    public void replaceMainFragment(Fragment fragment) {
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_layout, fragment)
                .addToBackStack(null);
        if (isStopped) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

}
