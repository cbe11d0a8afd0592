package app.media;

/**
 * A list row that shows when it is being dragged.
 */
public interface DraggableViewHolder {
    /**
     * Called when the row is picked up for dragging.
     */
    void onItemSelected();

    /**
     * Called when the drag ends, to undo what onItemSelected showed.
     */
    void onItemClear();
}
