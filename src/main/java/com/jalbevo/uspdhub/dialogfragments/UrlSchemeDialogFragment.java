/*
 * Shows a dialog with the HTML message stored under PRIVATE_MODULE_REGISTER_MESSAGE, converted
 * with Utils.getHtmlText, and an image button that dismisses it.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

public class UrlSchemeDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder mBuilder= new AlertDialog.Builder(getActivity());
		LayoutInflater inflater=getActivity().getLayoutInflater();
		// The layout is inflated with no parent because the AlertDialog supplies the container
		// once setView is called.
		View mroot=inflater.inflate(R.layout.dialog_url_recevier, null);
		
		TextView textView=(TextView) mroot.findViewById(R.id.textView_popupwwindowtext);
		String htmltext=Preferences.getString(Preferences.PrefType.PRIVATE_MODULE_REGISTER_MESSAGE, getActivity());
		textView.setText(Utils.getHtmlText(htmltext));
		
		mroot.findViewById(R.id.imageButton_popup_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					dismiss();
			}
		});
		mBuilder.setView(mroot);
		
		return mBuilder.create();
	}

}
