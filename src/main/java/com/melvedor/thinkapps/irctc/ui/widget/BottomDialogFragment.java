/*
 * Creates a yes/no alert dialog whose choice is handed back through a callback rather than a
 * result. getInstance stores the action in the fragment arguments; the owner then calls
 * setBottomFragmentListener, and onCreateDialog reads the action back and captures it for the Yes
 * handler.
 */
package com.melvedor.thinkapps.irctc.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.melvedor.thinkapps.irctc.R;

/**
 * Asks before leaving the booking page. Yes hands the fragment's action back to the listener,
 * which acts on it; No just closes the dialog.
 */
public class BottomDialogFragment extends DialogFragment {

    /**
     * Arguments key for the action int. Arguments are restored when the framework recreates the
     * fragment, unlike the listener field.
     */
    private static final String ARG_ACTION = "action";

    private BottomFragmentListener listener;

    public interface BottomFragmentListener {
        void showNewBottomDialog(int fragmentAction, Bundle arguments);
    }

    /**
     * Stores the action in arguments rather than a field, so onCreateDialog can still read it
     * after recreation. The listener has to be set separately with setBottomFragmentListener.
     */
    public static BottomDialogFragment getInstance(int action) {
        BottomDialogFragment fragment = new BottomDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ACTION, action);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setBottomFragmentListener(BottomFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is non-null only when the fragment was built through getInstance. The value
        // is read once and captured as final by the Yes handler.
        final int action = getArguments().getInt(ARG_ACTION);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.booking_leave_title)
                .setMessage(R.string.booking_leave_message)
                .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is not kept when the fragment is recreated.
                        if (listener != null) {
                            // Passes null arguments, so the listener receives only the action
                            // code.
                            listener.showNewBottomDialog(action, null);
                        }
                    }
                })
                .setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
