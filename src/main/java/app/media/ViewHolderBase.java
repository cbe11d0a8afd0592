package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that can be picked. Select mode is on while the row is selectable and activated (a
 * multi-select list activates its rows); a tap then toggles the row's selection, and otherwise
 * opens the item through the row's click listener, which the adapter sets.
 */
public class ViewHolderBase extends RecyclerView.ViewHolder {

    public ViewHolderBase(View itemView) {
        super(itemView);
    }

    public boolean isSelectMode() {
        // The selection is kept in the view's own selected and activated states, so a rebound row
        // keeps them until they are set again.
        return isSelectable() && itemView.isActivated();
    }

    public boolean isSelectable() {
        // A subclass returning false never enters select mode.
        return true;
    }

    public void toggleSelection() {
        setSelected(!itemView.isSelected());
    }

    public void setSelected(boolean selected) {
        itemView.setSelected(selected);
    }

    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    public void openItem() {
        // Runs whatever click listener the adapter set on the row. It does nothing if none was
        // set.
        itemView.performClick();
    }
}
