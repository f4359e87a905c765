/*
 * Two-button alert dialog fragment. newInstance stores the title, message and button labels in the
 * argument bundle, and onCreateDialog reads them back to build an AlertDialog. Each button
 * dismisses the dialog before calling the matching listener method. The listener is held only in a
 * field, not in the arguments, so it must come through newInstance or the one-argument
 * constructor.
 */
package com.jalbevo.uspdhub.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AppDialog extends DialogFragment {

    /**
     * Null when the fragment is built through the no-argument constructor, which is why both click
     * handlers check it before calling.
     */
    private onAppDialogkListenr dialogClickListenr;

    @SuppressLint("ValidFragment")
    public AppDialog(onAppDialogkListenr listenr) {
        this.dialogClickListenr = listenr;
    }

    public AppDialog() {
    }

    public static AppDialog newInstance(String title, String message, String possitiveButton, String nativeButton, onAppDialogkListenr listenr) {
        AppDialog frag = new AppDialog(listenr);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("possitiveButton", possitiveButton);
        args.putString("nativeButton", nativeButton);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Empty strings are used when no argument bundle was set.
        String title = "", message = "", possitiveButton = "", nativeButton ="";
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            message = bundle.getString("message");
            possitiveButton = bundle.getString("possitiveButton");
            // A missing or null negative label becomes "Cancel"; the other three keys have no
            // fallback and can yield null.
            nativeButton = bundle.getString("nativeButton", "Cancel");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(Utils.getHtmlText(message));
        builder.setPositiveButton(possitiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismiss first, so the dialog is already closing when the listener runs.
                dialog.dismiss();
                if (dialogClickListenr != null) {
                    dialogClickListenr.onPostiveButtonClick();
                }
            }
        });
        builder.setNegativeButton(nativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (dialogClickListenr != null) {
                    dialogClickListenr.onNativeButtonClick();
                }
            }
        });

        return builder.create();
    }

    public interface onAppDialogkListenr {

        void onPostiveButtonClick();

        void onNativeButtonClick();
    }
}
