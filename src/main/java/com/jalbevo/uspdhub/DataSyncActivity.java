/*
 * Lets the user start a manual data sync and shows its progress. Tapping the sync icon disables
 * it, checks for a network and at least one stored company, then starts SchedulingService with
 * isFromManualSync set, spins the icon and cycles status messages. The service's completion
 * broadcast reaches SyncCompleReceiver, registered in onCreate and unregistered in onDestroy,
 * which stops the spin and messages, refreshes the last sync time, shows the message sent with the
 * broadcast and re-enables the icon. A checkbox stores whether sync also runs at app launch.
 */
package com.jalbevo.uspdhub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.List;

public class DataSyncActivity extends BaseActivity implements Animation.AnimationListener {
	Runnable runnable;
	private Handler handlerProgress;
	/**
	 * Index into arr_progress_message for the next message; reset to 0 whenever the cycle stops.
	 */
	int count = 0;
	/**
	 * Only the first three entries are shown by the timed cycle; the completion receiver sets the
	 * final "Thanks for your patience" text itself.
	 */
	String[] arr_progress_message = { "Loading pictures...", "Getting all the notifications...", "Just a few more seconds...you are almost there", "Thanks for your patience" };
	TextView textView_progress;
	private SyncCompleReceiver compleReceiver;
	private TextView textView_last_sync_time;
	private CheckBox checkBoxIsSyncOnLaunch;

	/**
	 * Action the completion broadcast must carry to reach SyncCompleReceiver.
	 */
	public static final String ACTION__SYNC_COMPLETED_INTENT = "custom.intent.action.sync_completed";

	private ImageView imageView_sync_now;
	Animation animRotate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datasnyc);
		findViews();
		setHomeScreenSyn(false);
		try {
			findViewById(R.id.header).setBackgroundDrawable(new ColorDrawable(Preferences.getInt(Preferences.PrefType.TITLE_BAR_COLOR, DataSyncActivity.this)));
			findViewById(R.id.ll_actionbar_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) findViewById(R.id.textView_Actionbar_Title)).setText("Data Sync");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	private void findViews() {
		textView_progress = (TextView) findViewById(R.id.textView_datasync_progress);
		textView_last_sync_time = (TextView) findViewById(R.id.textview_last_synced_time);
		textView_last_sync_time.setText(Preferences.getString(Preferences.PrefType.USER_SYNC_TIME, DataSyncActivity.this));
		imageView_sync_now = (ImageView) findViewById(R.id.imageview_sync_now);
		imageView_sync_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before any check so repeated taps cannot start several syncs; every
				// branch that does not start the service re-enables it.
				setSyncButtonClickable(false);
				if (NetworkConnection.isNetworkAvailable(DataSyncActivity.this)) {
					DatabaseQueryManager mdatDatabaseQueryManager = DatabaseQueryManager.getInstance(getApplicationContext());
					List<Company> dataProfileDetails = mdatDatabaseQueryManager.getAllBusiness();
					// A null or empty list means there is nothing to sync, so the service is not
					// started.
					if (dataProfileDetails != null && !dataProfileDetails.isEmpty()) {
						Intent mIntent = new Intent(DataSyncActivity.this, SchedulingService.class);
						mIntent.putExtra("isFromManualSync", true);
						startService(mIntent);
						imageView_sync_now.startAnimation(animRotate);
						showProgressMessage();
					} else {
						setSyncButtonClickable(true);
						Utils.showDialog(DataSyncActivity.this, "Please add at least one " + getString(R.string.general_business_name).toLowerCase());
					}
				} else {
					setSyncButtonClickable(true);
					Utils.showNetWorkErrorDialog(DataSyncActivity.this);
				}
			}
		});

		// Loaded after the click listener is set, but clicks only arrive once onCreate has
		// returned, so the animation exists by then.
		animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		animRotate.setAnimationListener(this);

		// Registered here, during onCreate, and paired with the unregister in onDestroy.
		registerReciver();
		checkBoxIsSyncOnLaunch = (CheckBox) findViewById(R.id.checkBoxIsSynOnLunch);
		// Clearing the listener first means setting the stored value cannot trigger a write back
		// to preferences; the stored value defaults to true when never saved.
		checkBoxIsSyncOnLaunch.setOnCheckedChangeListener(null);
		checkBoxIsSyncOnLaunch.setChecked(Preferences.getBooleanDefultTrue(Preferences.PrefType.IsDataSynOnAppLaunch, DataSyncActivity.this));
		checkBoxIsSyncOnLaunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Preferences.add(Preferences.PrefType.IsDataSynOnAppLaunch, isChecked, DataSyncActivity.this);
			}
		});
	}

	protected void showProgressMessage() {
		textView_progress.setText("Fetching data...");
		handlerProgress = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					LogUtils.LOGD("adasd", "adas");
					// Trace: the first run is immediate and shows entry 0, then entries 1 and 2
					// follow at 2 and 4 seconds; at 6 seconds count is 3, so the cycle stops and
					// entry 2 stays until the receiver replaces it.
					if (count < 3) {
						LogUtils.LOGE("adasd", "adas");
						textView_progress.setText(arr_progress_message[count]);
						count++;
						handlerProgress.postDelayed(runnable, 2000);
					} else {
						LogUtils.LOGV("adasd", "adas");
						stopProgressMessageHandler();
					}
				} catch (ArrayIndexOutOfBoundsException arrE) {
					arrE.printStackTrace();
					stopProgressMessageHandler();
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressMessageHandler();
				}

			}
		};
		startRepeatingTask();
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public void stopProgressMessageHandler() {
		if (handlerProgress != null && handlerProgress != null) {
			handlerProgress.removeCallbacks(runnable);
		}
		// Resetting count lets the next sync start again from the first message.
		count = 0;
	}

	void startRepeatingTask() {
		// Runs the first step on the calling thread right away; later steps are posted to the
		// handler.
		runnable.run();
	}

	class SyncCompleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				imageView_sync_now.clearAnimation();
				textView_last_sync_time.setText(Preferences.getString(Preferences.PrefType.USER_SYNC_TIME, DataSyncActivity.this));
				// Missing extras throw here; the catch prints the trace and the finally still
				// re-enables the icon.
				Utils.showCustomToast(DataSyncActivity.this, intent.getExtras().getString(BundleUtils.KEY_SYNC_COMPLETE, ""));
				textView_progress.setText("Thanks for your patience");
				stopProgressMessageHandler();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setSyncButtonClickable(true);

			}
		}
	}

	private void registerReciver() {
		IntentFilter ifilter_receiver = new IntentFilter(ACTION__SYNC_COMPLETED_INTENT);
		compleReceiver = new SyncCompleReceiver();
		registerReceiver(compleReceiver, ifilter_receiver);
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
	protected void onPause() {
		super.onPause();

	}

	private void setSyncButtonClickable(boolean b) {
		imageView_sync_now.setClickable(b);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button behaves like back.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
