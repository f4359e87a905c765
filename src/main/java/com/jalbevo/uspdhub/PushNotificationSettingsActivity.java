/*
 * Screen for the notification preferences: five check boxes for push notifications, sound,
 * vibrate, internal notifications and quiet time, plus two tappable rows for the quiet-time start
 * and end. Each box change goes through onCheckedChanged straight into Preferences, and sound,
 * vibrate and quiet time are forced back off while push notifications are off. The static
 * isStartTime flag is set just before the shared TimePickerFragment is shown, and it tells the
 * fragment which preference and label to update. Check box images come from two asynchronous image
 * loads and are applied once both have arrived.
 */
package com.jalbevo.uspdhub;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.ui.Selector;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PushNotificationSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView textViewStartTime, textViewEndTime;

	private LinearLayout ll_start_time, ll_end_time;

	/**
	 * Static so the static nested TimePickerFragment can read it; it holds whichever row was
	 * tapped last.
	 */
	private static boolean isStartTime;
	public static final String inputFormat = "hh:mm a";
	public static final String TIME_FORMAT = "hh:mm aa";
	/**
	 * Shared static parser for stored "hh:mm a" strings, read only by parseDate.
	 */
	static SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.US);
	private CheckBox toggleButtonPushNotifications,toggleButtonQuiteTime, toggleButtonSound, toggleButtonVibrate,toggleButtonInternalNotification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_push_notification_settings);

		findViews();
		setHomeScreenSyn(false);

		// Only Resources.NotFoundException is caught, so the header colour, back button and title
		// are set up in one block.
		try {

			findViewById(R.id.header).setBackgroundDrawable(new ColorDrawable(Preferences.getInt(PrefType.TITLE_BAR_COLOR, this)));
			findViewById(R.id.ll_actionbar_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) findViewById(R.id.textView_Actionbar_Title)).setText("Notifications");

		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Wires listeners before restoring the saved states, so restoring a box runs onCheckedChanged
	 * and writes the same value back to Preferences.
	 */
	private void findViews() {

		toggleButtonPushNotifications = (CheckBox) findViewById(R.id.toggleButton_pushNotifications);
		toggleButtonSound = (CheckBox) findViewById(R.id.toggleButton_Sound);
		toggleButtonVibrate = (CheckBox) findViewById(R.id.toggleButton_Vibrate);
		toggleButtonInternalNotification = (CheckBox) findViewById(R.id.toggleButton_internal_notification);
		toggleButtonQuiteTime = (CheckBox) findViewById(R.id.toggleButton_QuiteTime);

		ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
		textViewStartTime = (TextView) findViewById(R.id.textView_StartTime);

		ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);
		textViewEndTime = (TextView) findViewById(R.id.textView_EndTime);

		ll_start_time.setOnClickListener(this);
		ll_end_time.setOnClickListener(this);

		toggleButtonPushNotifications.setOnCheckedChangeListener(this);
		toggleButtonSound.setOnCheckedChangeListener(this);
		toggleButtonVibrate.setOnCheckedChangeListener(this);
		toggleButtonInternalNotification.setOnCheckedChangeListener(this);
		
		toggleButtonQuiteTime.setOnCheckedChangeListener(this);

		// load images
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The two loads finish in either order; each callback checks both drawables, so the
		// selector is applied once, by whichever load completes second.
		imageLoader.loadImage(Preferences.getString(PrefType.OnImg, this), Utils.configureOptions(), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				drawableON = new BitmapDrawable(getApplicationContext().getResources(), loadedImage);
				if (drawableOFF != null && drawableON != null) {
					setCheckBoxSelector();
				}

			}
		});
		imageLoader.loadImage(Preferences.getString(PrefType.OffImg, this), Utils.configureOptions(), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				drawableOFF = new BitmapDrawable(getApplicationContext().getResources(), loadedImage);
				if (drawableOFF != null && drawableON != null) {
					setCheckBoxSelector();
				}
			}
		});

		// Push notifications are restored first so the sound, vibrate and quiet-time checks below
		// see their saved value. setChecked runs the listener only when the state changes, so a
		// stored true restores through onCheckedChanged while a stored false leaves the box and
		// the time rows as the layout made them.
		toggleButtonPushNotifications.setChecked(Preferences.getBoolean(PrefType.PUSH_NOTIFICATIONS_ON_OFF, this));
		toggleButtonSound.setChecked(Preferences.getBoolean(PrefType.SOUND, this));
		toggleButtonVibrate.setChecked(Preferences.getBoolean(PrefType.VIRATE, this));
		toggleButtonQuiteTime.setChecked(Preferences.getBoolean(PrefType.QUITE_TIME, this));
		toggleButtonInternalNotification.setChecked(Preferences.getBoolean(PrefType.INERNAL_NOTIFICATION_ON_OFF, this));
		
		setQuiteTime();
	}

	/**
	 * Fills the two time labels; an empty saved start or end time is replaced with the current
	 * time and saved at once, so later reads get a real value.
	 */
	private void setQuiteTime() {
		String sTime = Preferences.getString(PrefType.QUITE_START_TIME, this);
		String eTime = Preferences.getString(PrefType.QUITE_END_TIME, this);

		if (sTime.equalsIgnoreCase("")) {
			sTime = getCurrentTime();
			Preferences.add(PrefType.QUITE_START_TIME, sTime.trim(), this);
		}

		if (eTime.equalsIgnoreCase("")) {
			eTime = getCurrentTime();
			Preferences.add(PrefType.QUITE_END_TIME, eTime.trim(), this);
		}

		textViewStartTime.setText(sTime);
		textViewEndTime.setText(eTime);

	}

	/**
	 * Both rows open the same fragment; the clicked row is told apart by comparing the view
	 * instances.
	 */
	public void onClick(View v) {

		if (v == ll_start_time)
			showStartTimePicker();

		else if (v == ll_end_time)
			showEndTimePicker();
	}

	/**
	 * The flag must be set before show(), because the fragment reads it only when the user
	 * confirms a time.
	 */
	private void showEndTimePicker() {
		isStartTime = false;
		DialogFragment newFragment = new TimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "timePicker");

	}

	private void showStartTimePicker() {
		isStartTime = true;
		DialogFragment newFragment = new TimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "timePicker");

	}

	/**
	 * Static nested class, so it reaches the screen only through getActivity(), looking up the
	 * labels by id and using the static isStartTime flag.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			// The picker always opens at the current clock time, not at the saved quiet-time
			// value.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		/**
		 * Turns the 24-hour result into the same 12-hour "hh:mm AM/PM" text the labels show. For
		 * example 13:05 gives "01:05 PM", 0:30 gives "12:30 AM" and 12:00 gives "12:00 PM".
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String aTime, timeSet, min, str_hours;

			if (hourOfDay > 12) {
				hourOfDay -= 12;
				timeSet = "PM";
			} else if (hourOfDay == 0) {
				hourOfDay += 12;
				timeSet = "AM";
			} else if (hourOfDay == 12) {
				timeSet = "PM";
			} else {
				timeSet = "AM";
			}

			if (minute < 10) {

				min = "0" + minute;
			} else {
				min = String.valueOf(minute);
			}

			// After the AM/PM step the hour is 1 to 12, so only 1 to 9 get a leading zero.
			if (hourOfDay < 10) {
				str_hours = "0" + hourOfDay;
			} else {
				str_hours = "" + hourOfDay;
			}

			aTime = str_hours + ":" + min + " " + timeSet;

			// The start branch saves and then updates the label, and the end branch updates the
			// label and then saves; both leave the same text in the view and in Preferences.
			if (isStartTime) {
				Preferences.add(PrefType.QUITE_START_TIME, aTime.trim(), getActivity());
				TextView textView = (TextView) getActivity().findViewById(R.id.textView_StartTime);
				textView.setText(aTime);
			} else {
				TextView textView = (TextView) getActivity().findViewById(R.id.textView_EndTime);
				textView.setText(aTime);
				Preferences.add(PrefType.QUITE_END_TIME, aTime.trim(), getActivity());
			}
		}
	}

	/**
	 * Each box is matched by its view id; each case except quiet time stores the new state before
	 * any forced reset.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.toggleButton_pushNotifications:
			Preferences.add(PrefType.PUSH_NOTIFICATIONS_ON_OFF, isChecked, this);
			break;

		case R.id.toggleButton_Sound:
			
			Preferences.add(PrefType.SOUND, isChecked, this);
			
			// Sound can only stay on while push notifications are on. Unchecking it from this
			// listener does not call the listener again, so false is stored here.
			if(isChecked){
				if (!toggleButtonPushNotifications.isChecked()) {
					toggleButtonSound.setChecked(false);
					Preferences.add(PrefType.SOUND, false, this);
					Utils.showDialog(this, "Please turn on push notifications");
				}
			}
			
			break;

		case R.id.toggleButton_Vibrate:
			Preferences.add(PrefType.VIRATE, isChecked, this);
			
			// Same rule as sound: vibrate is forced back off when push notifications are off, and
			// false is stored here.
			if(isChecked){
			if (!toggleButtonPushNotifications.isChecked()) {
				
				toggleButtonVibrate.setChecked(false);
				Preferences.add(PrefType.VIRATE, false, this);
				Utils.showDialog(this, "Please turn on push notifications");
				// This return leaves the listener at the same point the break below would.
				return;
			}
			}
			break;
		
		case R.id.toggleButton_internal_notification:
			Preferences.add(PrefType.INERNAL_NOTIFICATION_ON_OFF, isChecked, this);
			break;
			
		// Quiet time also enables or disables the time rows, so it goes through the helper and not
		// a single Preferences write.
		case R.id.toggleButton_QuiteTime:
			setQuiteTime(isChecked);
			break;
		}
	}

	/**
	 * Any string that does not parse as "hh:mm a" gives the epoch, Date(0), rather than an
	 * exception.
	 */
	private Date parseDate(String date) {

		try {
			return inputParser.parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}


	/**
	 * Besides storing the state, this keeps the two time rows usable only while quiet time is on
	 * and push notifications are on; in every other case the rows are disabled and shown with the
	 * disabled background.
	 */
	private void setQuiteTime(boolean isChecked) {
		LogUtils.LOGI("setQuiteTime", "" + isChecked);
		Preferences.add(PrefType.QUITE_TIME, isChecked, this);

		// Quiet time needs push notifications on. When they are off, the box is unchecked again
		// (which does not call the listener again), false is stored and the time rows are
		// disabled here.
		if (isChecked) {
			if (toggleButtonPushNotifications.isChecked()) {
				ll_end_time.setBackgroundResource(R.drawable.shape_time_set);
				ll_start_time.setBackgroundResource(R.drawable.shape_time_set);
				ll_end_time.setEnabled(true);
				ll_start_time.setEnabled(true);
				
			} else {
				
				toggleButtonQuiteTime.setChecked(false);
				Preferences.add(PrefType.QUITE_TIME, false, this);
				Utils.showDialog(this, "Please trun on push notifications");
				ll_end_time.setEnabled(false);
				ll_start_time.setEnabled(false);
				ll_end_time.setBackgroundResource(R.drawable.shape_time_diable);
				ll_start_time.setBackgroundResource(R.drawable.shape_time_diable);
				
				return;
			}

		} else {
			ll_end_time.setEnabled(false);
			ll_start_time.setEnabled(false);
			ll_end_time.setBackgroundResource(R.drawable.shape_time_diable);
			ll_start_time.setBackgroundResource(R.drawable.shape_time_diable);
		}

	}

	@SuppressWarnings("unused")
	private void setCurrentTime() {
		// Both time helpers build a new formatter with the default locale on each call.
		SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
		Calendar cal = Calendar.getInstance();
		String timeIn12hourFormat = timeFormat.format(cal.getTime());
		textViewStartTime.setText(timeIn12hourFormat);
		textViewEndTime.setText(timeIn12hourFormat);

	}

	/**
	 * Returns the current time in TIME_FORMAT; setQuiteTime() uses it as the default for empty
	 * saved times.
	 */
	private String getCurrentTime() {
		SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
		Calendar cal = Calendar.getInstance();
		return  timeFormat.format(cal.getTime());
	

	}
	/**
	 * Both stay null until their image load completes; setCheckBoxSelector needs both.
	 */
	private Drawable drawableON;
	private Drawable drawableOFF;
	/**
	 * A new selector is built for each box, so no drawable state is shared between the five check
	 * boxes.
	 */
	protected void setCheckBoxSelector() {

		toggleButtonPushNotifications.setButtonDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
		toggleButtonQuiteTime.setButtonDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
		toggleButtonSound.setButtonDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
		toggleButtonVibrate.setButtonDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
		toggleButtonInternalNotification.setButtonDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
		
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		// The analytics session is opened here and closed in onStop, so it spans the time the
		// screen is visible.
		FlurryUtils.startSession(this);
		
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		FlurryUtils.stopSession(this);
		
	}
	
	@Override
	protected void onPause() {

		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
		// The home item acts like the back key, and the method returns true for it.
		case android.R.id.home:
			onBackPressed();
		break;
		
		default:
			success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}

}
