/*
 * Runs the intro screen. It streams an intro video from a link held in preferences and fetches the
 * user's profile into preferences. On a first launch it also shows a loading dialog while a
 * background data sync runs. onCreate wires the views, fires the profile SOAP call, and then
 * either starts SchedulingService with the sync extra or shows the play button at once. A
 * FirstSyncCompleteReceiver, registered in onResume and unregistered in onDestroy, waits for a
 * broadcast with ACTION_FIRST_SYNC_COMPLETED_INTENT, then hides that dialog and reveals the play
 * button.
 */
package com.jalbevo.uspdhub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Plays the intro video, which can be skipped, and shows a loading dialog
 * while the first data sync runs.
 */

public class InroductionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Action the FirstSyncCompleteReceiver filters on; a broadcast carrying it ends the
	 * first-launch loading state.
	 */
	public static final String ACTION_FIRST_SYNC_COMPLETED_INTENT = "com.jalbevo.introscreen.intent";
	private CheckBox mCheckBox;
	private VideoView videoView;
	private ImageButton imageButtonReplay;
	private MediaController mMediaController;
	private TextView textViewSkipp;
	private LinearLayout llPlayButton;
	public static final String KEY_DATASYNC = "isFirstDataSync";
	/**
	 * Null until the first onResume; onDestroy unregisters whichever instance is held here.
	 */
	private FirstSyncCompleteReceiver compleReceiver;
	private static final String TAG = InroductionActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introvideo);
		findViews();
		this.makeMyProfileServiceCall();

		// The preference reads as true when it was never written, so a fresh install takes the
		// sync branch.
		if (Preferences.getBooleanDefultTrue(
				Preferences.PrefType.IS_FIRST_SYNC_ROCKLINPD, this)) {
			startAppLaunchDataSync();
		} else {
			// With no sync to wait for, the alert and play button appear now rather than from the
			// receiver.
			Utils.showPrivateModuleAlert(this);
			llPlayButton.setVisibility(View.VISIBLE);
		}

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// After playback ends, the skip label reads "Continue" and the replay button takes
				// focus. The video view stays hidden until replay shows it again.
				textViewSkipp.setText("Continue");
				llPlayButton.setVisibility(View.VISIBLE);
				imageButtonReplay.requestFocus();
				videoView.setVisibility(View.GONE);
			}
		});
	}

	private void makeMyProfileServiceCall() {
		SoapServiceManager soapServiceManager = SoapServiceManager
				.getInstance(this);
		soapServiceManager.getApp_MyProfileDetails(Installation.id(this),
				getString(R.string.device_type), getString(R.string.app_id),
				Preferences.getString(Preferences.PrefType.DEVICE_ID, this),
				new NetworkCallback<java.lang.Object>() {

					@Override
					public void onSuccess(java.lang.Object response) {
						try {
							XmlPullParser parser;
							int eventType;
							// The reply is expected to be an XML string; any other type throws
							// here and lands in the catch, leaving the stored profile unchanged.
							String xmlStr = (String) response;
							parser = Xml.newPullParser();
							parser.setInput(new StringReader(xmlStr));
							eventType = parser.getEventType();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									// Each AppMyProfile start tag copies its Name, EmailID and
									// PhoneNumber attributes into preferences; getAttributeValue
									// returns null for an absent attribute, and that null is
									// passed on as is.
									if (parser.getName().equals("AppMyProfile")) {

										Preferences
												.add(Preferences.PrefType.MYPROFILE_NAME,
														parser.getAttributeValue(null,
																"Name"),
														InroductionActivity.this);
										
										Preferences
												.add(Preferences.PrefType.MYPROFILE_EMAIL,
														parser.getAttributeValue(null,
																"EmailID"),
														InroductionActivity.this);
										Preferences
												.add(Preferences.PrefType.MYPROFILE_PHONENUMBER,
														parser.getAttributeValue(null,
																"PhoneNumber"),
														InroductionActivity.this);

									}
									break;
								case XmlPullParser.END_TAG:

									if (parser.getName().equalsIgnoreCase(
											"AppMyProfile")) {

									}

									break;
								}
								eventType = parser.next();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRunable(Runnable run) {

					}

					@Override
					public void onFailure(String errorMessage) {

					}
				});
	}

	/**
	 * Uses showProgressDialogWithCanlable when the tablet_name resource equals "10tab" ignoring
	 * case, otherwise showProgressDialog. The dialog stays up until the receiver or the video's
	 * onPrepared hides it.
	 */
	private void startAppLaunchDataSync() {
		if (getResources().getString(R.string.tablet_name).equalsIgnoreCase(
				"10tab"))
			Utils.showProgressDialogWithCanlable(this, "", "Loading...");
		else
			Utils.showProgressDialog(this, "", "Loading...");

		Intent service = new Intent(InroductionActivity.this,
				SchedulingService.class);
		service.putExtra(KEY_DATASYNC, true);
		startService(service);
		Utils.setHomeScreenSyn(false, this);
	}

	private void registerReciver() {
		// Register only once; onDestroy unregisters a single receiver
		if (compleReceiver != null)
			return;
		IntentFilter filter = new IntentFilter(
				ACTION_FIRST_SYNC_COMPLETED_INTENT);
		compleReceiver = new FirstSyncCompleteReceiver();
		registerReceiver(compleReceiver, filter);
	}

	private void unRegisterReciever() {
		unregisterReceiver(compleReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReciever();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here means the receiver exists whenever the activity has resumed;
		// registerReciver ignores every call after the first.
		registerReciver();
	}

	private void findViews() {
		videoView = (VideoView) findViewById(R.id.videoViewIntoVideo);
		imageButtonReplay = (ImageButton) findViewById(R.id.imageButtonReplay);
		imageButtonReplay.setOnClickListener(this);
		llPlayButton = (LinearLayout) findViewById(R.id.ll_playButton);
		try {
			// Any exception while parsing the link or attaching the controller is caught and shown
			// as a toast. The views below are still wired either way.
			String link = Preferences.getString(
					Preferences.PrefType.IntroVideo, this);
			LogUtils.LOGV("link", "link = " + link);
			
			mMediaController = new MediaController(this);
			mMediaController.setAnchorView(videoView);
			Uri video = Uri.parse(link);
			videoView.setVideoURI(video);
			videoView.setMediaController(mMediaController);
		} catch (Exception e) {
			Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
		}

		textViewSkipp = (TextView) findViewById(R.id.textViewSkipp);
		textViewSkipp.setOnClickListener(this);
		mCheckBox = (CheckBox) findViewById(R.id.checkBoxVideoDontShow);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Preferences.add(
								Preferences.PrefType.INTRO_SCREEN_FIRST_LANCH_VIDEO,
								isChecked, InroductionActivity.this);
					}
				});
		// Once the stream is ready, the current progress dialog, such as the "Streaming..." one
		// from replay, is hidden.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Utils.hideProgressDialog();

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == textViewSkipp) {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else if (v == imageButtonReplay) {
			llPlayButton.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			Utils.showProgressDialogWithCanlable(this, "", "Streaming...");
			videoView.start();
			startHandler();
		}
	}

	/**
	 * Posts a task that shows the media controller 1000 ms later; the Handler binds to the calling
	 * thread's looper, the main thread when reached from onClick.
	 */
	public void startHandler() {
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					if (mMediaController != null) {
						mMediaController.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * An inner class, so it can reach the activity's views. It hides the loading dialog, shows the
	 * private-module alert and reveals the play button, the same end state the non-sync branch of
	 * onCreate reaches directly.
	 */
	class FirstSyncCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Utils.hideProgressDialog();
				Utils.showPrivateModuleAlert(InroductionActivity.this);
				llPlayButton.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
