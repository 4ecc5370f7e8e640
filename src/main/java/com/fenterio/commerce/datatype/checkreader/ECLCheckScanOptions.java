/*
 * Carries six on/off switches for a check scan, covering front and back image capture, MICR
 * capture, franking, holding for a decision and batch scanning. Both shorter constructors delegate
 * to the six-argument one, and every flag can still be changed afterwards through its setter.
 */
package com.fenterio.commerce.datatype.checkreader;

public class ECLCheckScanOptions {
    private boolean imageCaptureFrontEnabled;
    private boolean imageCaptureBackEnabled;
    private boolean micrCaptureEnabled;
    private boolean frankingEnabled;
    private boolean holdForDecisionEnabled;
    private boolean batchScanningEnabled;

    /**
     * Defaults: both images and MICR are captured; franking, hold-for-decision and batch scanning
     * are off.
     */
    public ECLCheckScanOptions() {
        this(true, true, true, false, false, false);
    }

    /**
     * Keeps both image captures and MICR capture on and batch scanning off; only franking and
     * hold-for-decision come from the caller, e.g. (true, false) franks without holding.
     */
    public ECLCheckScanOptions(boolean frankingEnabled, boolean holdForDecisionEnabled) {
        this(true, true, true, frankingEnabled, holdForDecisionEnabled, false);
    }

    /**
     * Arguments are taken in field order, and nothing checks combinations, so all captures may be
     * switched off at once.
     */
    public ECLCheckScanOptions(boolean imageCaptureFrontEnabled, boolean imageCaptureBackEnabled, boolean micrCaptureEnabled,
                               boolean frankingEnabled, boolean holdForDecisionEnabled, boolean batchScanningEnabled) {
        this.imageCaptureFrontEnabled = imageCaptureFrontEnabled;
        this.imageCaptureBackEnabled = imageCaptureBackEnabled;
        this.micrCaptureEnabled = micrCaptureEnabled;
        this.frankingEnabled = frankingEnabled;
        this.holdForDecisionEnabled = holdForDecisionEnabled;
        this.batchScanningEnabled = batchScanningEnabled;
    }

    public boolean isImageCaptureFrontEnabled() {
        return imageCaptureFrontEnabled;
    }

    public void setImageCaptureFrontEnabled(boolean imageCaptureFrontEnabled) {
        this.imageCaptureFrontEnabled = imageCaptureFrontEnabled;
    }

    public boolean isImageCaptureBackEnabled() {
        return imageCaptureBackEnabled;
    }

    public void setImageCaptureBackEnabled(boolean imageCaptureBackEnabled) {
        this.imageCaptureBackEnabled = imageCaptureBackEnabled;
    }

    public boolean isMicrCaptureEnabled() {
        return micrCaptureEnabled;
    }

    public void setMicrCaptureEnabled(boolean micrCaptureEnabled) {
        this.micrCaptureEnabled = micrCaptureEnabled;
    }

    public boolean isFrankingEnabled() {
        return frankingEnabled;
    }

    public void setFrankingEnabled(boolean frankingEnabled) {
        this.frankingEnabled = frankingEnabled;
    }

    public boolean isHoldForDecisionEnabled() {
        return holdForDecisionEnabled;
    }

    public void setHoldForDecisionEnabled(boolean holdForDecisionEnabled) {
        this.holdForDecisionEnabled = holdForDecisionEnabled;
    }

    public boolean isBatchScanningEnabled() {
        return batchScanningEnabled;
    }

    public void setBatchScanningEnabled(boolean batchScanningEnabled) {
        this.batchScanningEnabled = batchScanningEnabled;
    }
}
