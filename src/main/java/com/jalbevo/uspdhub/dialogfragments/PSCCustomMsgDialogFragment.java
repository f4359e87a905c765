/*
 * A dialog that collects a message, an optional sender name, phone and email, and an optional
 * photo, then hands them to an OnPublicCustomMsgListener. newInstance packs the settings into the
 * arguments bundle, and onCreateDialog reads them before findViews wires the form and pre-fills it
 * from stored profile preferences. Pressing Send runs isFiledsValid, whose rules depend on
 * appUserAnonymousType and the anonymous checkbox. Without a photo the listener is called at once;
 * with one, ImageUploadTask posts the bitmap as multipart data and calls the listener from
 * onPostExecute. The picked bitmap and the generated fileName are shared between image_attachment,
 * onClick and the upload task.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.ui.Selector;
import com.jalbevo.uspdhub.utils.ImagePicker;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.PhoneNumberInputFilter;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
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
import java.util.Date;

public class PSCCustomMsgDialogFragment extends DialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ImagePicker.ImageAttachmentListener {

    /**
     * Overwritten in onCreateDialog from the arguments. It selects which identity fields are shown
     * and checked: "113" hides them, "111" hides the anonymous toggle and requires all three,
     * "112" shows the toggle and checks identity only while it is unchecked, and other values show
     * the toggle with no identity checks.
     */
    private String appUserAnonymousType = "111";
    private TextView mTextViewErrorMsg, mTextViewTitle;
    private Button mButtonPositiveButton;
    private Button mButtonNegativeButton;
    private TextView mTextViewMessageCount;
    private ImageView mImageViewCustomPrivateMsg;
    private ImageView mImgPhotoAddRemove;
    private FrameLayout mFlPhotoPic;
    private String mPid;
    private String mTitle;
    private LinearLayout mLlUserInfo;

    private OnPublicCustomMsgListener mListener;
    private OnNegativeButtonClickListener mNegativeButtonClickListener;
    private ImagePicker mImagePicker;
    /**
     * Full-size picked image. Null means no photo is attached, and onClick uses that to choose
     * between sending directly and uploading first.
     */
    private Bitmap bitmap;
    /**
     * Generated photo caption, assigned only inside ImageUploadTask.doInBackground and passed to
     * the listener as photoCaption. It stays null until an upload has run.
     */
    private String fileName;
    private EditText mEdittextName, mEdittextPhone, mEdittextEmail, mEdittextMessage;
    private CheckBox tooglebtn_anonymous;
    private View ll_anonymous;

    /* Fields to maintain custom msg,image and gps options */
    private boolean mIsCustomMsg;
    private boolean mIsImage;
    private boolean mIsGpsRequired;
    private String mRequestModule = "";
    /**
     * Enforced only together with mIsCustomMsg, because the message box is hidden otherwise.
     */
    private boolean mIsMessageMaditoty;

    /**
     * ON and OFF backgrounds for the anonymous checkbox, loaded asynchronously in findViews. The
     * selector is applied only once both exist.
     */
    private Drawable drawableON, drawableOFF;

    /**
     * Receives the picked image. The previous bitmap is detached from the view before it is
     * recycled, so the ImageView never draws a recycled bitmap. A non-null result swaps the add
     * icon for a remove icon and tags the frame "Remove", which onClick reads on the next tap. The
     * preview is a compressed copy sized to the placeholder drawable's intrinsic size, while the
     * full bitmap is kept for upload.
     */
    @Override
    public void image_attachment(int from, int requestType, String filename, Bitmap file, Uri uri) {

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

            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_photo_pick_bg);
            int requiredWidth = drawable.getIntrinsicWidth();
            int requiredHeight = drawable.getIntrinsicHeight();

            // compressImage takes height before width, and the preview is decoded from the uri
            // string rather than from the passed bitmap.
            Bitmap compressImage = mImagePicker.compressImage(uri.toString(), requiredHeight, requiredWidth);

            if (compressImage != null) {
                mImageViewCustomPrivateMsg.setImageBitmap(compressImage);
            } else {
                // The full bitmap stays attached even when the preview fails, so Send still
                // uploads it.
                Utils.showCustomLongToast(getActivity(), getResources().getString(R.string.error_image_display));
            }
        }

    }

    /**
     * Receives the form values. On anonymous sends, name, phone and email are empty strings, and
     * photoCaption is the uploaded file name or null when there is no photo.
     */
    public interface OnPublicCustomMsgListener {
        void customMsg(String name, String phoneNumber, String email, String msg, String photoCaption);
    }

    /**
     * Called on Cancel, before the dialog dismisses.
     */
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
     * Stores every setting in the arguments bundle so the values survive fragment recreation. Each
     * key must match the one read in onCreateDialog; note that the message flag is stored under
     * "isMessageMandatory".
     */
    public static PSCCustomMsgDialogFragment newInstance(String title, String pid, String appUserAnonymousType,
                                                         boolean isCustomMsg, boolean isImage, boolean isGpsRequire, String requestModule,
                                                         boolean isMessageMaditoty) {
        PSCCustomMsgDialogFragment fragment = new PSCCustomMsgDialogFragment();

        Bundle args = new Bundle();
        args.putString("PID", pid);
        args.putString("Title", title);
        args.putString("appUserAnonymousType", appUserAnonymousType);
        args.putBoolean("isCustomMsg", isCustomMsg);
        args.putBoolean("isImage", isImage);
        args.putBoolean("isGpsRequired", isGpsRequire);
        args.putString("requestModule", requestModule);
        args.putBoolean("isMessageMandatory", isMessageMaditoty);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The arguments are read before findViews because findViews depends on mTitle,
     * appUserAnonymousType and the visibility flags. The layout is inflated with no parent because
     * the AlertDialog supplies its own container. The ImagePicker is constructed with this
     * fragment as its attachment listener.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialod_psc_custom, null);

        Bundle mArguments = getArguments();
        mPid = mArguments.getString("PID");
        // Defaulting to an empty string keeps the equals check in findViews from failing when no
        // title is given; an empty title hides the title bar.
        mTitle = mArguments.getString("Title", "");
        appUserAnonymousType = mArguments.getString("appUserAnonymousType");

        mIsCustomMsg = mArguments.getBoolean("isCustomMsg");
        mIsImage = mArguments.getBoolean("isImage");
        mIsGpsRequired = mArguments.getBoolean("isGpsRequired");
        mRequestModule = mArguments.getString("requestModule");
        mIsMessageMaditoty = mArguments.getBoolean("isMessageMandatory");

        findViews(view);
        mImagePicker = new ImagePicker(getActivity(), this, true);

        builder.setView(view);

        return builder.create();
    }

    /**
     * To findViews by Id
     */
    private void findViews(View root) {
        // Besides the lookups, this wires the listeners, shows the network and GPS notices,
        // chooses which identity fields appear, pre-fills them from the profile, starts the
        // checkbox image loads and attaches the message counter.
        mLlUserInfo = (LinearLayout) root.findViewById(R.id.ll_user_info);
        ll_anonymous = root.findViewById(R.id.ll_anonymous);
        mTextViewTitle = (TextView) root.findViewById(R.id.textViewDialogTitle);
        mTextViewTitle.setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));
        mButtonPositiveButton = (Button) root.findViewById(R.id.positiveButton);
        mButtonNegativeButton = (Button) root.findViewById(R.id.negativeButton);
        mButtonPositiveButton.setOnClickListener(this);
        mButtonNegativeButton.setOnClickListener(this);
        mEdittextName = (EditText) root.findViewById(R.id.edittext_name);
        mEdittextPhone = (EditText) root.findViewById(R.id.edittext_phone);
        mEdittextEmail = (EditText) root.findViewById(R.id.edittext_email);
        mEdittextMessage = (EditText) root.findViewById(R.id.edittext_message);
        mTextViewMessageCount = (TextView) root.findViewById(R.id.textViewMessageCount);

        mFlPhotoPic = (FrameLayout) root.findViewById(R.id.fl_photo_pic_public);
        mImageViewCustomPrivateMsg = (ImageView) root.findViewById(R.id.imageViewCustompublicMsg);
        mImgPhotoAddRemove = (ImageView) root.findViewById(R.id.img_photo_add_remove);

        // The tag doubles as the photo frame's state: "Add" opens the picker and "Remove" clears
        // the photo in onClick.
        mFlPhotoPic.setTag("Add");
        mFlPhotoPic.setOnClickListener(this);

        // Phone input passes through PhoneNumberInputFilter, and validation later expects exactly
        // 12 characters.
        mEdittextPhone.setFilters(new InputFilter[]{new PhoneNumberInputFilter()});

        mTextViewErrorMsg = (TextView) root.findViewById(R.id.textViewErrorMsg);

        tooglebtn_anonymous = (CheckBox) root.findViewById(R.id.tooglgButton_anonymous);
        tooglebtn_anonymous.setOnCheckedChangeListener(this);

        mTextViewTitle.setText(Html.fromHtml(mTitle));
        mTextViewTitle.setVisibility(mTitle.equals("") ? View.GONE : View.VISIBLE);
        mButtonPositiveButton.setText("Send");
        mButtonNegativeButton.setText("Cancel");

        // Only a warning: the form stays usable, and Send checks connectivity again before
        // uploading a photo.
        if (!NetworkConnection.isNetworkAvailable(getActivity())) {
            Utils.showCustomToast(getActivity(), "No connection.");
        }

        String msg = "";
        // The GPS notice appears only for requests that need location; locationChanged updates it
        // later when the GPS state changes.
        if (mIsGpsRequired && !LocationUtils.isGpsEnable(getActivity())) {
            msg = "Your location is required. Please enable GPS services in settings.";
        }

        mTextViewErrorMsg.setText(msg);

        if (msg.equals("")) {
            mTextViewErrorMsg.setVisibility(View.GONE);
        }

        // In this mode the identity fields, their dividers and the anonymous toggle are hidden and
        // left unfilled. Send passes whatever the fields hold, and validation skips them.
        if ("113".equalsIgnoreCase(appUserAnonymousType)) {
            mEdittextName.setVisibility(View.GONE);
            mEdittextPhone.setVisibility(View.GONE);
            mEdittextEmail.setVisibility(View.GONE);
            root.findViewById(R.id.name_divider).setVisibility(View.GONE);
            root.findViewById(R.id.phone_divider).setVisibility(View.GONE);
            root.findViewById(R.id.email_divider).setVisibility(View.GONE);
            ll_anonymous.setVisibility(View.GONE);
            mEdittextMessage.requestFocus();
        } else {

            // With "111" the toggle is hidden, so it is never checked and the identity fields stay
            // mandatory; with "112" or any other value it is shown.
            ll_anonymous.setVisibility(("111".equalsIgnoreCase(appUserAnonymousType)) ? View.GONE : View.VISIBLE);

            // Profile values pre-fill the form. A name longer than one character gets its first
            // letter capitalised, for example "alex" becomes "Alex", while a single letter is left
            // as it is.
            String name = Preferences.getString(PrefType.MYPROFILE_NAME, getActivity());
            if (name.length() > 1) {
                name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            }

            mEdittextName.setText(name);
            mEdittextEmail.setText(Preferences.getString(PrefType.MYPROFILE_EMAIL, getActivity()));
            String phoneNumber = Preferences.getString(PrefType.MYPROFILE_PHONENUMBER, getActivity());
            // Reformats the stored number into the dashed form that validation expects. "(555)
            // 123-4567" loses its parentheses to become "555 123-4567", then the space becomes a
            // dash, giving "555-123-4567", which is 12 characters.
            phoneNumber = phoneNumber.replace("(", "");
            phoneNumber = phoneNumber.replace(")", "");
            phoneNumber = phoneNumber.replace(" ", "-");
            mEdittextPhone.setText(phoneNumber);

            // Focus lands on the first identity field that is still empty, or on the message when
            // all three are filled.
            if (mEdittextName.getText().toString().equals(""))
                mEdittextName.requestFocus();
            else if (mEdittextPhone.getText().toString().equals(""))
                mEdittextPhone.requestFocus();
            else if (mEdittextEmail.getText().toString().equals(""))
                mEdittextEmail.requestFocus();
            else
                mEdittextMessage.requestFocus();
        }

        // A hidden message box is still read, so it is sent as an empty string; a hidden photo
        // frame cannot be tapped.
        mEdittextMessage.setVisibility(mIsCustomMsg ? View.VISIBLE : View.GONE);
        mFlPhotoPic.setVisibility(mIsImage ? View.VISIBLE : View.GONE);

        final ImageLoader mImageLoader = ImageLoader.getInstance();

        // The ON and OFF images load independently and may finish in either order. Whichever
        // callback completes second finds both drawables set and applies the selector. If either
        // preference URL is empty, the checkbox keeps its layout background.
        if (!Preferences.getString(Preferences.PrefType.OnImg, getActivity()).equalsIgnoreCase("")) {
            mImageLoader.loadImage(Preferences.getString(Preferences.PrefType.OnImg, getActivity()),
                    Utils.configureOptions(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap b) {

                            // The activity check covers a load that finishes after the fragment
                            // has been detached.
                            if (b != null && getActivity() != null)
                                drawableON = new BitmapDrawable(getActivity().getResources(), b);

                            setCheckBoxSelector();
                        }

                    });
        }

        if (!Preferences.getString(Preferences.PrefType.OffImg, getActivity()).equalsIgnoreCase("")) {
            mImageLoader.loadImage(Preferences.getString(Preferences.PrefType.OffImg, getActivity()),
                    Utils.configureOptions(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap b) {

                            if (b != null && getActivity() != null)
                                drawableOFF = new BitmapDrawable(getActivity().getResources(), b);

                            if (drawableOFF != null && drawableON != null)
                                setCheckBoxSelector();

                        }

                    });
        }


        mEdittextMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays the count, so 42 typed characters show "42/250"; the limit itself
                // is not enforced here.
                mTextViewMessageCount.setText(String.format("%s/250", String.valueOf(s.length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEdittextName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mEdittextMessage.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        mEdittextMessage.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
        mEdittextMessage.setMinLines(3);
    }

    /**
     * Builds a checked/unchecked state drawable from the two loaded images, and does nothing until
     * both exist.
     */
    protected void setCheckBoxSelector() {

        if (drawableOFF != null && drawableON != null)
            tooglebtn_anonymous.setBackgroundDrawable(Selector.getCheckStaeDrawable(drawableON, drawableOFF));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Method to check whether fields enter by user is correct or not.
     *
     * @return whether fields value is correct or not
     */
    private boolean isFiledsValid() {
        // Checks run in the order message, email, phone, name. Each failure overwrites focusView,
        // so with several errors focus goes to the last one found, and the name wins over the
        // others.
        boolean valid = true;
        View focusView = null;

        // Reset errors.
        mEdittextName.setError(null);
        mEdittextPhone.setError(null);
        mEdittextEmail.setError(null);
        mEdittextMessage.setError(null);

        // The message is checked only when its box is shown and marked mandatory; whitespace-only
        // text still passes.
        if (mIsCustomMsg && mIsMessageMaditoty && mEdittextMessage.getText().toString().equals("")) {
            valid = false;
            mEdittextMessage.setError("Please Enter Message");
            focusView = mEdittextMessage;
        }

        // Here identity is checked only while the anonymous box is unchecked. Phone and email are
        // each optional, but at least one is required, and a non-empty phone must be exactly 12
        // characters, as in "555-123-4567".
        if ("112".equalsIgnoreCase(appUserAnonymousType)) {

            if (!tooglebtn_anonymous.isChecked()) {

                String name = mEdittextName.getText().toString();
                String phone = mEdittextPhone.getText().toString();
                String email = mEdittextEmail.getText().toString();

                // Check for a valid email address.
                if (!email.equals("") && !Validation.isValidEmail(email)) {
                    valid = false;
                    mEdittextEmail.setError("Please Enter Valid Email");
                    focusView = mEdittextEmail;
                }

                if (!phone.equals("") && phone.length() != 12) {
                    valid = false;
                    mEdittextPhone.setError("Please Enter Valid Phone Number");
                    focusView = mEdittextPhone;
                }

                if (name.equals("")) {
                    valid = false;
                    mEdittextName.setError("Please Enter Name");
                    focusView = mEdittextName;
                } else if (Validation.containsNonAlphaNumeric(name)) {
                    valid = false;
                    mEdittextName.setError("Please Enter Alphabets Only");
                    focusView = mEdittextName;
                } else if (phone.equals("") && email.equals("")) {
                    valid = false;
                    Utils.showDialog(getActivity(), "Please Enter  Phone Number / Email.");
                    focusView = mEdittextPhone;
                }
            }
        }

        // Here all three fields are mandatory and the toggle is hidden, so it is not consulted.
        // The name gets no character check in this mode.
        if ("111".equalsIgnoreCase(appUserAnonymousType)) {
            String name = mEdittextName.getText().toString();
            String phone = mEdittextPhone.getText().toString();
            String email = mEdittextEmail.getText().toString();
            // Check for a valid email address.
            if (email.equals("")) {
                valid = false;
                mEdittextEmail.setError("Enter Email");
                focusView = mEdittextEmail;
            } else if (!email.equals("") && !Validation.isValidEmail(email)) {
                valid = false;
                mEdittextEmail.setError("Please Enter Valid Email");
                focusView = mEdittextEmail;
            }

            if (phone.equals("")) {
                valid = false;
                mEdittextPhone.setError("Enter Phone Number");
                focusView = mEdittextPhone;
            } else if (!phone.equals("") && phone.length() != 12) {
                valid = false;
                mEdittextPhone.setError("Please Enter Valid Phone Number");
                focusView = mEdittextPhone;
            }

            if (name.equals("")) {
                valid = false;
                mEdittextName.setError("Please Enter Name");
                focusView = mEdittextName;
            }
        }

        if (focusView != null) {
            focusView.requestFocus();
        }

        return valid;
    }

    /**
     * Dispatches by view: Send, Cancel, and otherwise the photo frame, whose tag decides between
     * clearing the photo and opening the picker.
     */
    @Override
    public void onClick(View v) {

        if (v == mButtonPositiveButton) {
            if (isFiledsValid()) {

                // A message containing < or > is rejected with a text stored in preferences, in
                // which #lt# and #gt# are replaced by the literal characters before display.
                if (mEdittextMessage.getText().toString().contains("<")
                        || mEdittextMessage.getText().toString().contains(">")) {
                    Utils.showDialog(getActivity(), Preferences.getString(PrefType.SpecialCharValidationMsg, getActivity()).replace("#lt#", "<").replace("#gt#", ">"));
                } else {

                    // Without a photo the listener is called straight away, with the current
                    // fileName as the caption.
                    if (mListener != null && bitmap == null) {
                        Utils.hideKeyBoard(getActivity(), mEdittextMessage);
                        String msg = mEdittextMessage.getText().toString();

                        if (tooglebtn_anonymous.isChecked()) {
                            mListener.customMsg("", "", "", msg, fileName);
                        } else {
                            // Name and email are trimmed, but the phone is passed as typed;
                            // onPostExecute repeats the same handling.
                            String name = mEdittextName.getText().toString().trim();
                            String phone = mEdittextPhone.getText().toString();
                            String email = mEdittextEmail.getText().toString().trim();
                            mListener.customMsg(name, phone, email, msg, fileName);
                        }
                        dismiss();
                    } else if (bitmap != null) {
                        // With a photo, the listener call moves to ImageUploadTask.onPostExecute,
                        // which sends only after the upload counts as successful.
                        if (NetworkConnection.isNetworkAvailable(getActivity())) {
                            new ImageUploadTask().execute();
                            Utils.hideKeyBoard(getActivity(), mEdittextMessage);
                        } else {
                            Utils.showCustomToast(getActivity(), "Please check your internet connection.");
                        }
                    }
                }

            }

        } else if (v == mButtonNegativeButton) {
            Utils.hideKeyBoard(getActivity(), mEdittextMessage);
            if (mNegativeButtonClickListener != null) {
                mNegativeButtonClickListener.negativeButtonClicked();
            }
            dismiss();
        }

        else if (v.getTag().toString().equalsIgnoreCase("Remove")) {
            mImgPhotoAddRemove.setImageBitmap(null);
            mImgPhotoAddRemove.setBackgroundResource(R.drawable.ic_add_photo);
            mFlPhotoPic.setTag("Add");
            // The preview showed the compressed copy, not the full bitmap, so the full bitmap can
            // be recycled once the placeholder is in place.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_pick_bg);
            mImageViewCustomPrivateMsg.setImageBitmap(icon);
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();

            bitmap = null;

        } else {

            mImagePicker.imagepicker(1);
        }
    }

    /**
     * Forwards the result to the picker that issued the pick request, so it can finish and report
     * back through image_attachment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Fragment", "onActivityResult: ");
        mImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results go to the picker in the same way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("Fragment", "onRequestPermissionsResult: " + requestCode);
        mImagePicker.request_permission_result(requestCode, permissions, grantResults);
    }

    /**
     * Public hook for refreshing the GPS notice. Before onCreateDialog the error view is null and
     * the call does nothing; any exception is printed and swallowed.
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checking the box disables the identity fields and greys their container. Their values
        // stay in place, but Send passes empty strings instead.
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
     * Background Async Task to upload image
     */
    class ImageUploadTask extends AsyncTask<Void, Void, String> {

        /**
         * Multipart framing. With boundary ***** the body is "--*****" plus CRLF, the part header,
         * a blank line, the JPEG bytes, CRLF, and finally "--*****--" plus CRLF to close the
         * request.
         */
        String crlf = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        /**
         * Field name and file name written in the part header; the caption sent to the server
         * comes from fileName in the query string.
         */
        String attachmentName = "uploaded";
        String attachmentFileName = "image.jpg";

        /**
         * Runs on the UI thread before the upload starts; onPostExecute hides the progress dialog
         * as its first step.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showProgressDialog(getActivity(), "Uploading photo", "Please wait...");
        }

        /**
         * Builds a timestamped file name, posts the bitmap and returns the response body with a
         * newline after each line. Any exception is logged and null is returned.
         */
        @Override
        protected String doInBackground(Void... unsued) {
            String response = null;
            try {

                Date mDate = new Date();

                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String CurrentDate = mSimpleDateFormat.format(mDate);

                // The yyyyMMddHHmmss pattern gives 14 digits, so the caption is those digits
                // followed by ".jpg". It is written to the shared field, which onPostExecute later
                // passes to the listener.
                fileName = CurrentDate + ".jpg";

                String connectUrl = "";

                // A stage flag in preferences picks between the two base URLs; both use the same
                // handler path and query parameters.
                if (Preferences.getBoolean(PrefType.IS_STAGE_SERVER_1, getActivity())) {
                    connectUrl = getString(R.string.psc_upload_url_stage) + "/m_service/handler.ashx?PhotoCaption="
                            + fileName + "&PID=" + mPid + "&RequestModule=" + mRequestModule;
                } else {
                    connectUrl = getString(R.string.psc_upload_url) + "/m_service/handler.ashx?PhotoCaption=" + fileName
                            + "&PID=" + mPid + "&RequestModule=" + mRequestModule;
                }

                LogUtils.LOGV("SoapManagerBase", "URI:" + connectUrl);

                // ------------------ CLIENT REQUEST
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(connectUrl).openConnection();
                // ------------------ NETWORK OUTPUT SETTINGS
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                // The boundary in this header must match the one written around the part below.
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
                // ------------------ PACKAGE BUILDING
                DataOutputStream request = new DataOutputStream(urlConnection.getOutputStream());

                request.writeBytes(this.twoHyphens + this.boundary + this.crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"" + this.attachmentName + "\";filename=\""
                        + this.attachmentFileName + "\"" + this.crlf);
                request.writeBytes(this.crlf);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The JPEG is encoded at quality 100 from the full-size bitmap, not the compressed
                // preview, and the whole image is held in memory before it is written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                request.write(data);

                request.writeBytes(crlf);

                request.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.crlf);

                request.flush();
                // Closing the stream completes the body. Reading the input stream below then waits
                // for the server's reply.
                request.close();
                // ------------------ read the SERVER RESPONSE
                InputStream responseStream = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                String line = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();

                response = stringBuilder.toString();

                responseStream.close();
                urlConnection.disconnect();
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Void... unsued) {

        }

        private String readStream(InputStream is) {
            BufferedReader rd = null;
            StringBuilder sb = new StringBuilder();
            try {
                rd = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String sResponse) {
            try {
                Utils.hideProgressDialog();

                if (sResponse != null && !sResponse.equals("")) {
                    Utils.showToast(getActivity(), "Photo not uploaded successfully");
                } else if (sResponse == null) {
                    Utils.showToast(getActivity(), "Photo not uploaded successfully");
                } else {
                    // Clearing bitmap drops the reference without recycling it. The listener then
                    // receives the form values with the generated caption, and the dialog closes.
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
                }

            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

}
