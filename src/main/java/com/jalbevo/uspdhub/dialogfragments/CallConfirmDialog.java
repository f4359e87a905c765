package com.jalbevo.uspdhub.dialogfragments;

/**
 * Call confirmation: the question, an optional red warning (it only informs; the call is still
 * allowed), "Call" and "Cancel". It is the app's custom dialog with the call listeners mapped
 * onto its two buttons; both buttons dismiss.
 */
public class CallConfirmDialog extends AppCustomDialogFragment {

    public interface onCallConfirmDialogClickListenr {
        void onPostiveButtonClick();
    }

    public interface OnNativeButtonClickDialogClickListenr {
        void onNativeButtonClick();
    }

    /**
     * An empty warning adds nothing to the message.
     */
    public static CallConfirmDialog newInstance(String message, String warning) {
        // The warning must not be null; "" means no warning.
        if (!warning.equals("")) {
            // The parent renders the message with Html.fromHtml, so the warning shows on its own
            // line in red.
            message = message + "<br/><font color='red'>" + warning + "</font>";
        }
        CallConfirmDialog dialog = new CallConfirmDialog();
        // The empty title hides the title bar, and the non-empty "Cancel" keeps the negative
        // button visible.
        dialog.setArguments(createArguments("", message, "Call", "Cancel"));
        return dialog;
    }

    public void setCallConfirmDialogClickListenr(final onCallConfirmDialogClickListenr listener) {
        // The caller's listener is wrapped and only runs once the parent has dismissed the dialog.
        setPostiveButtonClickListener(new onPositiveButtonClickListener() {
            @Override
            public void onButtonClick() {
                listener.onPostiveButtonClick();
            }
        });
    }

    public void setNegativeButtonCliclListener(final OnNativeButtonClickDialogClickListenr listener) {
        setNegativeButtonClickListener(new onNegativeButtonClickListener() {
            @Override
            public void onButtonClick() {
                listener.onNativeButtonClick();
            }
        });
    }
}
