/*
 * Shows a dialog that collects a message, optional contact details and an optional photo, and
 * hands them to a caller-supplied OnPublicCustomMsgListener. onCreateDialog reads the arguments
 * set by newInstance before calling findViews, because findViews uses them to choose which fields
 * are visible, prefilled and validated. onStart then replaces the Send button's handler so that
 * isFiledsValid can keep the dialog open on bad input. With no photo attached, Send calls the
 * listener at once; with a photo, ImageUploadTask posts it as multipart data and calls the
 * listener only after an empty server reply. The bitmap field and fileName are shared by the
 * picker callback, the Send handler and the upload task.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.ui.Selector;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.ImagePicker;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.PhoneNumberInputFilter;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.jalbevo.uspdhub.utils.Validation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import java.util.Date;

/**
 * Acts as the photo frame's click listener, the anonymous toggle's check listener and the
 * ImagePicker's attachment listener, so all three kinds of event land in this class.
 */
public class PublicCallModuleCustomMsgDialogFragment extends DialogFragment implements
        OnClickListener, OnCheckedChangeListener, ImagePicker.ImageAttachmentListener {

    private EditText mEdittextName, mEdittextEmail, mEdittextMessage, mEdittextPhone;
    private ImageView mImageViewCustomPrivateMsg, mImgPhotoAddRemove;
    private CheckBox tooglebtn_anonymous;
    /**
     * Checked and unchecked images for the anonymous toggle, loaded asynchronously from preference
     * URLs; the custom selector is applied only once both are non-null.
     */
    private Drawable drawableON, drawableOFF;
    /**
     * Copied from the arguments in onCreateDialog; they decide whether the message box and photo
     * frame are shown and whether a GPS warning appears.
     */
    private boolean mIsCustomMsg, mIsImage, mIsGpsRequired;
    private String mPid, mRequestModule;
    private View ll_anonymous;
    /**
     * Set to a timestamp name when an upload starts and passed to the listener as the photo's
     * name; it stays empty when the message is sent without a photo.
     */
    private String fileName = "";
    private OnPublicCustomMsgListener mListener;
    private OnNegativeButtonClickListener mNegativeButtonClickListener;
    private LinearLayout mLlUserInfo;
    private FrameLayout mFlPhotoPic;
    /**
     * Compared against 111, 112 and 113 to choose which contact fields appear and how they are
     * checked; this default holds only until onCreateDialog overwrites it from the arguments.
     */
    private String appUserAnonymousType = "111";
    /**
     * The full-size image chosen in the picker, uploaded as is on Send; null means no photo, which
     * routes Send to the direct listener call instead of ImageUploadTask.
     */
    private Bitmap bitmap;
    private TextView mTextViewErrorMsg, mTextViewMessageCount;
    private ImagePicker mImagePicker;

    /**
     * Android recreates fragments through this no-argument constructor, so all setup values come
     * from the arguments bundle rather than from constructor parameters.
     */
    public PublicCallModuleCustomMsgDialogFragment() {
        mRequestModule = "";
    }

    /**
     * Recycles any earlier photo before storing the new one, clearing the preview first so the
     * view never draws a recycled bitmap. The full bitmap is kept for upload, while the preview
     * shows a smaller copy from the picker's compressImage. Setting the frame tag to "Remove"
     * makes the next tap on the frame discard the photo instead of opening the picker.
     */
    @Override
    public void image_attachment(int from, int cam_r_gal, String filename, Bitmap file, Uri uri) {
        if (bitmap != null && !bitmap.isRecycled()) {
            mImageViewCustomPrivateMsg.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }

        bitmap = file;
        if (bitmap != null) {
            mImgPhotoAddRemove.setImageBitmap(null);
            mImgPhotoAddRemove.setBackgroundResource(R.drawable.ic_remove_photo);
            mFlPhotoPic.setTag("Remove");

            // The placeholder drawable's intrinsic size is the target size for the preview copy;
            // the picker receives height before width.
            Drawable backgroundImage = ContextCompat.getDrawable(getActivity(), R.drawable.ic_photo_pick_bg);
            int width = backgroundImage.getIntrinsicWidth();
            int height = backgroundImage.getIntrinsicHeight();
            // This local copy shadows the field: it is only for display, while the field keeps the
            // original for the upload.
            Bitmap bitmap = mImagePicker.compressImage(uri.toString(), height, width);
            if (bitmap != null) {
                mImageViewCustomPrivateMsg.setImageBitmap(bitmap);
            } else {
                Utils.showCustomLongToast(getActivity(), getResources().getString(R.string.error_image_display));
            }
        }
    }

    /**
     * Anonymous sends pass empty strings for name, phone and email; fileName is empty unless a
     * photo was uploaded first.
     */
    public interface OnPublicCustomMsgListener {
        void customMsg(String name, String phoneNumber, String email, String message, String fileName);
    }

    public interface OnNegativeButtonClickListener {
        void negativeButtonClicked();
    }

    public void setOnPublicCustomMsgListener(OnPublicCustomMsgListener listener) {
        mListener = listener;
    }

    public void setNegativeButtonClickListener(OnNegativeButtonClickListener listener) {
        mNegativeButtonClickListener = listener;
    }


    /**
     * The values go into a Bundle so they survive fragment recreation; the keys must match the
     * ones read back in onCreateDialog.
     */
    public static PublicCallModuleCustomMsgDialogFragment newInstance(String pid, String appUserAnonymousType,
                                                                      boolean isCustomMsg, boolean isImage,
                                                                      boolean isGpsRequired, String requestModule) {

        PublicCallModuleCustomMsgDialogFragment fragment = new PublicCallModuleCustomMsgDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PID", pid);
        bundle.putString("appUserAnonymousType", appUserAnonymousType);
        bundle.putBoolean("isCustomMsg", isCustomMsg);
        bundle.putBoolean("isImage", isImage);
        bundle.putBoolean("isGpsRequired", isGpsRequired);
        bundle.putString("requestModule", requestModule);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_public_call_module_custom_msg, null);

        // These must be read before findViews, which decides visibility, prefill and focus from
        // them.
        Bundle bundle = getArguments();
        mPid = bundle.getString("PID");
        appUserAnonymousType = bundle.getString("appUserAnonymousType");
        mIsCustomMsg = bundle.getBoolean("isCustomMsg");
        mIsImage = bundle.getBoolean("isImage");
        mIsGpsRequired = bundle.getBoolean("isGpsRequired");
        mRequestModule = bundle.getString("requestModule");

        findViews(view);

        // This Send handler is a placeholder, because AlertDialog dismisses after any button
        // registered this way; onStart replaces it with a listener that can keep the dialog open
        // when validation fails.
        builder.setView(view)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do Nothing
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel hides the keyboard, notifies the optional negative listener and
                    // closes the dialog; nothing typed is passed on.
                    public void onClick(DialogInterface dialog, int id) {

                        Utils.hideKeyBoard(getActivity(), mEdittextMessage);

                        if (mNegativeButtonClickListener != null) {
                            mNegativeButtonClickListener.negativeButtonClicked();
                        }

                        PublicCallModuleCustomMsgDialogFragment.this.dismiss();
                    }
                });

        return builder.create();
    }

    @SuppressWarnings("deprecation")
    private void findViews(View rootView) {
        mLlUserInfo = (LinearLayout) rootView.findViewById(R.id.ll_user_info);
        ll_anonymous = rootView.findViewById(R.id.ll_anonymous);
        mEdittextName = (EditText) rootView.findViewById(R.id.edittext_name);
        mEdittextPhone = (EditText) rootView.findViewById(R.id.edittext_phone);
        mEdittextEmail = (EditText) rootView.findViewById(R.id.edittext_email);
        mEdittextMessage = (EditText) rootView.findViewById(R.id.edittext_message);
        mTextViewMessageCount = (TextView) rootView.findViewById(R.id.textViewMessageCount);
        mFlPhotoPic = (FrameLayout) rootView.findViewById(R.id.fl_photo_pic_public);
        mImageViewCustomPrivateMsg = (ImageView) rootView.findViewById(R.id.imageViewCustompublicMsg);
        mImgPhotoAddRemove = (ImageView) rootView.findViewById(R.id.img_photo_add_remove);
        // The frame's tag records its mode: "Add" opens the picker on tap, and "Remove" discards
        // the current photo (see onClick).
        mFlPhotoPic.setTag("Add");
        mFlPhotoPic.setOnClickListener(this);
        // isFiledsValid later requires a non-empty phone value to be exactly 12 characters long.
        mEdittextPhone.setFilters(new InputFilter[]{new PhoneNumberInputFilter()});
        mTextViewErrorMsg = (TextView) rootView.findViewById(R.id.textViewErrorMsg);

        tooglebtn_anonymous = (CheckBox) rootView.findViewById(R.id.tooglgButton_anonymous);
        tooglebtn_anonymous.setOnCheckedChangeListener(this);

        // The picker is given this fragment as its attachment listener, so picked images arrive in
        // image_attachment.
        mImagePicker = new ImagePicker(getActivity(), this, true);

        // A missing connection only raises a toast here; the dialog still opens, and the check is
        // repeated before a photo upload.
        if (!NetworkConnection.isNetworkAvailable(getActivity())) {
            Utils.showCustomToast(getActivity(), "No connection.");
        }

        // An empty message means no GPS warning is needed and the error view is hidden; otherwise
        // it keeps the text and the visibility the layout gives it.
        String mesg = "";
        if (mIsGpsRequired && !LocationUtils.isGpsEnable(getActivity())) {
            mesg = "Your location is required. Please enable GPS services in settings.";
        }
        mTextViewErrorMsg.setText(mesg);
        if (mesg.equals("")) {
            mTextViewErrorMsg.setVisibility(View.GONE);
        }

        // For type 113, all contact fields, their dividers and the anonymous toggle are hidden, so
        // only the message can be entered; isFiledsValid then checks nothing but the message.
        if ("113".equalsIgnoreCase(appUserAnonymousType)) {
            mEdittextName.setVisibility(View.GONE);
            mEdittextPhone.setVisibility(View.GONE);
            mEdittextEmail.setVisibility(View.GONE);
            rootView.findViewById(R.id.name_divider).setVisibility(View.GONE);
            rootView.findViewById(R.id.phone_divider).setVisibility(View.GONE);
            rootView.findViewById(R.id.email_divider).setVisibility(View.GONE);

            ll_anonymous.setVisibility(View.GONE);

            mEdittextMessage.requestFocus();
        } else {
            // The anonymous toggle is shown for every type except 111, for example 112.
            ll_anonymous.setVisibility("111".equalsIgnoreCase(appUserAnonymousType) ? View.GONE : View.VISIBLE);

            String name = Preferences.getString(Preferences.PrefType.MYPROFILE_NAME, getActivity());
            // Only the first letter is raised; a one-letter name such as "a" is left as it is
            // because of the length check.
            if (name.length() > 1) {
                name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            }
            mEdittextName.setText(name);
            mEdittextEmail.setText(Preferences.getString(Preferences.PrefType.MYPROFILE_EMAIL, getActivity()));

            // Converts the stored profile number to dashed form: "(555) 123-4567" becomes "555
            // 123-4567" and then "555-123-4567", twelve characters, which passes the length check
            // in isFiledsValid.
            String phoneNumber = Preferences.getString(Preferences.PrefType.MYPROFILE_PHONENUMBER, getActivity());
            phoneNumber = phoneNumber.replace("(", "");
            phoneNumber = phoneNumber.replace(")", "");
            phoneNumber = phoneNumber.replace(" ", "-");
            mEdittextPhone.setText(phoneNumber);
            // Focus lands on the first empty field among name, phone and email, or on the message
            // when all three are prefilled.
            if (mEdittextName.getText().toString().equals("")) {
                mEdittextName.requestFocus();
            } else if (mEdittextPhone.getText().toString().equals("")) {
                mEdittextPhone.requestFocus();
            } else if (mEdittextEmail.getText().toString().equals("")) {
                mEdittextEmail.requestFocus();
            } else {
                mEdittextMessage.requestFocus();
            }

        }

        // When the message box is hidden, its emptiness is not checked, and the listener receives
        // whatever text it holds, normally empty.
        mEdittextMessage.setVisibility(mIsCustomMsg ? View.VISIBLE : View.GONE);
        mFlPhotoPic.setVisibility(mIsImage ? View.VISIBLE : View.GONE);

        ImageLoader imageLoader = ImageLoader.getInstance();
        final DisplayImageOptions options = Utils.configureOptions();

        // The two images load independently and may finish in either order; each callback tries
        // setCheckBoxSelector, which applies the selector only when both drawables exist. If a URL
        // preference is empty, or an image never loads, the toggle keeps its layout background.
        if (!Preferences.getString(Preferences.PrefType.OnImg, getActivity()).equalsIgnoreCase(""))
            imageLoader.loadImage(Preferences.getString(Preferences.PrefType.OnImg, getActivity()), options, new SimpleImageLoadingListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // getActivity() returns null once the fragment is detached, so the drawable is
                    // built only while it is attached.
                    if (loadedImage != null && getActivity() != null) {

                        drawableON = new BitmapDrawable(getActivity().getResources(), loadedImage);
                    }

                    setCheckBoxSelector();
                }
            });
        if (!Preferences.getString(Preferences.PrefType.OffImg, getActivity()).equalsIgnoreCase(""))
            imageLoader.loadImage(Preferences.getString(Preferences.PrefType.OffImg, getActivity()), options, new SimpleImageLoadingListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && getActivity() != null) {
                        drawableOFF = new BitmapDrawable(getActivity().getResources(), loadedImage);
                    }
                    if (drawableOFF != null && drawableON != null) setCheckBoxSelector();

                }
            });
        mEdittextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the counter on every change; for example, 42 characters shows "42/250".
                mTextViewMessageCount.setText(String.format("%s/250", String.valueOf(s.length())));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setRawInputType changes only the content type, so the message keeps its existing key
        // handling while the keyboard offers sentence capitals and multiple lines.
        mEdittextName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mEdittextMessage.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        mEdittextMessage.setImeOptions(EditorInfo.IME_NULL);
        mEdittextMessage.setMinLines(3);
    }

    @SuppressWarnings("deprecation")
    protected void setCheckBoxSelector() {
        // Both drawables are required; with only one loaded, the toggle is left unchanged.
        if (drawableOFF != null && drawableON != null)
            tooglebtn_anonymous.setBackgroundDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
    }

    /**
     * The dialog's buttons exist only once it is shown, which super.onStart does, so the Send
     * listener is attached here. Setting it on the Button itself bypasses AlertDialog's automatic
     * dismissal, so the dialog closes only through the explicit dismiss calls.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();

        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isFiledsValid()) {
                        // Messages containing < or > are refused with a text from preferences,
                        // whose #lt# and #gt# placeholders are replaced by those characters.
                        if (!mEdittextMessage.getText().toString().contains("<") && !mEdittextMessage.getText().toString().contains(">")) {

                            // Without a photo, the listener is called at once and the dialog
                            // closes; if no listener is set and no photo is attached, the tap has
                            // no further effect.
                            if (mListener != null && bitmap == null) {
                                Utils.hideKeyBoard(getActivity(), mEdittextMessage);

                                String msg = mEdittextMessage.getText().toString();
                                // When the anonymous toggle is checked, the contact fields are
                                // sent as empty strings even if they hold text.
                                if (tooglebtn_anonymous.isChecked()) {
                                    mListener.customMsg("", "", "", msg, fileName);
                                } else {
                                    String name = mEdittextName.getText().toString().trim();
                                    String phone = mEdittextPhone.getText().toString();
                                    String email = mEdittextEmail.getText().toString().trim();

                                    mListener.customMsg(name, phone, email, msg, fileName);
                                }
                                dismiss();
                            } else if (bitmap != null) {
                                if (NetworkConnection.isNetworkAvailable(getActivity())) {
                                    new ImageUploadTask().execute();
                                    Utils.hideKeyBoard(getActivity(), mEdittextMessage);
                                } else {
                                    Utils.showCustomToast(getActivity(), "Please check your internet connection.");
                                }
                            }
                        } else {
                            Utils.showDialog(getActivity(), Preferences.getString(
                                    Preferences.PrefType.SpecialCharValidationMsg, getActivity()).replace("#lt#", "<").replace("#gt#", ">"));
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears old errors, then runs every rule so that each failing field gets its own error. Focus
     * goes to the last failing field in check order; for example, a missing name takes focus over
     * a bad email. Returns true only if no rule failed.
     */
    private boolean isFiledsValid() {
        boolean temp = true;
        View foucsView = null;
        mEdittextName.setError(null);
        mEdittextPhone.setError(null);
        mEdittextEmail.setError(null);
        mEdittextMessage.setError(null);

        // The message is required only when the message box is shown.
        if (mIsCustomMsg && mEdittextMessage.getText().toString().equals("")) {
            foucsView = mEdittextMessage;
            temp = false;
            mEdittextMessage.setError("Please Enter Message");
        }

        // For type 112 with the toggle off, email and phone are optional but must be well formed
        // when given, and the name is required and may contain letters and digits only. At least
        // one of phone or email must also be present, but that check runs only after the name has
        // passed.
        if ("112".equalsIgnoreCase(appUserAnonymousType) && !tooglebtn_anonymous.isChecked()) {
            String name = mEdittextName.getText().toString();
            String phone = mEdittextPhone.getText().toString();
            String email = mEdittextEmail.getText().toString();

            if (!email.equals("")) {
                if (!Validation.isValidEmail(email)) {
                    mEdittextEmail.setError("Please Enter Valid Email");
                    temp = false;
                    foucsView = mEdittextEmail;
                }
            }

            if (!phone.equals("")) {
                // Twelve characters matches the dashed form, for example "555-123-4567";
                // "5551234567" has ten and fails.
                if (phone.length() != 12) {
                    mEdittextPhone.setError("Please Enter Valid Phone Number");
                    temp = false;
                    foucsView = mEdittextPhone;
                }
            }

            if (name.equals("")) {
                mEdittextName.setError("Please Enter Name");
                temp = false;
                foucsView = mEdittextName;
            } else {
                if (Validation.containsNonAlphaNumeric(name)) {
                    mEdittextName.setError("Please Enter Alphabets Only");
                    temp = false;
                    foucsView = mEdittextName;
                } else {
                    if (phone.equals("") && email.equals("")) {
                        Utils.showDialog(getActivity(), "Please Enter " + " Phone Number / Email.");
                        temp = false;
                        foucsView = mEdittextPhone;
                    }
                }
            }

        }

        // For type 111, name, phone and email are all required, and phone and email must also be
        // well formed; the anonymous toggle is hidden for this type and is not consulted.
        if ("111".equalsIgnoreCase(appUserAnonymousType)) {
            String name = mEdittextName.getText().toString();
            String phone = mEdittextPhone.getText().toString();
            String email = mEdittextEmail.getText().toString();

            if (email.equals("")) {
                mEdittextEmail.setError("Enter Email");
                temp = false;
                foucsView = mEdittextEmail;
            } else {
                if (!email.equals("")) {
                    if (!Validation.isValidEmail(email)) {
                        mEdittextEmail.setError("Please Enter Valid Email");
                        temp = false;
                        foucsView = mEdittextEmail;
                    }
                }
            }

            if (phone.equals("")) {
                mEdittextPhone.setError("Enter Phone Number");
                temp = false;
                foucsView = mEdittextPhone;
            } else {
                if (!phone.equals("")) {
                    if (phone.length() != 12) {
                        mEdittextPhone.setError("Please Enter Valid Phone Number");
                        temp = false;
                        foucsView = mEdittextPhone;
                    }
                }
            }

            if (name.equals("")) {
                mEdittextName.setError("Please Enter Name");
                temp = false;
                foucsView = mEdittextName;
            }
        }

        if (foucsView != null) {
            foucsView.requestFocus();
        }


        return temp;
    }


    @Override
    public void onClick(View v) {
        // On API 23 and above, a missing storage or camera permission triggers a request and
        // returns without picking. The tap is replayed once both permissions are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are checked together, so lacking either one requests both.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Utils.setHomeScreenSyn(false, getActivity());
                String[] list = new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA};
                // Request code 5 comes back through onRequestPermissionsResult, which replays the
                // tap on the photo frame when both are granted.
                requestPermissions(list, Constants.PermissionRequest.CAMERA_AND_EXTERNAL_STORAGE);
                return;
            }
        }

        // Remove restores the placeholder image and the add icon, recycles the photo and clears
        // the field so that the next Send takes the direct path; any other tag opens the picker.
        if (v.getTag().toString().equalsIgnoreCase("Remove")) {
            mImgPhotoAddRemove.setImageBitmap(null);
            mImgPhotoAddRemove.setBackgroundResource(R.drawable.ic_add_photo);
            mFlPhotoPic.setTag("Add");
            Bitmap bitmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_pick_bg);
            mImageViewCustomPrivateMsg.setImageBitmap(bitmapImg);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        } else {
            mImagePicker.imagepicker(1);
        }
    }

    /**
     * Can be called from outside whenever location settings change; before onCreateDialog the
     * error view is null and nothing happens. The warning is shown whenever GPS is off, whatever
     * mIsGpsRequired holds.
     */
    public void locationChanged(Context context) {
        try {
            if (mTextViewErrorMsg != null) {
                if (LocationUtils.isGpsEnable(context)) {
                    mTextViewErrorMsg.setVisibility(View.GONE);
                } else {
                    mTextViewErrorMsg.setText(R.string.gps_alert_message);
                    mTextViewErrorMsg.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the bitmap field as one multipart/form-data part, then reports the result on the
     * main thread. The boundary, part name and file name are fixed; the server gets the photo's
     * caption, PID and module from the query string.
     */
    class ImageUploadTask extends AsyncTask<Void, Void, String> {
        String attachmentName = "uploaded";
        String attachmentFileName = "image.jpg";
        String crlf = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showProgressDialog(getActivity(), "Uploading photo", "Uploading photo...");
        }

        @Override
        protected String doInBackground(Void... unsued) {
            String response = null;
            try {
                // The caption is the current local time as yyyyMMddHHmmss plus .jpg, fourteen
                // digits and an extension. It is stored in fileName so that onPostExecute passes
                // the same name to the listener.
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String strDate = dateFormat.format(date);
                fileName = strDate + ".jpg";

                String urlString = "";
                // The stage URL is used when the IS_STAGE_SERVER_1 preference is true; otherwise
                // the regular one is used.
                if (Preferences.getBoolean(Preferences.PrefType.IS_STAGE_SERVER_1, getActivity())) {
                    urlString = getString(R.string.public_call_upload_url_stage) + "/m_service/handler.ashx?PhotoCaption=" + fileName
                            + "&PID=" + mPid + "&RequestModule=" + mRequestModule;
                } else {
                    urlString = getString(R.string.public_call_upload_url) + "/m_service/handler.ashx?PhotoCaption=" + fileName
                            + "&PID=" + mPid + "&RequestModule=" + mRequestModule;
                }
                LogUtils.LOGV("SoapManagerBase", "URI:" + urlString);

                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cache-Control", "no-cache");
                // The boundary declared in this header must match the one written around the part
                // below.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);

                DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                // The body is "--" boundary CRLF, then the part header, a blank line, the JPEG
                // bytes and CRLF, and finally "--" boundary "--" CRLF to close the multipart body.
                request.writeBytes(this.twoHyphens + this.boundary + this.crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"" + this.attachmentName + "\";filename=\"" + this.attachmentFileName + "\"" + this.crlf);
                request.writeBytes(this.crlf);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; the whole encoded image is held in
                // memory before it is written.
                bitmap.compress(CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                request.write(data);

                request.writeBytes(this.crlf);
                request.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.crlf);

                request.flush();
                request.close();

                // getInputStream waits for the server's reply. Each line gets a trailing newline,
                // so any body with at least one line, even a blank one, yields a non-empty string.
                InputStream responseStream = new
                        BufferedInputStream(conn.getInputStream());

                BufferedReader responseStreamReader =
                        new BufferedReader(new InputStreamReader(responseStream));

                String line = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();

                response = stringBuilder.toString();

                responseStream.close();

                conn.disconnect();

            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Void... unsued) {

        }

        private String readStream(InputStream in) {
            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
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
            return builder.toString();
        }

        /**
         * Success is a non-null, empty response: doInBackground finished without an exception and
         * the server sent no lines. Null and any non-empty text both show the failure toast and
         * leave the dialog open with the photo still attached.
         */
        protected void onPostExecute(String sResponse) {
            try {
                Utils.hideProgressDialog();
                if (sResponse == null || sResponse.equals("")) {
                    if (sResponse != null) {
                        // The photo reference is cleared before dismissing; the listener receives
                        // fileName, the caption used in the upload URL.
                        bitmap = null;

                        if (mListener != null) {

                            String msg = mEdittextMessage.getText().toString();
                            if (tooglebtn_anonymous.isChecked()) {
                                mListener.customMsg("", "", "", msg, fileName);
                            } else {
                                String name = mEdittextName.getText().toString().trim();
                                String phone = mEdittextPhone.getText().toString();
                                String email = mEdittextEmail.getText().toString().trim();

                                mListener.customMsg(name, phone, email, msg, fileName);
                            }
                        }

                        dismiss();
                    } else {
                        Utils.showToast(getActivity(), "Photo not uploaded successfully");
                    }
                } else {
                    Utils.showToast(getActivity(), "Photo not uploaded successfully");
                }
            } catch (Exception ex) {
                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
            }
        }
    }

    /**
     * Checking the toggle disables the contact fields and greys their container; isFiledsValid
     * skips the type 112 contact rules while it is checked, and Send then passes empty contact
     * values.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            mEdittextName.setEnabled(false);
            mEdittextPhone.setEnabled(false);
            mEdittextEmail.setEnabled(false);
            mLlUserInfo.setBackgroundResource(R.drawable.shape_edittext_disable);
        } else {
            mEdittextName.setEnabled(true);
            mEdittextPhone.setEnabled(true);
            mEdittextEmail.setEnabled(true);
            mLlUserInfo.setBackgroundResource(R.drawable.shape_edittext_bg);
        }
    }


    /**
     * Results are forwarded unchanged to the ImagePicker built in findViews.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Fragment", "onActivityResult: ");
        mImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The result goes to the picker first, for its own requests. grantResults must hold exactly
     * two grants, matching the two-permission array from onClick; the replay reads the frame's
     * current tag, so it repeats whichever action the original tap would have taken.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("Fragment", "onRequestPermissionsResult: " + requestCode);
        mImagePicker.request_permission_result(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequest.CAMERA_AND_EXTERNAL_STORAGE && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            onClick(mFlPhotoPic);
        }
    }

}
