/*
 * Holds everything gathered for one scanned check: an id, MICR data, front and back images, a
 * hold-for-decision flag, the final accept or reject outcome and a growing list of per-step scan
 * results. The other members are plain get/set pairs, while the results list is only appended to
 * through addResult.
 */
package com.fenterio.commerce.datatype.checkreader;

import java.util.ArrayList;
import java.util.List;

public class ECLCheckData {
    private String id;
    private boolean accepted;
    private boolean holdingForDecision;
    private ECLMicrData micrData;
    private ECLCheckImage imageFront;
    private ECLCheckImage imageBack;
    private CompleteScanResult completeScanResult;
    /**
     * Created empty with the object, so addResult never meets null; getResults hands back this
     * same list, so changes a caller makes to it show here.
     */
    private List<ECLCheckScanResult> results = new ArrayList<ECLCheckScanResult>();

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isHoldingForDecision() {
        return holdingForDecision;
    }

    public void setHoldingForDecision(boolean holdingForDecision) {
        this.holdingForDecision = holdingForDecision;
    }

    public ECLMicrData getMicrData() {
        return micrData;
    }

    public void setMicrData(ECLMicrData micrData) {
        this.micrData = micrData;
    }

    public ECLCheckImage getImageFront() {
        return imageFront;
    }

    public void setImageFront(ECLCheckImage imageFront) {
        this.imageFront = imageFront;
    }

    public ECLCheckImage getImageBack() {
        return imageBack;
    }

    public void setImageBack(ECLCheckImage imageBack) {
        this.imageBack = imageBack;
    }

    public CompleteScanResult getCompleteScanResult() {
        return completeScanResult;
    }

    public void setCompleteScanResult(CompleteScanResult completeScanResult) {
        this.completeScanResult = completeScanResult;
    }

    public void addResult(ECLCheckScanResult result) {
        results.add(result);
    }

    public List<ECLCheckScanResult> getResults() {
        return results;
    }

    /**
     * Final outcome of a scan; completeScanResult stays null until it is set.
     */
    public enum CompleteScanResult {Accepted, Rejected}

}
