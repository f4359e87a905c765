package com.jalbevo.uspdhub.host;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * ZBarScannerView without ZBar's native parts, for screens that hold one: the class loads ZBar's
 * native library when it is loaded, and its constructor (and setFormats) build a native image
 * scanner; the host has no such library, so both do nothing here. The camera calls are the
 * library's own and run against Robolectric's camera. The start (StartApp) and the tests that
 * show the scanner list the shadow and instrument me.dm7.barcodescanner.
 */
@Implements(value = ZBarScannerView.class)
public class ShadowZBarScannerView extends ShadowViewGroup {

    /**
     * Replaces the class's static initializer, so loading ZBarScannerView never loads ZBar's
     * native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Both the constructor and setFormats end up here, so no native scanner is ever built.
     */
    @Implementation
    protected void setupScanner() {
    }
}
