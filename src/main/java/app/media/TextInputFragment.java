/*
 * Shows a text box for entering or editing a line of text and reports the trimmed result to a
 * TextInputListener. newInstance stores the starting text and an edit flag in the arguments and
 * remembers the listener. setupViews fills the box, puts the cursor at the end and asks for the
 * keyboard. Saving blank text shows a toast and keeps the screen open. Any other text makes the
 * fragment pop itself and call onTextSaved when it started empty, or onTextEdited when it started
 * with text.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.media.soltara.slideshow.ui.BackAwareFragment;
import com.videoeffect.slideshow.videomaker.love.R;

public class TextInputFragment extends BackAwareFragment implements View.OnClickListener {

    /**
     * Set by newInstance, or filled in by setupViews from the target fragment or host activity
     * when still null.
     */
    private TextInputListener listener;
    public static final String EXTRA_TEXT = " extra_text";
    private static final String EXTRA_EDIT = "extra_edit";
    /**
     * Starting text from the arguments; whether it is empty, not the edit flag, decides which
     * listener method a save calls.
     */
    private String initialText = "";
    private EditText inputField;
    private boolean editMode = false;

    public interface TextInputListener {

        void onTextSaved(String text);
        void onTextEdited(String text);

    }

    /**
     * A listener fragment is also kept as the target fragment, so that a fragment the system
     * recreates from its arguments finds it again (setupViews); a listener activity is the host.
     */
    public static TextInputFragment newInstance(String text,boolean isEdit,TextInputListener listener) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        args.putBoolean(EXTRA_EDIT,isEdit);
        TextInputFragment fragment = new TextInputFragment();
        fragment.setListener(listener);
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_close_input:
                hideKeyboard(inputField);
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_save_input:
                hideKeyboard(inputField);
                // Surrounding whitespace is dropped before the check, so "  hi  " is reported as
                // "hi" and input of only spaces counts as empty.
                String text = inputField.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(requireContext(), R.string.must_no_be_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (listener != null) {
                    if (initialText.isEmpty()) {
                        // popBackStack only queues the removal, so the listener still runs while
                        // this fragment is attached.
                        requireActivity().getSupportFragmentManager().popBackStack();
                        listener.onTextSaved(text);
                    } else {
                        requireActivity().getSupportFragmentManager().popBackStack();
                        listener.onTextEdited(text);
                    }
                }

                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_input_text, container, false);
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupViews(View rootView) {
        // A listener set explicitly wins over both hosts, and a target fragment wins over the
        // activity.
        Object host = getTargetFragment() != null ? getTargetFragment() : getActivity();
        if (listener == null && host instanceof TextInputListener) listener = (TextInputListener) host;
        editMode = getArguments().getBoolean(EXTRA_EDIT);
        initialText = getArguments().getString(EXTRA_TEXT);
        inputField = rootView.findViewById(R.id.txt_input);
        inputField.setText(initialText);
        // Puts the cursor after the last character so typing continues the existing text.
        inputField.setSelection(initialText.length());
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            imm.showSoftInput(inputField,InputMethodManager.SHOW_IMPLICIT);
        }

        rootView.findViewById(R.id.btn_close_input).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save_input).setOnClickListener(this);


    }

    /**
     * Hides the keyboard through whichever view has focus in the activity, not the field passed
     * in; nothing happens when no view has focus or it has no window token.
     */
    private void hideKeyboard(EditText inputField) {

        if (requireActivity().getCurrentFocus() != null && requireActivity().getCurrentFocus().getWindowToken() != null) {

            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
