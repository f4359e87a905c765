/*
 * Shows a contact form that sends a message to the email address of the Company passed in through
 * getInstance's arguments, optionally with a photo and GPS coordinates. onCreate reads those
 * arguments, and findViews wires the widgets, hides the photo, anonymous and GPS rows according to
 * company flags, and loads themed drawables asynchronously. onClick starts a send after a network
 * check and, when GPS is off, a confirmation dialog; sendEmail then validates the form and either
 * calls sendMailServiceCall directly or first runs ImageUploadTask, whose onPostExecute makes the
 * same call once the photo is posted. The fields bitmap, fileName, str_lattitude and str_longitude
 * are shared across these steps, and sendNetworkCallback resets the form after a successful send.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.dialogfragments.AppCustomDialogFragment;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.ui.Selector;
import com.jalbevo.uspdhub.utils.AppDialog;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.ImagePicker;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.PhoneNumberInputFilter;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.jalbevo.uspdhub.utils.Validation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * The Class ContactUsFragment.
 */
@SuppressWarnings("ALL") public class ContactUsFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener,
        ImagePicker.ImageAttachmentListener {

    /** Prefix for JPEG file names. */
    public static final String JPEG_FILE_PREFIX = "IMG_";

    /** Suffix for JPEG file names. */
    public static final String JPEG_FILE_SUFFIX = ".jpg";

    /** Logger tag. */
    private static final String LOG_TAG = ContactUsFragment.class.getSimpleName();

    /** The app controller instance */
    private AppController mApp;

    /** The Activity context reference. */
    private Activity mContext;

    /** The AutocompleteTextView instance. */
    private AutoCompleteTextView edt_email, edt_phone;

    /** The CheckBox instance for GPS data. */
    private CheckBox tooglgBtn_gps;

    /** The CheckBox instance for anonymous. */
    private CheckBox tooglebtn_anonymous;

    /** The drawable for normal on state. */
    private Drawable drawableON;

    /** The drawable for normal off state. */
    private Drawable drawableOFF;

    /** The drawable for continue button in normal state. */
    private Drawable drawableContinueNormal;

    /** The drawable for continue button in selected state. */
    private Drawable drawable_continue_selected;

    /** The string for longitude. */
    private String str_longitude = "0";

    /** The string for lattitude. */
    private String str_lattitude = "0";

    /** ScrollView instance. */
    private ScrollView mScrollView;

    /** Whether the entered fields are valid. */
    private boolean isFieldValid;

    /** The edt_firstname. */
    private EditText edt_firstname;

    /** The edt_subject. */
    private EditText edt_subject;

    /** The edt_message. */
    private EditText edt_message;

    /** The btn_send. */
    private Button btn_send;

    /** The ll_anonymous. */
    private LinearLayout ll_anonymous;

    /** The ll_gps. */
    private LinearLayout ll_gps;

    /** The ll_user_info. */
    private LinearLayout ll_user_info;

    /** The image picker instance. */
    private ImagePicker mImagePicker;

    /** The image file name. */
    private String fileName;

    /** The img_photo_pic. */
    private ImageView img_photo_pic;

    /** The img_photo_add_remove. */
    private ImageView img_photo_add_remove;

    /** The fl_photo_pic. */
    private FrameLayout fl_photo_pic;

    /** The sourceType. */
    private String sourceType = "M";

    /** The bitmap. */
    private Bitmap bitmap;

    /** The isFromBulletin flag. */
    private boolean isFromBulletin;

    /** The ImageUploadTask AsyncTask instance. */
    private ImageUploadTask imageUploadTask;

    /** Callback for sending mail. */
    NetworkCallback<Object> sendNetworkCallback = new NetworkCallback<Object>() {
        // Runs when the SOAP call returns and first hides the progress dialog opened by
        // sendMailServiceCall. A non-null response that lacks the SendEmailResult property
        // produces no dialog at all.
        @Override public void onSuccess(Object response) {
            Utils.hideProgressDialog();
            if (response != null) {

                // The response is cast straight to a ksoap2 SoapObject, so this handler relies on
                // the service manager delivering that type.
                SoapObject mSoapObject = (SoapObject) response;
                if (mSoapObject.hasProperty("SendEmailResult")) {
                    Object result = mSoapObject.getProperty("SendEmailResult");
                    // Any result longer than seven characters is treated as a server message and
                    // shown as HTML text. "SUCCESS" has exactly seven characters, so only results
                    // of length seven or less reach the success check below, and any other short
                    // result counts as a failure.
                    if (result.toString().length() > 7) {
                        showAlert(Utils.getHtmlText(result.toString()));
                    } else if (result.toString().equalsIgnoreCase("SUCCESS")) {
                        AppCustomDialogFragment dialog =
                                AppCustomDialogFragment.newInstance("", "Message sent successfully.", "OK", "");
                        dialog.show(getActivity().getSupportFragmentManager(), "AppDialog");
                        // The rate-us prompt is chained to the OK button, so it appears only after
                        // the user dismisses the success message.
                        dialog.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {
                            @Override public void onButtonClick() {
                                showRateUsDialog();
                            }
                        });
                        // Clearing the uploaded photo's name keeps the next message from reporting
                        // this upload in its source value (see sendMailServiceCall).
                        fileName = "";
                        // Resets the form, restoring name, email and phone from the saved profile
                        // preferences rather than leaving them blank.
                        clearAllFields();
                    } else {
                        showAlert("Message not sent successfully.");
                    }
                }

            } else {
                showAlert("Message not sent successfully.");
            }
        }

        // A network or service failure also closes the progress dialog; the "" + concatenation
        // turns a null message into the text "null" instead of throwing.
        @Override public void onFailure(String errorMessge) {
            Utils.hideProgressDialog();
            showAlert("" + errorMessge);
        }

        // Runnables handed to this callback are ignored.
        @Override public void onRunable(Runnable runnable) {
        }
    };

    /** Input filter that formats digits as a phone number like "(123) 456-7890". */
    InputFilter filter = new InputFilter() {
        // Formats digits as "(123) 456-7890" by inserting punctuation according to dstart, the
        // insertion position in the existing text. Returning "" drops the typed characters and
        // returning null accepts them unchanged. Trace: typing 1 at position 0 gives "(1", then 2
        // gives "(12", typing 3 at position 3 gives "(123) ", then 4, 5 and 6 at positions 6 to 8
        // give "(123) 456", and 7 at position 9 becomes "-7".
        @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            if (source.length() > 0) {
                // Only the first inserted character is checked, so a paste that starts with a
                // digit is accepted whole.
                if (!Character.isDigit(source.charAt(0))) {
                    return "";
                }
                if (dstart == 3) {
                    return source + ") ";
                }
                if (dstart == 0) {
                    return "(" + source;
                }
                if (dstart == 5 || dstart == 9) {
                    return "-" + source;
                }
                // "(123) 456-7890" is fourteen characters long, so any insertion at position 14 or
                // later is refused, which caps the length.
                if (dstart >= 14) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Factory method for ContactUsFragment.
     *
     * @param pCompanyDetail
     *         The pCompanyDetail data
     * @param pTitle
     *         The pTitle data
     * @param pTitleImgUrl
     *         The pTitleImgUrl
     * @param pSourceType
     *         The pSourceType
     * @param pIsFromBulletin
     *         Whether the fragment is opened from a bulletin
     *
     * @return The object of ContactUsFragment
     */
    public static ContactUsFragment getInstance(final Company pCompanyDetail, final String pTitle,
            final String pTitleImgUrl, final String pSourceType, final boolean pIsFromBulletin) {
        // Values go into the argument Bundle rather than fields so the framework can hand them
        // back when it recreates the fragment.
        ContactUsFragment sFragment = new ContactUsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BundleUtils.KEY_COMPANY, pCompanyDetail);
        args.putString(BundleUtils.KEY_TOOLS_TITLE, pTitle);
        args.putString(BundleUtils.KEY_TOOLS_IMG_URL, pTitleImgUrl);
        args.putString(BundleUtils.KEY_TOOLS_SOURCETYPE, pSourceType);
        // This key is a literal string and must match the one read back in onCreate.
        args.putBoolean("isFromBulletin", pIsFromBulletin);
        sFragment.setArguments(args);
        return sFragment;
    }

    /**
     * Empty constructor is required for fragment.
     */
    public ContactUsFragment() {
    }

    /**
     * Keeps the attaching Activity as the context for progress dialogs, toasts, the service
     * manager, the device id lookup and the installation id.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Copies the arguments into str_title, str_title_img_url and mCompany, which this class does
     * not declare and so inherits from BaseFragment. Without arguments, sourceType keeps its
     * default of "M" and mCompany stays unset; if the source type key is missing, Bundle.getString
     * returns null and replaces the default.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            sourceType = bundle.getString(BundleUtils.KEY_TOOLS_SOURCETYPE);
            isFromBulletin = bundle.getBoolean("isFromBulletin");
        }

        mApp = AppController.getInstance();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built and findViews is skipped, so every widget field
        // stays null.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_contactus_fullscreen, container, false);
        findViews(rootView);

        return rootView;
    }

    /**
     * Used to set phone number to the AutoCompletion Textview.
     */
    private void setPhoneNumber() {
        // Offers the device's line number as the only suggestion in the phone field.
        // getPhoneNumber queries TelephonyManager on each call, so it runs twice here; a null or
        // empty number leaves the field without an adapter.
        if (getPhoneNumber() != null && getPhoneNumber().size() > 0) {
            edt_phone.setThreshold(0);
            edt_phone.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item,
                    getPhoneNumber()));
        }
    }

    /**
     * Used to init UI components and related stuff.
     *
     * @param rootView
     *         Root view
     */
    private void findViews(View rootView) {
        // The background colour comes from preferences, so the form follows the app's configured
        // theme.
        rootView.setBackgroundColor(Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, getActivity()));

        findViewInBaseFragment(rootView);

        // The picker is given this fragment as its ImageAttachmentListener; onActivityResult and
        // onRequestPermissionsResult forward to it.
        mImagePicker = new ImagePicker(getActivity(), this, true);

        mScrollView = (ScrollView) rootView.findViewById(R.id.scroolViewContactUS);
        fl_photo_pic = (FrameLayout) rootView.findViewById(R.id.fl_photo_pic);
        img_photo_pic = (ImageView) rootView.findViewById(R.id.img_photo_pic);
        img_photo_add_remove = (ImageView) rootView.findViewById(R.id.img_photo_add_remove);

        ll_gps = (LinearLayout) rootView.findViewById(R.id.ll_gps);
        tooglgBtn_gps = (CheckBox) rootView.findViewById(R.id.tooglgButton_gps);

        ll_anonymous = (LinearLayout) rootView.findViewById(R.id.ll_anonymous);
        tooglebtn_anonymous = (CheckBox) rootView.findViewById(R.id.tooglgButton_anonymous);
        ll_user_info = (LinearLayout) rootView.findViewById(R.id.ll_contactus_user_info);

        edt_firstname = (EditText) rootView.findViewById(R.id.edittext_contactus_firstname);

        edt_phone = (AutoCompleteTextView) rootView.findViewById(R.id.edittext_contactus_phone);
        edt_email = (AutoCompleteTextView) rootView.findViewById(R.id.edittext_contactus_email);

        edt_subject = (EditText) rootView.findViewById(R.id.edittext_contactus_subject);
        edt_message = (EditText) rootView.findViewById(R.id.edittext_contactus_message);
        btn_send = (Button) rootView.findViewById(R.id.btn_send);

        // Listeners are attached before setChecked(true), so checking the GPS toggle passes
        // through onCheckedChanged, where it changes nothing because only unchecking zeroes the
        // coordinates.
        tooglgBtn_gps.setOnCheckedChangeListener(this);
        tooglebtn_anonymous.setOnCheckedChangeListener(this);
        tooglgBtn_gps.setChecked(true);
        btn_send.setOnClickListener(this);
        fl_photo_pic.setOnClickListener(this);
        // The tag records whether a tap on the photo frame should pick a photo ("Add") or discard
        // the current one ("Remove"). onClick branches on it, and image_attachment and
        // clearAllFields update it.
        fl_photo_pic.setTag("Add");
        hideSearchView();
        // Opened from a bulletin, the detail header is hidden and no title is set.
        if (isFromBulletin) {
            rootView.findViewById(R.id.detailHeaderView).setVisibility(View.GONE);
        } else {
            setHederTitle(str_title, str_title_img_url);
        }

        if (mCompany != null) {
            // Company flags are text: any value other than "true", in any letter case, hides the
            // related row.
            if (!mCompany.isPhotoCapture.toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                fl_photo_pic.setVisibility(View.GONE);
            }

            // When the app_id string resource equals "13", the company's anonymous and GPS flags
            // are ignored and both rows are made INVISIBLE, which keeps their space in the layout.
            // Otherwise each row is removed with GONE according to its flag.
            if (!getString(R.string.app_id).equalsIgnoreCase("13")) {
                if (!mCompany.isAnonymous.toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                    ll_anonymous.setVisibility(View.GONE);
                }
                if (!mCompany.isGeoLocation.toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                    ll_gps.setVisibility(View.GONE);
                }
            } else {
                ll_anonymous.setVisibility(View.INVISIBLE);
                ll_gps.setVisibility(View.INVISIBLE);
            }
        }

        // The four loads below run asynchronously and may complete in any order. Each stores a
        // drawable and then tries to apply a selector, which happens only once both drawables of
        // its pair exist, so the load that finishes last takes effect. An empty preference URL
        // skips that load and the default backgrounds remain.
        ImageLoader sImgLoader = ImageLoader.getInstance();
        if (!Preferences.getString(Preferences.PrefType.OnImg, getActivity()).equalsIgnoreCase("")) {
            sImgLoader.loadImage(Preferences.getString(Preferences.PrefType.OnImg, getActivity()),
                    Utils.configureOptions(), new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // getActivity is checked again because a load may finish after the
                            // fragment has been detached.
                            if (loadedImage != null && getActivity() != null) {
                                drawableON = new BitmapDrawable(getActivity().getResources(), loadedImage);
                            }
                            setCheckBoxSelector();
                        }
                    });
        }

        if (!Preferences.getString(Preferences.PrefType.OffImg, getActivity()).equalsIgnoreCase("")) {
            sImgLoader.loadImage(Preferences.getString(Preferences.PrefType.OffImg, getActivity()),
                    Utils.configureOptions(), new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null && getActivity() != null) {
                                drawableOFF = new BitmapDrawable(getActivity().getResources(), loadedImage);
                            }
                            if (drawableOFF != null && drawableON != null) {
                                setCheckBoxSelector();
                            }
                        }
                    });
        }

        if (!Preferences.getString(Preferences.PrefType.ContinueButton, getActivity()).equalsIgnoreCase("")) {
            sImgLoader.loadImage(Preferences.getString(Preferences.PrefType.ContinueButton, getActivity()),
                    Utils.configureOptions(), new SimpleImageLoadingListener() {
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (getActivity() != null && loadedImage != null) {
                                drawableContinueNormal = new BitmapDrawable(getActivity().getResources(), loadedImage);
                                setSendButtonSelector();
                            }
                        }
                    });
        }

        // The pressed-state image URL is derived from the normal one by replacing "_n_" with
        // "_s_", so "continue_n_.png" becomes "continue_s_.png". An empty preference stays empty
        // and is skipped.
        String strSelectedImageUrl = Preferences.getString(Preferences.PrefType.ContinueButton, getActivity())
                .replaceAll("_n_", "_s_");
        if (!strSelectedImageUrl.equalsIgnoreCase("")) {
            sImgLoader.loadImage(strSelectedImageUrl, Utils.configureOptions(), new SimpleImageLoadingListener() {
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (getActivity() != null && loadedImage != null) {
                        drawable_continue_selected = new BitmapDrawable(getActivity().getResources(), loadedImage);
                        setSendButtonSelector();
                    }
                }
            });
        }

        // Prefills name, email and phone from the saved profile preferences.
        setFiledFromPreference();

        InputFilter[] filters = new InputFilter[] { new PhoneNumberInputFilter() };
        edt_phone.setFilters(filters);

        // If building the tip text fails, for example when mCompany is null, the error is only
        // logged so the rest of the setup still runs.
        try {
            TextView textView = (TextView) rootView.findViewById(R.id.textViewTipMsg);
            // The canned message stored for the company's PID is rendered as HTML, and Linkify
            // turns the links it recognises into clickable spans.
            textView.setText(Utils.getHtmlText(Preferences.getCannedMessage(getActivity(), mCompany.getPID())));
            Linkify.addLinks(textView, Linkify.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focus on the subject or message field triggers the delayed scroll in onFocusChange.
        edt_subject.setOnFocusChangeListener(this);
        edt_message.setOnFocusChangeListener(this);

        edt_firstname.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        edt_subject.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);

        // The message field accepts multiple lines with sentence capitalisation and shows at least
        // three lines.
        edt_message.setRawInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        edt_message.setImeOptions(EditorInfo.IME_NULL);
        edt_message.setMinLines(3);
    }

    /**
     * Used to set checkbox state selector.
     */
    protected void setCheckBoxSelector() {
        // Both toggles share the same on/off image pair, and nothing changes until both images
        // have loaded.
        if (drawableOFF != null && drawableON != null) {
            tooglebtn_anonymous.setBackgroundDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
            tooglgBtn_gps.setBackgroundDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
        }
    }

    /**
     * Used to set selector according to state.
     */
    public void setSendButtonSelector() {
        // Needs both the normal and the pressed image; Selector combines them into one state
        // drawable for the send button.
        if (getActivity() != null && drawable_continue_selected != null && drawableContinueNormal != null) {
            btn_send.setBackgroundDrawable(Selector.setSelectorDrawable(drawable_continue_selected,
                    drawableContinueNormal));
        }
    }

    /**
     * For the send button the network is checked first, and with GPS off the user must confirm;
     * choosing "NO" does nothing. For the photo frame, the tag decides between picking and
     * removing a photo.
     */
    @Override public void onClick(View view) {
        if (view == btn_send) {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                if (isGpsAvaliable()) {
                    sendEmail();
                } else {
                    DialogFragment dialog = AppDialog.newInstance("",
                            "GPS is currently turned off, would you still like to send this message?", "YES", "NO",
                            new AppDialog.onAppDialogkListenr() {
                                @Override public void onPostiveButtonClick() {
                                    sendEmail();
                                }

                                @Override public void onNativeButtonClick() {
                                }
                            });
                    dialog.show(getActivity().getSupportFragmentManager(), "ShowDialog");
                }
            } else {
                Utils.showNetWorkErrorDialog(getActivity());
            }

        } else if (view == fl_photo_pic) {
            // Removing a photo restores the add icon and the placeholder and recycles bitmap, so
            // the next sendEmail posts no upload.
            if (view.getTag().toString().equalsIgnoreCase("Remove")) {
                img_photo_add_remove.setImageBitmap(null);
                img_photo_add_remove.setBackgroundResource(R.drawable.ic_add_photo);
                fl_photo_pic.setTag("Add");
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_pick_bg);
                img_photo_pic.setImageBitmap(icon);
                // The isRecycled check prevents recycling the same bitmap twice.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            } else {
                mImagePicker.imagepicker(1);
            }
        }
    }

    /**
     * Used to send mail according to anonymous/Global user.
     */
    private void sendEmail() {
        // The anonymous path sends "1" with empty name, phone and email, and the other path sends
        // "0" with the field contents. With a photo attached, the mail is sent only after
        // ImageUploadTask finishes, from its onPostExecute.
        if (tooglebtn_anonymous.isChecked()) {
            LogUtils.LOGD(LOG_TAG, "anonynus on ");
            if (sendAnonymousMail()) {
                LogUtils.LOGD(LOG_TAG, "anonynus on valid");
                if (bitmap != null) {
                    // The task handle is kept so onPause and onDestroy can cancel it.
                    imageUploadTask = (ImageUploadTask) new ImageUploadTask().execute();
                } else {
                    LogUtils.LOGD(LOG_TAG, "anonynus on  with out image");
                    // The coordinates passed here are replaced inside sendMailServiceCall with
                    // values read from AppController.
                    sendMailServiceCall(mCompany.getEmailId(), edt_subject.getText().toString(),
                            edt_message.getText().toString(), "", "", "", mCompany.getPID(), mCompany.getUID(), "null",
                            str_lattitude, str_longitude, mCompany.getAddressByCommaSeperate(), "1",
                            Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                            getString(R.string.device_type), getString(R.string.app_id));
                }
            }
        } else if (sendValidatMail()) {
            if (bitmap != null) {
                imageUploadTask = (ImageUploadTask) new ImageUploadTask().execute();
            } else {
                sendMailServiceCall(mCompany.getEmailId(), edt_subject.getText().toString(),
                        edt_message.getText().toString(), edt_firstname.getText().toString(),
                        edt_phone.getText().toString(), edt_email.getText().toString(), mCompany.getPID(),
                        mCompany.getUID(), "null", str_lattitude, str_longitude, mCompany.getAddressByCommaSeperate(),
                        "0", Preferences.getString(Preferences.PrefType.DEVICE_ID, mContext),
                        getString(R.string.device_type), getString(R.string.app_id));
            }
        }
    }

    /**
     * Turning anonymous on disables the identity fields and greys their container. Their text is
     * kept, but anonymous sends pass empty strings instead. Unchecking GPS zeroes the coordinates
     * at once, and sendMailServiceCall zeroes them again at send time.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.tooglgButton_anonymous:
            if (isChecked) {
                edt_firstname.setEnabled(false);
                edt_phone.setEnabled(false);
                edt_email.setEnabled(false);
                ll_user_info.setBackgroundResource(R.drawable.shape_edittext_disable);
            } else {
                edt_firstname.setEnabled(true);
                edt_phone.setEnabled(true);
                edt_email.setEnabled(true);
                ll_user_info.setBackgroundResource(R.drawable.shape_edittext_bg);
            }
            break;
        case R.id.tooglgButton_gps:
            if (!isChecked) {
                str_lattitude = "0";
                str_longitude = "0";
            }
            break;
        default:
            break;
        }
    }

    /**
     * Get the phone number.
     *
     * @return The array list of phone number
     */
    private ArrayList<String> getPhoneNumber() {
        // Returns null rather than an empty list when no number is available, so callers must
        // check for null.
        TelephonyManager sTelemamanger = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String pPhoneNumber = sTelemamanger.getLine1Number();
        ArrayList<String> pPhoneNumbers = null;
        if (pPhoneNumber != null && pPhoneNumber.length() > 0) {
            pPhoneNumbers = new ArrayList<String>();
            pPhoneNumbers.add(pPhoneNumber);
        }
        return pPhoneNumbers;
    }

    /**
     * Only gaining focus matters. A new Handler posts the scroll one second later, and it scrolls
     * to the ScrollView's bottom edge.
     */
    @Override public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            new Handler().postDelayed(new Runnable() {

                @Override public void run() {
                    mScrollView.scrollTo(0, mScrollView.getBottom());
                }
            }, 1000);
        }
    }

    /**
     * Recycles any previous bitmap before taking the new one. The full picked bitmap is kept in
     * bitmap for the upload, while the preview is a separate copy scaled to the placeholder
     * drawable's intrinsic size. A null file leaves no photo and keeps the frame tag unchanged.
     */
    @Override public void image_attachment(int called_from, int which, String filePath, Bitmap file, Uri imageUri) {
        if (bitmap != null && !bitmap.isRecycled()) {
            img_photo_pic.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = file;
        if (bitmap != null) {

            img_photo_add_remove.setImageBitmap(null);
            img_photo_add_remove.setBackgroundResource(R.drawable.ic_remove_photo);
            fl_photo_pic.setTag("Remove");
            Drawable sDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_photo_pick_bg);
            int imageWidth = sDrawable.getIntrinsicWidth();
            int imageHeight = sDrawable.getIntrinsicHeight();
            // If the preview copy cannot be built, a toast is shown, but the attachment stays in
            // place with the tag set to "Remove".
            Bitmap sBitmap = mImagePicker.compressImage(imageUri.toString(), imageHeight, imageWidth);
            if (sBitmap != null) {
                img_photo_pic.setImageBitmap(sBitmap);
            } else {
                Utils.showCustomLongToast(getActivity(), getResources().getString(R.string.error_image_display));
            }
        }
    }

    /**
     * Used to validate the subject for an anonymous mail.
     *
     * @return True if success otherwise false
     */
    public boolean sendAnonymousMail() {
        // Only the subject is required. The result is also stored in isFieldValid, which
        // sendValidatMail shares.
        String subject = edt_subject.getText().toString();

        if (!subject.equalsIgnoreCase("")) {
            isFieldValid = true;
        } else {
            showAlert("Please enter subject.");
            isFieldValid = false;
        }
        return isFieldValid;
    }

    /**
     * Used to send mail.
     *
     * @param pToEmailID
     *         To email id
     * @param pSubject
     *         The subject for mail
     * @param pBody
     *         Message body
     * @param pUserName
     *         UserName
     * @param mobileNumber
     *         The mobile number
     * @param contactEmailID
     *         Contact email id
     * @param pProfileID
     *         The profile id
     * @param pUserID
     *         The user id
     * @param pPhotoBytes
     *         Bytes of the image
     * @param pLatitude
     *         Latitude of the user current location
     * @param pLongitude
     *         Longitude of the user current location
     * @param pAddress
     *         Address of the user current location
     * @param pIsAnonymous
     *         Flag for anonymous/global user
     * @param pDeviceID
     *         Device id of the platform
     * @param pDeviceType
     *         Device type
     * @param pAppID
     *         The app id
     */
    private void sendMailServiceCall(String pToEmailID, String pSubject, String pBody, String pUserName,
            String mobileNumber, String contactEmailID, String pProfileID, String pUserID, String pPhotoBytes,
            String pLatitude, String pLongitude, String pAddress, String pIsAnonymous, String pDeviceID,
            String pDeviceType, String pAppID) {

        // The request is built mostly from current state. Subject and message are read from
        // edt_subject and edt_message, and the recipient, profile id and user id from mCompany.
        // Device type and app id come from resources. The name, phone, email, anonymous flag and
        // device id come from the arguments.
        LogUtils.LOGE("sendMailServiceCall", "sendMailServiceCall");

        // Coordinates are read from AppController at send time, and an unchecked GPS toggle forces
        // both to "0".
        str_lattitude = mApp.getmLatitude();
        str_longitude = mApp.getmLongitude();

        if (!tooglgBtn_gps.isChecked()) {
            str_lattitude = "0";
            str_longitude = "0";
        }

        // Append the uploaded image name to the source type, if any
        String pSource = sourceType;
        // After a photo upload, the source becomes the source type, a comma and the upload's file
        // name, such as "M," followed by the timestamped name; otherwise it is the source type
        // alone.
        if (fileName != null && !fileName.equals("")) {
            pSource = sourceType + "," + fileName;
        }

        // sendNetworkCallback hides this dialog on both success and failure.
        Utils.showProgressDialog(mContext, "Sending mail", "Sending mail...");
        String finaltext = edt_message.getText().toString();
        // Trims the message, collapses runs of two or more newlines to exactly two, then turns
        // each newline into "<br>". For example, "a\n\n\n\nb" becomes "a\n\nb" and then
        // "a<br><br>b".
        finaltext = finaltext.trim().replaceAll("(\n){2,}", "\n\n");
        finaltext = finaltext.replace("\n", "<br>");
        // Subject, message and name go through Utils.stringToHtmlString, and the message is passed
        // after its "<br>" tags have been inserted. Installation.id supplies the installation
        // identifier.
        SoapServiceManager.getInstance(mContext)
                .sendMail(mCompany.getEmailId(), Utils.stringToHtmlString(edt_subject.getText().toString()),
                        Utils.stringToHtmlString(finaltext), Utils.stringToHtmlString(pUserName), mobileNumber,
                        contactEmailID, mCompany.getPID(), mCompany.getUID(), "null", pSource, str_lattitude,
                        str_longitude, mCompany.getAddressByCommaSeperate(), pIsAnonymous, pDeviceID,
                        getString(R.string.device_type), getString(R.string.app_id), Installation.id(mContext), "",
                        sendNetworkCallback);

    }

    /**
     * Used to validate the mail input fields.
     *
     * @return True if success otherwise false
     */
    public boolean sendValidatMail() {
        // Checks run in this order: name present, at least one of phone or email, subject present,
        // then email validity when an email is given, then phone length of exactly 12 or 0 after
        // trimming. The first failing check shows its alert and the method returns false.
        String fName = edt_firstname.getText().toString();
        String email = edt_email.getText().toString();
        String phoneNo = edt_phone.getText().toString();
        String subject = edt_subject.getText().toString();

        if (!isValidateName(fName)) {
            isFieldValid = false;
            if (fName.equals("")) {
                showAlert("Please enter your name.");
            } else {
                showAlert("Please enter valid name.");
            }
        } else if (phoneNo.equals("") && email.equals("")) {
            showAlert("Please enter an email or phone number.");
            isFieldValid = false;
        } else if (!subject.equalsIgnoreCase("")) {
            // With the email empty, the earlier check guarantees a phone number, so it must be
            // exactly 12 characters, such as "123-456-7890" as produced by setFiledFromPreference.
            if (edt_email.getText().toString().equalsIgnoreCase("")) {
                if (edt_phone.getText().toString().trim().length() == 12
                        || edt_phone.getText().toString().trim().length() == 0) {
                    isFieldValid = true;
                } else {
                    showAlert("Please enter valid phone number.");
                    isFieldValid = false;
                }
            } else if (Validation.isEmailAddress(edt_email, true)) {
                if (edt_phone.getText().toString().trim().length() == 12
                        || edt_phone.getText().toString().trim().length() == 0) {
                    isFieldValid = true;
                } else {
                    isFieldValid = false;
                    showAlert("Please enter valid phone number.");
                }
            } else {
                isFieldValid = false;
                showAlert("Please enter valid email.");
            }
        } else {
            isFieldValid = false;
            showAlert("Please enter subject.");
        }
        return isFieldValid;
    }

    /**
     * Used alert for entered field validation.
     *
     * @param pMessage
     *         The message for alert
     */
    public void showAlert(String pMessage) {
        // All validation and result messages go through Utils.showDialog on the current activity.
        Utils.showDialog(getActivity(), pMessage);
    }

    /**
     * Used to validate the name field.
     *
     * @param pName
     *         Name of the user
     *
     * @return True if success otherwise false
     */
    private boolean isValidateName(String pName) {
        // A name counts as valid with at least one character, so a name made only of spaces
        // passes.
        if (pName.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * AsyncTask subclass for uploading image on the server.
     */
    class ImageUploadTask extends AsyncTask<Void, Void, String> {

        /** String for new line. */
        String crlf = "\r\n";

        /** String for two hyphens. */
        String twoHyphens = "--";

        /** The boundary. */
        String boundary = "*****";

        /** The attachment name. */
        String attachmentName = "uploaded";

        /** The attachment file name. */
        String attachmentFileName = "image.jpg";

        /**
         * The progress dialog opened here is closed in onPostExecute or, after a cancel, in
         * onCancelled.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();
            Utils.showProgressDialog(mContext, "Uploading photo", "Uploading photo...");
        }

        /**
         * Posts the picked bitmap as a multipart form to handler.ashx, with the generated file
         * name and the company PID as query parameters. The server base URL depends on the
         * IS_STAGE_SERVER_1 preference. Returns the whole response body, or null after any
         * exception.
         */
        @Override protected String doInBackground(Void... unsued) {
            String response2 = null;
            try {
                LogUtils.LOGE(LOG_TAG, "sending image");
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String strDate = sdf.format(date);
                // fileName is written here on the background thread and read later by
                // sendMailServiceCall to build the source value. The name is a timestamp to the
                // second in the default time zone plus ".jpg".
                fileName = strDate + JPEG_FILE_SUFFIX;

                String urlString;
                if (Preferences.getBoolean(Preferences.PrefType.IS_STAGE_SERVER_1, getActivity())) {
                    urlString =
                            getString(R.string.contact_upload_url_stage) + "/m_service/handler.ashx?PhotoCaption=" + fileName
                                    + "&PID=" + mCompany.PID;
                } else {
                    urlString =
                            getString(R.string.contact_upload_url) + "/m_service/handler.ashx?PhotoCaption=" + fileName
                                    + "&PID=" + mCompany.PID;
                }
                LogUtils.LOGV("SoapManagerBase", "URI:" + urlString);
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(true);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cache-Control", "no-cache");
                // The boundary in this header must match the separators written into the body
                // below.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);

                DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                // The body is "--*****\r\n", a Content-Disposition line naming the part "uploaded"
                // with filename "image.jpg", a blank line, the JPEG bytes, "\r\n", and finally the
                // closing "--*****--\r\n".
                request.writeBytes(this.twoHyphens + this.boundary + this.crlf);
                request.writeBytes(
                        "Content-Disposition: form-data; name=\"" + this.attachmentName + "\";filename=\""
                                + this.attachmentFileName + "\"" + this.crlf);
                request.writeBytes(this.crlf);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is encoded at quality 100 into memory in full before it is written to
                // the connection.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byte_arr = stream.toByteArray();

                request.write(byte_arr);
                request.writeBytes(this.crlf);

                request.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.crlf);

                request.flush();
                request.close();

                // Opening the input stream waits for the server's reply. Each line read is
                // followed by "\n", so a reply with even one blank line is non-empty.
                InputStream responseStream = new BufferedInputStream(conn.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                String line = "";

                StringBuilder stringBuilder = new StringBuilder();

                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();

                response2 = stringBuilder.toString();

                responseStream.close();

                conn.disconnect();
                return response2;
            } catch (Exception e) {
                // Exceptions are logged and null is returned, which onPostExecute treats as a
                // failed upload.
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }

            return null;

        }

        @Override protected void onProgressUpdate(Void... unsued) {
        }

        /**
         * After a cancel, onPostExecute does not run, so the progress dialog is closed here and no
         * mail is sent.
         */
        @Override protected void onCancelled() {
            super.onCancelled();
            Utils.hideProgressDialog();
        }

        /**
         * Used to read the streams.
         *
         * @param is
         *         Input stream
         *
         * @return String
         */
        private String readStream(InputStream is) {
            // Joins the lines with no separator between them. On an IOException the text read so
            // far is returned, and the reader is closed in the finally block.
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();

            try {
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return sb.toString();
        }

        /**
         * Only an empty response body counts as success. A non-empty body or null shows a failure
         * toast and sends no mail, and the form and bitmap are kept unchanged.
         */
        @Override protected void onPostExecute(String sResponse) {
            try {
                Utils.hideProgressDialog();

                if (sResponse != null && !sResponse.equals("")) {
                    Utils.showToast(mContext, "Photo not uploaded successfully");
                } else if (sResponse == null) {
                    Utils.showToast(mContext, "Photo not uploaded successfully");
                } else {
                    // bitmap is cleared, not recycled, so a later send does not upload it again,
                    // while fileName still marks this mail's source.
                    bitmap = null;
                    if (tooglebtn_anonymous.isChecked()) {
                        // Uses the same anonymous and named split as sendEmail, with flags "1" and
                        // "0".
                        sendMailServiceCall(mCompany.getEmailId(), edt_subject.getText().toString(),
                                edt_message.getText().toString(), "", "", "", mCompany.getPID(), mCompany.getUID(),
                                "null", str_lattitude, str_longitude, mCompany.getAddressByCommaSeperate(), "1",
                                Preferences.getString(Preferences.PrefType.DEVICE_ID, mContext),
                                getString(R.string.device_type), getString(R.string.app_id));
                    } else {
                        sendMailServiceCall(mCompany.getEmailId(), edt_subject.getText().toString(),
                                edt_message.getText().toString(), edt_firstname.getText().toString(),
                                edt_phone.getText().toString(), edt_email.getText().toString(), mCompany.getPID(),
                                mCompany.getUID(), "null", str_lattitude, str_longitude,
                                mCompany.getAddressByCommaSeperate(), "0",
                                Preferences.getString(Preferences.PrefType.DEVICE_ID, mContext),
                                getString(R.string.device_type), getString(R.string.app_id));
                    }
                }
            } catch (Exception exception) {
                // Any exception while sending is shown as a toast and logged instead of crashing
                // the callback.
                Utils.showToast(mContext, "" + exception.getMessage());
                Log.e(exception.getClass().getName(), exception.getMessage(), exception);
            }

        }
    }

    /**
     * Leaving the screen hides the keyboard and cancels any running upload with interruption, so
     * onCancelled runs instead of onPostExecute and no mail is sent. The reference is then
     * dropped.
     */
    public void onPause() {
        super.onPause();
        Utils.hideKeyBoard(getActivity(), edt_message);
        if (imageUploadTask != null) {
            imageUploadTask.cancel(true);
        }
        imageUploadTask = null;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Repeats the cancellation; when onPause has already dropped the reference, this does
        // nothing.
        if (imageUploadTask != null) {
            imageUploadTask.cancel(true);
        }
        imageUploadTask = null;
    }

    /**
     * Used to reset the user fields from preferences, clear the text fields and remove the picked photo.
     */
    public void clearAllFields() {
        // Restores the profile values, clears subject and message, and returns the photo frame to
        // its "Add" state with the placeholder image and a recycled bitmap.
        setFiledFromPreference();
        edt_message.setText("");
        edt_subject.setText("");
        img_photo_add_remove.setImageBitmap(null);
        img_photo_add_remove.setBackgroundResource(R.drawable.ic_add_photo);
        fl_photo_pic.setTag("Add");
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_pick_bg);
        img_photo_pic.setImageBitmap(icon);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * The first letter is capitalised only when the name is longer than one character, so "abc"
     * becomes "Abc" and a one-character name stays unchanged. The phone number loses its
     * parentheses and its spaces become hyphens, so "(123) 456-7890" becomes "123-456-7890", the
     * 12-character form sendValidatMail accepts.
     */
    private void setFiledFromPreference() {
        String sMyProfileName = Preferences.getString(Preferences.PrefType.MYPROFILE_NAME, getActivity());
        if (sMyProfileName.length() > 1) {
            sMyProfileName = Character.toUpperCase(sMyProfileName.charAt(0)) + sMyProfileName.substring(1);
        }
        edt_firstname.setText(sMyProfileName);
        edt_email.setText(Preferences.getString(Preferences.PrefType.MYPROFILE_EMAIL, getActivity()));
        String sMyProfilePHONE = Preferences.getString(Preferences.PrefType.MYPROFILE_PHONENUMBER, getActivity());
        sMyProfilePHONE = sMyProfilePHONE.replace("(", "").replace(")", "").replace(" ", "-");
        edt_phone.setText(sMyProfilePHONE);
    }

    /**
     * This result decides whether onClick sends at once or asks for confirmation first.
     */
    private boolean isGpsAvaliable() {
        return LocationUtils.isGpsEnable(getActivity());
    }

    /**
     * Hides the soft keyboard using the name field's window token; any error is only logged.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edt_firstname.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Every result goes to the picker first; only the location request code is also handled
        // here.
        mImagePicker.request_permission_result(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequest.LOCATION) {
            // Granted means exactly one result and it is granted. A grant with GPS still off asks
            // the user to enable it; anything else shows the denied message.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!LocationUtils.isGpsEnable(getActivity())) {
                    Utils.showCustomLongToast(getActivity(), "Enable GPS in your mobile");
                }
            } else {
                Utils.showCustomToast(getActivity(), getString(R.string.location_permission_denied));
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the picker, which was created with this fragment as
        // its listener.
        mImagePicker.onActivityResult(requestCode, resultCode, data);
    }
}
