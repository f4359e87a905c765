/*
 * Asks for a search keyword and passes it to a registered listener. The keyword can be submitted
 * with the keyboard's search action or the Go button. Both reject empty text with a field error,
 * and otherwise hide the keyboard, dismiss the dialog and call onSerach. The Go button's listener
 * is replaced in onStart so that empty input keeps the dialog open. Without a listener set through
 * setListener, the keyword is dropped.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.Utils;

public class SearchDialogFragment extends DialogFragment {
    private EditText edt_search;
    /**
     * Kept so the editor-action listener can dismiss the dialog that contains the field.
     */
    private AlertDialog alertDialog;

    private SearchClickListener mListener;

    public void setListener(SearchClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_search, null);

        edt_search = (EditText) view.findViewById(R.id.editText_Search);
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other actions return false and get their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    edt_search.setError(null);
                    // The text is not trimmed, so a keyword of only spaces passes and is delivered
                    // as is.
                    if (edt_search.getText().toString().equals("")) {
                        edt_search.setError(getString(R.string.BSearch_NoKeyWord));
                    } else {
                        Utils.hideKeyBoard(getActivity(), edt_search);
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        if (mListener != null) {
                            mListener.onSerach(edt_search.getText().toString());
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

        builder.setView(view)
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    // Left empty because onStart replaces the button's listener, which keeps the
                    // dialog open on an empty keyword.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.hideKeyBoard(getActivity(), edt_search);
                        SearchDialogFragment.this.getDialog().cancel();
                    }
                });
        alertDialog = builder.create();
        // Asks for the soft keyboard to be shown as soon as the dialog appears.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return alertDialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edt_search.setError(null);
                    if (edt_search.getText().toString().equals("")) {
                        edt_search.setError(getString(R.string.BSearch_NoKeyWord));
                    } else {
                        Utils.hideKeyBoard(getActivity(), edt_search);
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onSerach(edt_search.getText().toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Single callback that receives the untrimmed keyword after the dialog has been dismissed.
     */
    public interface SearchClickListener {
        void onSerach(String text);
    }
}
