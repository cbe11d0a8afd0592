package com.media.soltara.slideshow.ui.editimage.text;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of text and sticker items over the photo. Items are drawn in list order, so later
 * items cover earlier ones. One item at a time is the current one: it alone is enabled, which
 * shows its handles and lets it take gestures. A touch goes first to the current item; if it
 * lands outside, the topmost item under the finger becomes current and takes the gesture.
 */
public class CollageView extends View {
    private final List<BaseCollageItem> items = new ArrayList<>();
    private BaseCollageItem currentItem;
    private BaseCollageItem touchedItem;
    private final int[] oldSize = new int[2];
    private TextWatcher textWatcher;

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list itself, not a copy: an item deletes itself by removing itself from it.
     */
    public List<BaseCollageItem> getListItem() {
        return items;
    }

    public BaseCollageItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Adds the item on top of the others, places it for a view of viewHeight and makes it the
     * current item.
     */
    public void addItem(BaseCollageItem item, int viewHeight) {
        items.add(item);
        // Items of other types are added without being placed.
        if (item instanceof TextStickerView) {
            ((TextStickerView) item).centerImage(viewHeight);
        } else if (item instanceof StickerImageView) {
            ((StickerImageView) item).centerImage(viewHeight);
        }
        select(item);
    }

    /**
     * {width, height} of the view before its last change of size.
     */
    public int[] getOldSize() {
        return oldSize;
    }

    /**
     * The text watcher of the text item last made.
     */
    public void setListener(TextWatcher watcher) {
        this.textWatcher = watcher;
    }

    /**
     * An item's edit panel closed: no item is current any more, all handles hide.
     */
    public void onEditFinished() {
        select(null);
    }

    private void select(BaseCollageItem item) {
        for (BaseCollageItem other : items) {
            // Exactly one item ends up enabled, or none when item is null.
            other.setEnabled(other == item);
        }
        currentItem = item;
        invalidate();
    }

    private BaseCollageItem itemAt(MotionEvent event) {
        // Searched from the end because later items are drawn on top, so the topmost hit wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).containsPoint(event)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size it is given and asks for none: the photo below decides it.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout both old values are 0.
        oldSize[0] = oldw;
        oldSize[1] = oldh;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseCollageItem item : items) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedItem = null;
            // The current item gets the first chance even where another item lies above it.
            if (currentItem != null && currentItem.onTouchEvent(event)) {
                touchedItem = currentItem;
            } else {
                BaseCollageItem hit = itemAt(event);
                // A touch on empty space selects null, which unselects every item.
                select(hit);
                if (hit != null && hit.onTouchEvent(event)) {
                    touchedItem = hit;
                }
            }
        } else if (touchedItem != null) {
            touchedItem.onTouchEvent(event);
        }
        if (currentItem != null && !items.contains(currentItem)) {
            // The current item deleted itself.
            currentItem = null;
        }
        invalidate();
        // Always true, so the view keeps getting the gesture even when no item took the down.
        return true;
    }
}
