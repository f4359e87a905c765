/*
 * Builds a confirmation dialog for a test push. It shows an HTML message from the
 * TestPushConfirmMSG preference, a close button and a send button. Send dismisses the dialog first
 * and then notifies the listener set through setTestPushDialogClickListenr. The send button's
 * background is built from two images loaded asynchronously: the normal one from the
 * ContinueButton preference URL, and the pressed one from that URL with "_n_" changed to "_s_".
 * Each finished load stores its drawable and calls setSendButtonSelector. That method applies the
 * selector only once both drawables exist, so the two loads may finish in either order.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.ui.Selector;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class TestPushDialogFragment extends DialogFragment {
    /**
     * Optional; when no listener is set, the send button only dismisses the dialog.
     */
    private onTestPushDialogClickListener dialogClickListenr;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_test_push, null);
        TextView textViewMsg=(TextView) dialogView.findViewById(R.id.textViewMsg);
        textViewMsg.setText(Utils.getHtmlText(Preferences.getString(Preferences.PrefType.TestPushConfirmMSG,getActivity())));
         // Assigned before loadButtonImage starts, since the load callbacks end in
         // setSendButtonSelector, which writes this button's background.
         button=(Button) dialogView.findViewById(R.id.buttonTestPush);
        dialogView.findViewById(R.id.buttonTestPushDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        dialogView.findViewById(R.id.buttonTestPush).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();

                if (dialogClickListenr!=null){
                    dialogClickListenr.onButtonClicked();
                } }
        });

        mBuilder.setView(dialogView);
        // Runs after button is bound, so an image that loads quickly can still reach the button.
        loadButtonImage();
        return mBuilder.create();

    }
    public void setTestPushDialogClickListenr(onTestPushDialogClickListener dialogClickListenr){
        this.dialogClickListenr=dialogClickListenr;
    }
    /**
     * Implemented by the caller to react to the send button after the dialog has dismissed itself.
     */
    public interface onTestPushDialogClickListener{
        public void onButtonClicked();
    }

    private Button button;
    /**
     * Does nothing until both drawables are loaded and the fragment is still attached. For
     * example, if the normal image arrives first, the pressed drawable is still null and nothing
     * happens. When the pressed image arrives, both are set and the Selector helper combines them,
     * pressed drawable first and normal drawable second.
     */
    public  void  setSendButtonSelector(){
        if (getActivity() != null&&drawable_continue_selected!=null&&drawableContinueNormal!=null) {
            button.setBackgroundDrawable(Selector
                    .setSelectorDrawable(drawable_continue_selected,
                            drawableContinueNormal));
        }
    }

    /**
     * Both drawables are written only from the image loader callbacks and read in
     * setSendButtonSelector.
     */
    private Drawable drawableContinueNormal ;
    private Drawable drawable_continue_selected;
    private void loadButtonImage(){
       ImageLoader imageLoader=ImageLoader.getInstance();
        // An empty preference skips the normal-image load, so the selector is never applied.
        if (!Preferences
                .getString(Preferences.PrefType.ContinueButton, getActivity()).equalsIgnoreCase("")) {
            imageLoader
                    .loadImage(
                            Preferences.getString(
                                    Preferences.PrefType.ContinueButton,
                                    getActivity()),
                            Utils.configureOptions(),
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {

                                    // The activity check guards against a load that finishes after
                                    // the fragment has detached; a null bitmap is ignored as well.
                                    if (getActivity() != null && loadedImage != null) {
                                        drawableContinueNormal = new BitmapDrawable(
                                                getActivity().getResources(),
                                                loadedImage);
                                        setSendButtonSelector();

                                    }
                                }
                            });

        }
        // The pressed-state image shares the normal image's URL with "_n_" swapped for "_s_"
        String continuePressedImgUrl = Preferences.getString(
                Preferences.PrefType.ContinueButton, getActivity())
                .replaceAll("_n_", "_s_");
        // replaceAll changes every "_n_", which contains no regex metacharacters, so it matches
        // literally. A URL without "_n_" yields the same URL for both states. An empty preference
        // stays empty and skips the load.
        if (!continuePressedImgUrl.equalsIgnoreCase("")) {
            imageLoader
                    .loadImage(continuePressedImgUrl,
                            Utils.configureOptions(),
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {

                                    if (getActivity() != null && loadedImage != null) {
                                        drawable_continue_selected = new BitmapDrawable(
                                                getActivity().getResources(),
                                                loadedImage);
                                        setSendButtonSelector();

                                    }
                                }
                            });
        }

    }


}
