/*
 * Bottom-sheet fragment that tells the user there is no network connection. setupDialog inflates
 * the layout, builds the message from two string resources, and wires the OK button to dismiss the
 * dialog it was given.
 */
package com.media.soltara.slideshow.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.videoeffect.slideshow.videomaker.love.R;

public class NoInternetDialog extends BottomSheetDialogFragment {

    public static NoInternetDialog newInstance() {
        return new NoInternetDialog();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_no_internet_connection, null);

        TextView messageTextView = contentView.findViewById(R.id.text_message);
        // Joins the two strings as "first. second", adding the period and space between them.
        messageTextView.setText(getString(R.string.no_internet_connection) + ". " + getString(R.string.msg_no_internet_connection_2));

        View okButton = contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.setContentView(contentView);
    }
}
