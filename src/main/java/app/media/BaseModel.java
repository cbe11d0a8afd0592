package app.media;

import android.content.Context;
import android.view.MotionEvent;

import com.me.hoavt.photo.pip.PIPView;

/**
 * Base of the models shown on a PIPView: holds the view, its context, and the model's index
 * among the view's models, which listeners are told.
 */
public abstract class BaseModel {
    protected Context context;
    protected PIPView view;
    protected int index;

    protected BaseModel(PIPView view) {
        this.view = view;
        // The context is kept after release, which clears only the view.
        this.context = view.getContext();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Handles a touch on the view; returns whether the model took it. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** Frees what the model holds. */
    public void release() {
        // Subclasses that override this should call it. Code that uses view must not run after it.
        view = null;
    }
}
