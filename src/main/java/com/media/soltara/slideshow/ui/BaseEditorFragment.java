/*
 * Adds empty view setup and back handling to the back-aware base, plus a callback interface for
 * confirm, cancel, dismiss and position selection and a listener field that starts null.
 */
package com.media.soltara.slideshow.ui;

import android.view.View;

public class BaseEditorFragment extends BackAwareFragment {

    public interface EditorCallback {
        void onConfirm();
        void onCancel();
        void onDismiss();
        void onSelect(int position);
    }

    @Override
    protected void setupViews(View view) {

    }

    protected EditorCallback listener = null;
    @Override
    public void handleBackPress() {

    }
}
