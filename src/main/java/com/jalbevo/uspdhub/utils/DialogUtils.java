/*
 * Shows AppCustomDialogFragment instances under the fragment tag "AppDialog". One method shows a
 * one-button message box; the other shows a non-cancellable rating prompt built from string
 * resources, with separate positive and negative listeners.
 */
package com.jalbevo.uspdhub.utils;

import android.support.v4.app.FragmentActivity;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.dialogfragments.AppCustomDialogFragment;

public class DialogUtils {

    public static void showDialog(FragmentActivity activity, String message) {
        // The title and negative label are empty, and "Ok" is the only named button.
        AppCustomDialogFragment existDialog = AppCustomDialogFragment.newInstance("", message, "Ok", "");
        existDialog.show(activity.getSupportFragmentManager(), "AppDialog");
    }


    public static void showRatingDialog(FragmentActivity activity, AppCustomDialogFragment.onPositiveButtonClickListener
            positiveButtonClickListener, AppCustomDialogFragment.onNegativeButtonClickListener negativeButtonClickListener) {


        AppCustomDialogFragment existDialog = AppCustomDialogFragment.newInstance(activity.getString(R.string.rate_dialog_title), activity.getString(R.string.rate_dialog_msg), activity.getString(R.string.rate_now), activity.getString(R.string.ask_me_later));
        // With cancelable off, pressing back or tapping outside does not close the dialog, so the
        // user must pick a button.
        existDialog.setCancelable(false);
        existDialog.show(activity.getSupportFragmentManager(), "AppDialog");
        existDialog.setPostiveButtonClickListener(positiveButtonClickListener);
        existDialog.setNegativeButtonClickListener(negativeButtonClickListener);
    }
}
