/*
 * Shows the result of an answer in a dialog and reports the OK tap to the host activity. onAttach
 * casts the host to AnswerDialogListener, onCreate copies the "title" and "message" strings from
 * the fragment arguments, and onCreateDialog builds an AlertDialog from the dialog_answer layout
 * using those two fields. Because of this, onCreate must run before onCreateDialog. The title
 * background is green only for the exact title "Correct" and red for anything else.
 */
package com.welveria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AnswerDialogFragment extends DialogFragment {

    public interface AnswerDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
    /**
     * The host activity, set in onAttach. The OK button calls onDialogPositiveClick on it, and no
     * path in this class calls onDialogNegativeClick.
     */
    AnswerDialogListener mListener;

    AlertDialog.Builder builder;

    String title, message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_answer, null);

        TextView title_text_view = dialogLayout.findViewById(R.id.dialog_answer_title_text_view);
        TextView messageTextView = dialogLayout.findViewById(R.id.dialog_answer_message_text_view);

        // This is an exact, case-sensitive match, so titles such as "correct" or "Correct!" get
        // the red background.
        if(title.equals("Correct")) {
            title_text_view.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
        }
        else {
            title_text_view.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
        }

        title_text_view.setText(title);
        messageTextView.setText(message);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogLayout)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogPositiveClick(AnswerDialogFragment.this);
                    }
                })
                .setNegativeButton(null, null);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply both strings, under the keys "message" and "title", through
        // setArguments before the dialog is shown. Without arguments, getArguments returns null.
        Bundle bundle = this.getArguments();
        message = bundle.getString("message");
        title = bundle.getString("title");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            mListener = (AnswerDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement AnswerDialogListener");
        }
    }

}
