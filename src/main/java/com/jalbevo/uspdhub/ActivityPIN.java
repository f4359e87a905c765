/*
 * Asks the user for a PIN and checks it with a SOAP service before letting them into the app. The
 * submit button, or the keyboard's send action, reads the field and calls sendPin, which rejects
 * an empty value locally and otherwise swaps the button for a progress wheel and starts the
 * request. The shared networkCallback then restores the button and, on a "success" reply, opens
 * the home or introduction screen and finishes, so back does not return here; any other reply
 * clears the field and shows a dialog.
 */
package com.jalbevo.uspdhub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.ui.ProgressWheel;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.ksoap2.serialization.SoapObject;

public class ActivityPIN extends BaseActivity {
	private EditText editTextPin;
	private Button mBtnSubmit;
	private Bundle bundle;
	private ProgressWheel progressBar;
	private Handler _Handler;
	private Runnable _Runnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		// Title colour and progress-wheel styling are wrapped in a try, so a styling failure only
		// prints a trace and does not stop the screen from opening.
		try {
			bundle = getIntent().getExtras();
			TextView textView_Title = (TextView) findViewById(R.id.textView_title);
			textView_Title.setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, this));
			progressBar = (ProgressWheel)findViewById(R.id.pin_progress);
			Utils.setProgressViewColor(progressBar, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editTextPin = (EditText) findViewById(R.id.edittext_pin);
		editTextPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the send action is consumed; other IME actions return false so the default
				// handling still runs. mBtnSubmit is assigned below, but this listener only fires
				// after onCreate returns, so it is set by then.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					mBtnSubmit.performClick();
					handled = true;
				}
				return handled;
			}
		});

		mBtnSubmit = (Button) findViewById(R.id.button_send_pin);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin = editTextPin.getText().toString();
				sendPin(pin);
			}
		});
		
		// An empty ContinueButton preference keeps the layout's own button background; otherwise
		// the image at that URI is loaded asynchronously and set as the background when it
		// arrives.
		if (!Preferences.getString(Preferences.PrefType.ContinueButton, this).equalsIgnoreCase("")) {
			ImageLoader.getInstance().loadImage(Preferences.getString(Preferences.PrefType.ContinueButton, this), Utils.configureOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						mBtnSubmit.setBackground(new BitmapDrawable(getResources(), loadedImage));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	private void sendPin(String pin) {
		hideKeyBoard();
		// Clears any previous error first so a valid retry does not keep showing the old message.
		editTextPin.setError(null);
		if (TextUtils.isEmpty(pin)) {
			editTextPin.setError("Please enter your PIN.");
		} else {
			// Hiding the button while the request runs keeps the user from submitting the same PIN
			// twice.
			showProgressBar(true);
			// The first argument is a fixed string passed as given; the reply comes back through
			// networkCallback.
			_Handler = SoapServiceManager.getInstance(this).validateMobileAppPin("FaithCAcademy", pin, networkCallback);
		}
	}

	NetworkCallback<Object> networkCallback = new NetworkCallback<Object>() {
		@Override
		public void onSuccess(Object result) {
			try {
				showProgressBar(false);
				// A null result or a reply without ValidateMobileAppPinResult only hides the wheel
				// and leaves the screen as it is.
				if (result != null) {
					SoapObject objResponse = (SoapObject) result;
					if (objResponse.hasProperty("ValidateMobileAppPinResult")) {
						Object obResult = objResponse.getProperty("ValidateMobileAppPinResult");
						// The comparison ignores case, so "Success" and "SUCCESS" both pass.
						if (obResult.toString().toLowerCase().equalsIgnoreCase("success")) {
							// A push-launch key in the extras goes straight to home; otherwise the
							// intro screen is shown until its first-launch flag is set, and home
							// after that.
							if(bundle!=null && bundle.containsKey(BundleUtils.kEY_PUSH_IS_SYSTEM)){
								Intent intent = new Intent(ActivityPIN.this, HomeActivity.class);
								startActivity(intent);
							} else if (!Preferences.getBoolean(Preferences.PrefType.INTRO_SCREEN_FIRST_LANCH_VIDEO, ActivityPIN.this)) {
								startActivity(new Intent(ActivityPIN.this, InroductionActivity.class));
							} else {
								Intent intent = new Intent(ActivityPIN.this, HomeActivity.class);
								startActivity(intent);
							}
							finish();
						} else {
							editTextPin.setText("");
							Utils.showDialog(ActivityPIN.this, "Please enter valid PIN.");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String errorMessge) {
			showProgressBar(false);
			Utils.showDialog(ActivityPIN.this, errorMessge);
		}

		@Override
		public void onRunable(Runnable runnable) {
			_Runnable = runnable;
		}
	};

	/**
	 * Shows either the wheel or the submit button, never both.
	 */
	private void showProgressBar(boolean isshow) {
		if (isshow) {
			progressBar.setVisibility(View.VISIBLE);
			mBtnSubmit.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			mBtnSubmit.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextPin.getWindowToken(), 0);
	}

}
