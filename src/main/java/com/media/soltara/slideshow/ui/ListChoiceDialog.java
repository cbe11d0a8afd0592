/*
 * Wraps an AppCompat AlertDialog that shows BitrateOption rows in a RecyclerView, with a
 * caller-labelled positive button and a Cancel button. Callers fill the nested Builder, and
 * build() passes every collected value to the private constructor, which wires the view, buttons,
 * animation and listeners before returning, so show() only has to display it. A tapped row goes to
 * the caller's listener first, and the dialog then closes itself only if that row's selected flag
 * is true. Every dismissal, whether by Cancel, the positive button, back or dismiss(), runs the
 * optional DismissCallback.
 */
package com.media.soltara.slideshow.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeffect.slideshow.videomaker.love.R;

import java.util.List;

import app.media.BitrateOption;
import app.media.Logger;
import app.media.OptionAdapter;

public class ListChoiceDialog {
    private androidx.appcompat.app.AlertDialog dialog;

    private ListChoiceDialog(Context context, int titleRes, List<BitrateOption> items,
                             OptionAdapter.OptionClickListener itemListener, String positiveText,
                             DialogInterface.OnClickListener positiveListener,
                             DismissCallback dismissCallback) {
        // Inflated with a null parent because the dialog supplies the container; the layout must
        // contain the rv_items list.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_premium, null);
        dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(view)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The callback is null-checked, so it is optional, and it fires once for each way the
        // dialog can close.
        dialog.setOnDismissListener(dialog -> {
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
            Logger.log("xxxx ondddddddddddddddddddddismisssssssssss");
        });

        // The slide animation is applied only when a window is available.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogSlideAnimation);
        }
        // The caller's listener runs before the selected check, and it is called without a null
        // check, so setItems must supply a listener.
        OptionAdapter adapter = new OptionAdapter(items, position -> {
            itemListener.onOptionClick(position);
            if (items.get(position).selected) dialog.dismiss();
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Fields not set keep their defaults (0 for the title, null otherwise) and are handed to the
     * constructor unchanged; the item list and its listener are used unconditionally there.
     */
    public static class Builder {
        private Context context;
        private int titleRes;
        private List<BitrateOption> items;
        private OptionAdapter.OptionClickListener itemListener;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private DismissCallback dismissCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setItems(List<BitrateOption> items, OptionAdapter.OptionClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setDismissCallback(DismissCallback dismissCallback) {
            this.dismissCallback = dismissCallback;
            return this;
        }

        public ListChoiceDialog build() {
            return new ListChoiceDialog(
                    context, titleRes, items, itemListener, positiveText, positiveListener, dismissCallback);
        }
    }

    /**
     * Optional hook notified after the dialog has been dismissed by any route.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
