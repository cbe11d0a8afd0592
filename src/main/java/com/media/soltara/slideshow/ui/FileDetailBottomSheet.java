/*
 * Shows a bottom-sheet dialog with five file actions: open with, share, delete, details and
 * rename. The constructor stores the listener before it builds the sheet, and each button click
 * calls the matching listener method and then closes the sheet.
 */
package com.media.soltara.slideshow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.videoeffect.slideshow.videomaker.love.R;

/**
 * BottomSheet hiển thị chi tiết file
 */
public class FileDetailBottomSheet extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Receives every button action. onClick calls it without a null check, so a null listener
     * makes any button tap throw a NullPointerException.
     */
    private FileActionListener listener;

    public FileDetailBottomSheet(@NonNull Context context, FileActionListener l) {
        super(context);
        listener = l;
        buildContentView();
    }

    @Override
    public void onClick(View v) {
        // View ids that match no case are ignored. Each case calls the listener before dismiss(),
        // so the callback runs while the sheet is still showing.
        int id = v.getId();
        switch (id) {
            case R.id.btn_open_with:
                listener.onOpenWith();
                dismiss();
                break;
            case R.id.btn_share:
                listener.onShare();
                dismiss();
                break;
            case R.id.btn_delete:
                listener.onDelete();
                dismiss();
                break;
            case R.id.btn_detail:
                listener.onDetail();
                dismiss();
                break;
            case R.id.btn_rename:
                listener.onRename();
                dismiss();
                break;
        }
    }

    /**
     * Each call inflates a fresh layout, wires all five buttons to this dialog and replaces the
     * sheet's content view.
     */
    public void buildContentView() {
        // Layout
        @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(R.layout.dialog_detail_bottom_sheet, null);
        sheetView.findViewById(R.id.btn_open_with).setOnClickListener(this);
        sheetView.findViewById(R.id.btn_delete).setOnClickListener(this);
        sheetView.findViewById(R.id.btn_share).setOnClickListener(this);
        sheetView.findViewById(R.id.btn_detail).setOnClickListener(this);
        sheetView.findViewById(R.id.btn_rename).setOnClickListener(this);
        setContentView(sheetView);
    }

    public interface FileActionListener {

        void onRename();

        void onDetail();

        void onShare();

        void onOpenWith();

        void onDelete();
    }
}
