/*
 * Connects ItemTouchHelper gestures on a RecyclerView to an ItemMoveListener, reporting moves and
 * dismissals by adapter position. A long press starts a drag in any direction, and drops between
 * holders of different view types are refused. Holders are told when a gesture picks them up and
 * when it ends, and clearView restores full opacity. Each holder passed to onSelectedChanged with
 * a non-idle state, and each holder passed to clearView, must be a DraggableViewHolder, because
 * both methods cast it without a check.
 */
package app.media;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener listener;
    public static final float FULL_ALPHA = 1f;

    public ItemMoveCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Items can only be reordered among holders with equal getItemViewType(). Returning false rejects
        // the drop.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Notify the listener of the move
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the holder now sits at the target position, so
        // the adapter must already reflect the move.
        return true;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final View view = viewHolder.itemView;
            // Example: on a 400px-wide view, dX = -100 gives 1 - 100/400 = 0.75. Because of the
            // abs, both directions fade alike, and alpha reaches 0 at a full width.
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) view.getWidth();
            view.setAlpha(alpha);
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag in all four directions, no swipe flags
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the listener of the dismissal
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper reports the idle state with a null holder, so this check also keeps
        // onItemSelected from being called on null.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            DraggableViewHolder draggableViewHolder = (DraggableViewHolder) viewHolder;
            draggableViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Resets the fade from onChildDraw so a recycled view does not keep a partial alpha.
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        DraggableViewHolder draggableViewHolder = (DraggableViewHolder) viewHolder;
        // This runs after super.clearView, so the holder is notified once ItemTouchHelper has
        // reset its own drag translation.
        draggableViewHolder.onItemClear();
    }
}
