package com.jalbevo.uspdhub.dialogfragments;

import android.os.Bundle;

/**
 * Custom message for a private call button. A private user is already known, so this is the
 * public call dialog with anonymous type "113" (no name, phone, email or anonymous toggle) and a
 * required message; photo upload, GPS warning and locationChanged come from the parent.
 */
public class PrivateCallCustomMessageDialogFragment extends PublicCallModuleCustomMsgDialogFragment {

    public interface onCustomMsg {
        void customMessage(String msg, String image_name);
    }

    /**
     * Fills the parent's argument keys, which its onCreateDialog reads back.
     */
    public static PrivateCallCustomMessageDialogFragment newInstance(String pid, boolean isGpsRequired, boolean isUploadImage) {
        PrivateCallCustomMessageDialogFragment fragment = new PrivateCallCustomMessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PID", pid);
        // These keys are read back by the parent, which reads this type as having no name, phone,
        // email or anonymous toggle.
        bundle.putString("appUserAnonymousType", "113");
        // The message becomes required, since it is the only thing this dialog collects.
        bundle.putBoolean("isCustomMsg", true);
        bundle.putBoolean("isImage", isUploadImage);
        bundle.putBoolean("isGpsRequired", isGpsRequired);
        bundle.putString("requestModule", "PrivateCallAddOns");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The parent's callback also carries a name, phone and email; only the message and the
     * uploaded file name reach the caller.
     */
    public void setOnCustomMsgListener(final onCustomMsg listener) {
        setOnPublicCustomMsgListener(new OnPublicCustomMsgListener() {
            @Override
            public void customMsg(String name, String phoneNumber, String email, String message, String fileName) {
                listener.customMessage(message, fileName);
            }
        });
    }
}
