/*
 * Presents a push message as a transparent, untitled dialog-style activity whose layout and
 * buttons depend on the intent extras. A non-system push keeps the profile and item ids, and its
 * View button reopens HomeActivity with them and the push flags. A system push hides View,
 * relabels Cancel, shows the title and quote title, and may vibrate and play a sound. Back is
 * ignored, so the dialog closes only through a button.
 */
package com.jalbevo.uspdhub;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

public class NotificationDialog extends AppCompatActivity implements View.OnClickListener {

    private TextView textViewNotificationMessage;

    private Button buttonCancel, buttonView;

    /**
     * These default to empty strings, so View still sends non-null extras when the intent carried
     * no bundle or no ids.
     */
    private String profileId = "", message = "", id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pushnotification_dialog);

        findViews();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // A missing flag reads as false, so any push without it is treated as a non-system
            // push.
            boolean isSystemPush = bundle.getBoolean(BundleUtils.kEY_PUSH_IS_SYSTEM, false);
            message = bundle.getString(BundleUtils.kEY_PUSH_NOTIFICATIONS_MESSAGE);

            if (!isSystemPush) {
                profileId = bundle.getString(BundleUtils.KEY_PUSH_NOTIFICATIONS_PROFILEID, "");
                id = bundle.getString(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, "");

                // Resume Foreground action

                Utils.setHomeScreenSyn(true, this);
                HomeActivity.isAppInForeground = true;

            } else {
                // System push message

                try {

                    Utils.setHomeScreenSyn(false, this);

                    buttonView.setVisibility(View.GONE);
                    // With View hidden, the one remaining button shows the close string but still
                    // runs the cancel branch of onClick.
                    buttonCancel.setText(getString(R.string.close));

                    TextView textView_title = (TextView) findViewById(R.id.textView_title);
                    textView_title.setVisibility(View.VISIBLE);
                    // The title background follows the TITLE_BAR_COLOR preference.
                    textView_title.setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, this));

                    TextView textView_quote_title = (TextView) findViewById(R.id.textView_quote_title);
                    textView_quote_title.setVisibility(View.VISIBLE);
                    textView_quote_title.setText(Utils
                            .getHtmlText(bundle
                                    .getString(BundleUtils.kEY_PUSH_QUOTE_TITLE,
                                            "")));
                    // The PLAY_SOUND extra only permits feedback; vibrate and playSound each check
                    // their own preference before acting.
                    if (bundle.getBoolean(BundleUtils.kEY_PUSH_PLAY_SOUND, false)) {
                        vibrate();
                        playSound();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs for both modes; message stays empty when no bundle arrived.
        textViewNotificationMessage.setText(Utils.getHtmlText(message));

        setTitle("");

    }

    private void findViews() {

        textViewNotificationMessage = (TextView) findViewById(R.id.textView_notification_message);
        buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonView = (Button) findViewById(R.id.button_view);

        buttonCancel.setOnClickListener(this);
        buttonView.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if (v == buttonCancel) {
            finish();
            // Broadcasts the dismissal with the closeTestPushDialog extra after finish is
            // requested, so receivers elsewhere can react to it.
            Intent intent_new_fav = new Intent("custom.intent.action.defult");
            intent_new_fav.putExtra("closeTestPushDialog", true);
            sendBroadcast(intent_new_fav);


        } else if (v == buttonView) {
            Utils.setHomeScreenSyn(false, this);
            Intent intent = new Intent(this, HomeActivity.class);
            // With CLEAR_TOP, any activities above an existing HomeActivity in the task are
            // finished first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS, true);
            intent.putExtra(BundleUtils.KEY_PUSH_NOTIFICATIONS_PROFILEID, profileId);
            intent.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, id);

            intent.putExtra(BundleUtils.KEY_PUSH_FOREGROUND, true);
            startActivity(intent);
            finish();

        }

    }



    /**
     * Left empty so the back key cannot dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }


    /**
     * Plays the default notification sound on the notification stream when the SOUND preference is
     * set. The player is prepared synchronously and released by its completion listener.
     */
    private void playSound() {
        try {
            if (Preferences.getBoolean(Preferences.PrefType.SOUND, this)) {
                Uri notification = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                MediaPlayer mp = new MediaPlayer();

                try {
                    mp.setDataSource(this, notification);
                    // MediaPlayer only honours the stream type when it is set before prepare.
                    mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mp.prepare();

                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer player) {

                            player.release();

                        }
                    });

                    mp.start();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Vibrates for 1000 ms, and only when the VIRATE preference is true.
     */
    private void vibrate() {
        if (Preferences.getBoolean(Preferences.PrefType.VIRATE, this)) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        }

    }

}
