package com.jalbevo.uspdhub.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Confirmation dialog with one action button and a Cancel button. Only the action button is
 * reported, through onCommonDialogClickListenr; Cancel just closes the dialog.
 */
public class CommonDialog extends DialogFragment {

    /**
     * The listener is not kept in the arguments, so it is lost when the system recreates the
     * fragment.
     */
    private onCommonDialogClickListenr mListener;

    /**
     * isDelete marks a destructive confirmation ("Remove"); its action button is shown in red.
     */
    public static CommonDialog newInstance(String title, String message, String positiveButton, boolean isDelete) {
        CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveButton", positiveButton);
        args.putBoolean("isDelete", isDelete);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Callers set the listener right after show(); it is read only when the button is clicked.
     */
    public void setOnCommonDialogClickListener(onCommonDialogClickListenr listener) {
        mListener = listener;
    }

    /**
     * A dialog that the system recreates has lost the listener its caller set, so it is closed
     * rather than offering an action that would do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && mListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the defaults apply: an empty title, an "OK" button and no red
        // colouring.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final boolean isDelete = args.getBoolean("isDelete");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getString with a default also returns the default when null was stored, so a null title
        // shows as empty.
        builder.setTitle(args.getString("title", ""));
        builder.setMessage(Utils.getHtmlText(args.getString("message")));
        builder.setPositiveButton(args.getString("positiveButton", "OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closed first, so the listener works with the dialog already gone.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onPostiveButtonClick();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        if (isDelete) {
            // The dialog's buttons only exist once it is shown, so the colour is set in the show
            // listener rather than here.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // Only the action button is coloured; Cancel keeps the theme colour.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                }
            });
        }
        return dialog;
    }

    public interface onCommonDialogClickListenr {
        void onPostiveButtonClick();
    }
}
