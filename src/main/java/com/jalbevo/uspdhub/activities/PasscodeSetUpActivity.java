/*
 * Lets the user choose a new four-digit passcode by entering it twice on the same keypad layout
 * used for unlocking. Digits fill the four dot views through their tags, as on the unlock screen.
 * The first complete entry is kept in mPassCode, the dots are emptied and the label changes to ask
 * for confirmation. The second entry goes into mConfirmPassCode; if the two match, it is saved as
 * PASSCODE with the passcode flag switched on and the screen closes. A mismatch clears only the
 * confirmation, so the user retries it against the first code.
 */
package com.jalbevo.uspdhub.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

public class PasscodeSetUpActivity extends AppCompatActivity implements View.OnClickListener {

	private TableLayout grid;
	private TextView keyClear, code1, textLable, code2, code3, code4;
	private Button key0, key1, key3, key2, key4, key5, key6, key7, key8, key9;
	private ImageView keyBackspace;
	private Animation zoomin, slidLeft, shakeAnimation;
	/**
	 * An empty string marks the first phase; once four digits are stored, it does not change for
	 * the rest of the screen's lifetime.
	 */
	private String mPassCode = "";
	/**
	 * Empty while a confirmation is pending; reset to empty after each mismatch so the next four
	 * digits are checked again.
	 */
	private String mConfirmPassCode = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);
		findViews();
		Utils.setHomeScreenSyn(false,this);
	}


	/**
	 * No exception is caught here, so a missing animation resource fails onCreate. The clear key
	 * is always relabeled Cancel and centered, with -1 being RelativeLayout.TRUE.
	 */
	private void findViews() {

		zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
		slidLeft = AnimationUtils.loadAnimation(this, R.anim.go_next_in);
		shakeAnimation = AnimationUtils.loadAnimation(this,R.anim.shake);

		code1 = (TextView) findViewById(R.id.code1);
		code2 = (TextView) findViewById(R.id.code2);
		code3 = (TextView) findViewById(R.id.code3);
		code4 = (TextView) findViewById(R.id.code4);

		textLable = (TextView) findViewById(R.id.textLable);
		// The label keeps the layout's text until the first entry switches it to the confirmation
		// prompt.
		textLable.setTextColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR,PasscodeSetUpActivity.this));
		grid = (TableLayout) findViewById(R.id.grid);

		key1 = (Button) findViewById(R.id.key_1);
		key2 = (Button) findViewById(R.id.key_2);
		key3 = (Button) findViewById(R.id.key_3);
		key4 = (Button) findViewById(R.id.key_4);
		key5 = (Button) findViewById(R.id.key_5);
		key6 = (Button) findViewById(R.id.key_6);
		key7 = (Button) findViewById(R.id.key_7);
		key8 = (Button) findViewById(R.id.key_8);
		key9 = (Button) findViewById(R.id.key_9);

		keyClear = (TextView) findViewById(R.id.key_clear);
		keyClear.setText("Cancel");
		key0 = (Button) findViewById(R.id.key_0);
		keyBackspace = (ImageView) findViewById(R.id.key_backspace);

		keyBackspace.setOnClickListener(this);
		key1.setOnClickListener(this);
		key2.setOnClickListener(this);
		key3.setOnClickListener(this);
		key4.setOnClickListener(this);
		key5.setOnClickListener(this);
		key6.setOnClickListener(this);
		key7.setOnClickListener(this);
		key8.setOnClickListener(this);
		key9.setOnClickListener(this);
		keyClear.setOnClickListener(this);
		key0.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		keyClear.setLayoutParams(params);

	}


	@Override
	public void onClick(View v) {

		if (v == key1) {

			setPassCode("1");

		} else if (v == key2) {

			setPassCode("2");

		} else if (v == key3) {
			setPassCode("3");

		} else if (v == key4) {
			setPassCode("4");

		} else if (v == key5) {

			setPassCode("5");

		} else if (v == key6) {
			setPassCode("6");

		} else if (v == key7) {

			setPassCode("7");

		} else if (v == key8) {

			setPassCode("8");

		} else if (v == key9) {

			setPassCode("9");

		} else if (v == keyClear) {
			// Closes without calling setResult, so the caller gets the default RESULT_CANCELED.
			finish();

		} else if (v == key0) {

			setPassCode("0");

		} else if (v == keyBackspace) {

			deletePassCode();

		}

	}

	/**
	 * Fills the first empty dot; the fourth digit completes an entry built as s1+s2+s3 plus the
	 * pressed digit, e.g. 2, 5, 8 and then 1 give "2581". Which phase handles the entry depends on
	 * which of mPassCode and mConfirmPassCode is still empty.
	 */
	private void setPassCode(String value) {

		String s1 = (String) code1.getTag();
		if (s1 == null) {

			code1.setTag(value);
			code1.setBackgroundResource(R.drawable.white_dots);
			code1.startAnimation(zoomin);

		} else {

			String s2 = (String) code2.getTag();
			if (s2 == null) {
				code2.setTag(value);
				code2.setBackgroundResource(R.drawable.white_dots);
				code2.startAnimation(zoomin);

			} else {

				String s3 = (String) code3.getTag();

				if (s3 == null) {
					code3.setTag(value);
					code3.setBackgroundResource(R.drawable.white_dots);
					code3.startAnimation(zoomin);

				} else {
					String s4 = (String) code4.getTag();
					if (s4 == null) {
						code4.setTag(value);
						code4.startAnimation(zoomin);
						code4.setBackgroundResource(R.drawable.white_dots);
					}

					// First entry: it is saved and the dots are reset at once, with no delay, so
					// the confirmation starts on an empty row.
					if(mPassCode.equals(""))
					{
						mPassCode = s1+s2+s3+value;
						code1.setTag(null);
						code2.setTag(null);
						code3.setTag(null);
						code4.setTag(null);
						code1.setBackgroundResource(R.drawable.ring);
						code2.setBackgroundResource(R.drawable.ring);
						code3.setBackgroundResource(R.drawable.ring);
						code4.setBackgroundResource(R.drawable.ring);
						textLable.setText("Confirm passcode");
						textLable.startAnimation(slidLeft);
					}else if(mConfirmPassCode.equals(""))
					{
						// Example: a first entry of "2581" and a confirmation of "2518" differ, so
						// the confirmation is cleared and the dots shake; entering "2581" again
						// saves it.
						mConfirmPassCode = s1+s2+s3+value;
						if(mConfirmPassCode.equals(mPassCode))
						{
							// Writes the same PASSCODE preference that the unlock screen compares
							// against, and switches IS_PASSCODE_ON_OFF on in the same step.
							Preferences.add(Preferences.PrefType.PASSCODE,mConfirmPassCode.trim(),this);
							Preferences.add(Preferences.PrefType.IS_PASSCODE_ON_OFF,true,this);
							finish();
						}else {
							mConfirmPassCode = "";
							startShakeAnimation();
						}

					}
				}
			}

		}

	}

	/**
	 * Removes the last typed digit by clearing the highest filled dot, from fourth to first; it
	 * only touches the current entry, never mPassCode.
	 */
	private void deletePassCode() {

		String s4 = (String) code4.getTag();
		if (s4 != null) {
			code4.setTag(null);
			code4.setText("");
			code4.setBackgroundResource(R.drawable.ring);

		} else {
			String s3 = (String) code3.getTag();
			if (s3 != null) {
				code3.setTag(null);
				code3.setText("");
				code3.setBackgroundResource(R.drawable.ring);

			} else {

				String s2 = (String) code2.getTag();
				if (s2 != null) {
					code2.setTag(null);
					code2.setText("");
					code2.setBackgroundResource(R.drawable.ring);

				} else {

					String s1 = (String) code1.getTag();
					if (s1 != null) {
						code1.setTag(null);
						code1.setText("");
						code1.setBackgroundResource(R.drawable.ring);
					}
				}
			}

		}

	}

	/**
	 * Shakes all four dots, schedules their reset 200 ms later and vibrates for one second.
	 */
	private void startShakeAnimation() {
		code1.startAnimation(shakeAnimation);
		code2.startAnimation(shakeAnimation);
		code3.startAnimation(shakeAnimation);
		code4.startAnimation(shakeAnimation);
		clearPasscodeFileds();
		vibrate();
	}

	private void vibrate() {
		Vibrator v = null;
		try {
			v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the tag and background reset to the calling thread's Looper with a 200 ms delay, so
	 * the shake begins on the filled dots.
	 */
	private void clearPasscodeFileds()
	{
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				code1.setTag(null);
				code2.setTag(null);
				code3.setTag(null);
				code4.setTag(null);
				code1.setBackgroundResource(R.drawable.ring);
				code2.setBackgroundResource(R.drawable.ring);
				code3.setBackgroundResource(R.drawable.ring);
				code4.setBackgroundResource(R.drawable.ring);
			}
		};
		handler.postDelayed(runnable,200);
	}
}
