package app.media;

/**
 * Receives the drag moves of an ItemMoveCallback.
 */
public interface ItemMoveListener {
    /**
     * Both positions index the same list: the item's place before and after the move.
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
