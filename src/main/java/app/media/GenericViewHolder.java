package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GenericViewHolder<C> extends RecyclerView.ViewHolder {

    C item;

    /**
     * Both fields are null until assigned from outside; getItem returns whatever is stored.
     */
    ExpandableAdapter adapter;

    public GenericViewHolder(@androidx.annotation.NonNull View view) {
        super(view);
    }

    /**
     * Returns the GroupPosition this viewHolder is attached to, or -1 if not attached.
     */
    @androidx.annotation.UiThread
    public int getGroupPosition() {
        // This is the flat position across groups and children, which the adapter converts.
        int flattenedPosition = getAdapterPosition();
        // Returns NO_POSITION (-1) when there is no adapter or the position is unknown.
        if (adapter != null && flattenedPosition != RecyclerView.NO_POSITION) {
            return adapter.groupPositionOf(flattenedPosition);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Returns the ChildPosition this viewHolder is attached to, or -1 if not attached.
     */
    @androidx.annotation.UiThread
    public int getChildPosition() {
        int flattenedPosition = getAdapterPosition();
        if (adapter != null && flattenedPosition != RecyclerView.NO_POSITION) {
            return adapter.childPositionOf(flattenedPosition);
        }
        return RecyclerView.NO_POSITION;
    }

    @androidx.annotation.UiThread
    public C getItem() {
        return item;
    }
}
