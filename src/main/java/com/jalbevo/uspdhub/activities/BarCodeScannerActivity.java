/*
 * Builds a ZBar camera view that reads only QR codes and makes it the whole screen. Each resume
 * starts its camera once camera permission is held, and each pause stops it. The view reports the
 * first code it reads to handleResult, which ends the screen. When the permission is missing,
 * onResume asks for it, and the answer decides whether the screen stays.
 */
package com.jalbevo.uspdhub.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.BaseActivity;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Full-screen QR scanner, started for result (request 300) from Search and Favourites. The first
 * code read is returned with RESULT_OK under BundleUtils.KEY_SCAN_RESULT; Back returns
 * RESULT_CANCELED. The camera runs only while the screen is in front.
 */
public class BarCodeScannerActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only QRCODE is put in the format list below, so the view ignores other barcode types.
        mScannerView = new ZBarScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QRCODE);
        mScannerView.setFormats(formats);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a refused permission, finish() has already run, and the resume that follows the
        // dialog would otherwise ask for the camera again.
        if (isFinishing()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The handler is set before the camera starts, so the first code read reaches
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
            mScannerView.setAutoFocus(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.PermissionRequest.CAM);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here pairs with startCamera in onResume, so the camera is held only while this
        // screen is in front.
        mScannerView.stopCamera();
    }

    /**
     * A refused camera ends the screen; a granted one starts in the onResume that follows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PermissionRequest.CAM
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Utils.showCustomToast(this, getString(R.string.call_permission_denied));
            finish();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        // getContents is the decoded text of the QR code, returned as it is.
        data.putExtra(BundleUtils.KEY_SCAN_RESULT, rawResult.getContents());
        setResult(RESULT_OK, data);
        finish();
    }
}
