package com.jalbevo.uspdhub.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.Preferences;

/**
 * App-styled alert with an optional HTML title, an HTML message and up to two buttons. An empty
 * title or negative text hides that part. Listeners are set after show() and live only in fields,
 * so a dialog the system recreates has none; every click checks for null.
 */
public class AppCustomDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Held only in fields and never saved, so a dialog the system recreates keeps its buttons but
     * calls no listener.
     */
    private onPositiveButtonClickListener mPositiveButtonClickListener;
    private onNegativeButtonClickListener mNegativeButtonClickListener;
    private TextView mTextViewMessage;
    private Button mButtonPositive, mButtonNegative;

    public interface onPositiveButtonClickListener {
        void onButtonClick();
    }

    public interface onNegativeButtonClickListener {
        void onButtonClick();
    }

    /**
     * The texts go into the arguments so they survive recreation; onCreateDialog reads them back
     * under the same keys.
     */
    public static AppCustomDialogFragment newInstance(String title, String message, String positiveText, String negativeText) {
        AppCustomDialogFragment fragment = new AppCustomDialogFragment();
        fragment.setArguments(createArguments(title, message, positiveText, negativeText));
        return fragment;
    }

    /**
     * Shared with subclasses such as CallConfirmDialog; the keys must match those onCreateDialog
     * reads.
     */
    static Bundle createArguments(String title, String message, String positiveText, String negativeText) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positiveText", positiveText);
        bundle.putString("negativeText", negativeText);
        return bundle;
    }

    public void setPostiveButtonClickListener(onPositiveButtonClickListener listener) {
        mPositiveButtonClickListener = listener;
    }

    public void setNegativeButtonClickListener(onNegativeButtonClickListener listener) {
        mNegativeButtonClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // There is no parent yet, so the view is inflated without a root and the dialog's setView
        // attaches it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_app_custom, null);

        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewDialogTitle);
        mTextViewMessage = (TextView) view.findViewById(R.id.textViewDialogMessage);
        mButtonPositive = (Button) view.findViewById(R.id.positiveButton);
        mButtonNegative = (Button) view.findViewById(R.id.negativeButton);

        // A missing or null title reads back as "", so the equals() check below is reached without
        // a null.
        String title = bundle.getString("title", "");
        textViewTitle.setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));
        textViewTitle.setText(Html.fromHtml(title));
        // The title bar color is applied even when the title is hidden.
        textViewTitle.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);

        mTextViewMessage.setText(Html.fromHtml(bundle.getString("message", "")));

        String negativeText = bundle.getString("negativeText", "");
        mButtonPositive.setText(bundle.getString("positiveText", ""));
        mButtonNegative.setText(negativeText);
        // Only the negative button can be hidden; the positive one shows even with empty text.
        mButtonNegative.setVisibility(negativeText.equals("") ? View.GONE : View.VISIBLE);
        mButtonPositive.setOnClickListener(this);
        mButtonNegative.setOnClickListener(this);

        // The AlertDialog gets only the custom view, so the layout's own buttons are the only ones
        // that handle clicks.
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog before the listener runs, so a listener that opens another
        // dialog opens it after this one is closing.
        dismiss();
        // Compared by identity with the buttons found in onCreateDialog.
        if (v == mButtonPositive) {
            if (mPositiveButtonClickListener != null) {
                mPositiveButtonClickListener.onButtonClick();
            }
        } else if (v == mButtonNegative) {
            if (mNegativeButtonClickListener != null) {
                mNegativeButtonClickListener.onButtonClick();
            }
        }
    }

    /**
     * Replaces the message of the open dialog and the stored argument. Callers keep their
     * reference after the dialog closes, so with no view this only updates the argument.
     */
    public void upDateMessage(String htmlMessage) {
        if (getArguments() != null) {
            getArguments().putString("message", htmlMessage);
        }
        if (mTextViewMessage != null) {
            mTextViewMessage.setText(Html.fromHtml(htmlMessage));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a call to upDateMessage after the view is gone only changes the
        // argument.
        mTextViewMessage = null;
    }
}
