package com.welveria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class ActivateDialogFragment extends DialogFragment {

    public interface ActivationDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, String activationCodeString);
        public void onDialogNegativeClick(DialogFragment dialog, String activationCodeString);
    }
    ActivationDialogListener mListener;

    AlertDialog.Builder builder;
    EditText activationCodeEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_activate, null);

        activationCodeEditText = dialogLayout.findViewById(R.id.dialog_activate_activate_edit_view);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogLayout)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String activationCodeString = activationCodeEditText.getText().toString();
                        mListener.onDialogPositiveClick(ActivateDialogFragment.this,activationCodeString);
                    }
                })
                .setNegativeButton(null, null);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            mListener = (ActivationDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement ActivationDialogListener");
        }
    }

}
