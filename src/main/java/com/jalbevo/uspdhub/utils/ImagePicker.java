package com.jalbevo.uspdhub.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user attach a photo from the camera or the gallery. The intents and the permission
 * request go through the owning fragment (or activity), which hands the results back through
 * onActivityResult and request_permission_result. The picked image is reported through
 * ImageAttachmentListener, which the owner implements.
 */
public class ImagePicker {

    /**
     * The request codes of the picker's own intents, reported to the listener as requestType.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 102;

    /**
     * Its own permission request code. Owners pass every permission result on, so results with
     * other codes (the owners' own location or camera requests) are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 103;

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity mActivity;
    private final Fragment mFragment;
    private final boolean mIsFragment;
    private final ImageAttachmentListener mListener;

    /**
     * The caller's own code, handed back to the listener as "from".
     */
    private int mFrom;
    /**
     * Where the camera writes the photo; null when no gallery entry could be made, and the camera
     * then returns only a small copy in the result.
     */
    private Uri mCameraUri;
    private String mFileName;

    /**
     * With isFragment the fragment starts the intents and must implement ImageAttachmentListener;
     * otherwise the activity does both.
     */
    public ImagePicker(Activity activity, Fragment fragment, boolean isFragment) {
        mActivity = activity;
        mFragment = fragment;
        mIsFragment = isFragment;
        // The cast fails at construction if the owner does not implement ImageAttachmentListener.
        mListener = (ImageAttachmentListener) (isFragment ? fragment : activity);
    }

    /**
     * Asks for the camera and storage permissions if they are missing; otherwise offers Camera or
     * Gallery.
     */
    public void imagepicker(int from) {
        // The code is stored because the chooser, permission and result steps all come back later
        // through callbacks.
        mFrom = from;
        if (hasPermissions()) {
            showChooser();
        } else {
            // Leaving for the permission screen must not start a data sync on return.
            Utils.setHomeScreenSyn(false, mActivity);
            if (mIsFragment) {
                mFragment.requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_PERMISSIONS);
            }
        }
    }

    /**
     * Continues to the chooser once both permissions are granted.
     */
    public void request_permission_result(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            // Both permissions must be granted; one refusal shows the toast.
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            showChooser();
        } else {
            Utils.showCustomToast(mActivity, "Camera and storage permissions are needed to attach a photo.");
        }
    }

    /**
     * Decodes the captured or picked image and passes it on. A cancelled capture removes its empty
     * gallery entry; results with other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled capture leaves the gallery entry made in launchCamera empty, so it
                // is removed.
                if (mCameraUri != null) {
                    mActivity.getContentResolver().delete(mCameraUri, null, null);
                    mCameraUri = null;
                }
                return;
            }
            Uri uri = mCameraUri;
            Bitmap bitmap = null;
            if (uri != null) {
                // The camera wrote the full photo to the entry, so it is decoded at full size.
                bitmap = decode(uri, 0, 0);
            } else if (data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                // Without an output entry the camera only returns a small copy; it is saved to
                // the cache so the caller still gets a uri for it.
                bitmap = (Bitmap) data.getExtras().get("data");
                uri = saveToCache(bitmap, mFileName);
                // If the copy cannot be saved, the image is reported as unreadable rather than
                // without a uri.
                if (uri == null) {
                    bitmap = null;
                }
            }
            // Cleared so that a later cancelled capture cannot delete this photo's entry.
            mCameraUri = null;
            // The uri is passed only with a bitmap, keeping the rule that uri is set whenever file
            // is.
            mListener.image_attachment(mFrom, REQUEST_CAMERA, mFileName, bitmap, bitmap != null ? uri : null);
        } else if (requestCode == REQUEST_GALLERY) {
            // A cancelled or empty pick reports nothing to the listener.
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            Uri uri = data.getData();
            Bitmap bitmap = decode(uri, 0, 0);
            mListener.image_attachment(mFrom, REQUEST_GALLERY, getFileName(uri), bitmap, bitmap != null ? uri : null);
        }
    }

    /**
     * Decodes a copy of the image at imageUri (content://, file:// or a plain path) scaled down
     * by a power of two until it is no more than about reqHeight x reqWidth. Null when it cannot
     * be read.
     */
    public Bitmap compressImage(String imageUri, int reqHeight, int reqWidth) {
        if (imageUri == null) {
            return null;
        }
        Uri uri = Uri.parse(imageUri);
        // A plain path has no scheme and is turned into a file uri so the content resolver can
        // open it.
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(imageUri));
        }
        return decode(uri, reqHeight, reqWidth);
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showChooser() {
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
        new AlertDialog.Builder(mActivity)
                .setTitle("Add Photo")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            launchCamera();
                        } else if (which == 1) {
                            launchGallery();
                        }
                    }
                })
                .show();
    }

    private void launchCamera() {
        // Locale.US keeps the timestamp in ASCII digits, giving "IMG_" followed by 14 digits and
        // ".jpg".
        mFileName = "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, mFileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, mFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            // If the insert fails or throws, the uri stays null and the camera is asked for the
            // small in-result copy.
            mCameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            mCameraUri = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (mCameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        }
        start(intent, REQUEST_CAMERA);
    }

    private void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        // Leaving for the camera or gallery must not start a data sync on return.
        Utils.setHomeScreenSyn(false, mActivity);
        // Starting the intent throws when no app handles it; the user is told instead of the app
        // crashing.
        try {
            if (mIsFragment) {
                mFragment.startActivityForResult(intent, requestCode);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showCustomToast(mActivity, "No app found to take or pick a photo.");
        }
    }

    /**
     * reqHeight or reqWidth 0 decodes at full size.
     */
    private Bitmap decode(Uri uri, int reqHeight, int reqWidth) {
        try {
            int sampleSize = 1;
            if (reqHeight > 0 && reqWidth > 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // This first pass reads only the dimensions. The stream is then used up, so it is
                // opened again for the real decode.
                bounds.inJustDecodeBounds = true;
                InputStream in = mActivity.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();
                // Non-positive dimensions mean the data is not a decodable image.
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    return null;
                }
                // The sample size doubles only while both halved dimensions stay at or above the
                // request, so the result is never smaller than requested. For example, 4000x3000
                // with an 800x800 request stops at 2, giving 2000x1500, because 3000 / 4 = 750 is
                // below 800.
                while (bounds.outHeight / (sampleSize * 2) >= reqHeight
                        && bounds.outWidth / (sampleSize * 2) >= reqWidth) {
                    sampleSize *= 2;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private Uri saveToCache(Bitmap bitmap, String fileName) {
        try {
            File file = new File(mActivity.getCacheDir(), fileName);
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the small camera copy as close to the original as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The display name of a picked image, or the last part of its uri.
     */
    private String getFileName(Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            // The query can fail or return nothing, for example for a file uri; the name then
            // falls back to the last path segment.
            cursor = mActivity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * from is the code passed to imagepicker, requestType REQUEST_CAMERA or REQUEST_GALLERY.
     * file is the decoded image, or null when it could not be read; uri is set whenever file is.
     */
    public interface ImageAttachmentListener {
        void image_attachment(int from, int requestType, String fileName, Bitmap file, Uri uri);
    }
}
