/*
 * Describes which card entry methods a read may accept (swipe, MSD proximity, chip contact, chip
 * proximity, manual entry) and whether language selection is forbidden. A new request enables no
 * entry method and forbids language selection, so the caller has to turn on each method it wants.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoCardReadRequest
{
    private boolean swipeEnabled = false;
    private boolean msdProximityEnabled = false;
    private boolean chipContactEnabled = false;
    private boolean chipProximityEnabled = false;
    private boolean manualEntryEnabled = false;
    /**
     * Opposite sense to the other flags: true means forbidden, so passing false to
     * setForbidLanguageSelection is what allows language selection.
     */
    private boolean languageSelectionForbidden = true;

    /**
     * Each enable method takes a boolean, so it can switch an entry method off again as well as
     * on.
     */
    public void enableSwipe(boolean swipeEnabled)
    {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled()
    {
        return swipeEnabled;
    }

    public void enableMsdProximity(boolean msdProximityEnabled)
    {
        this.msdProximityEnabled = msdProximityEnabled;
    }
    
    public boolean isMsdProximityEnabled()
    {
        return msdProximityEnabled;
    }

    public void enableChipContact(boolean chipContactEnabled)
    {
        this.chipContactEnabled = chipContactEnabled;
    }
    
    public boolean isChipContactEnabled()
    {
        return chipContactEnabled;
    }

    public void enableChipProximity(boolean chipProximityEnabled)
    {
        this.chipProximityEnabled = chipProximityEnabled;
    }
    
    public boolean isChipProximityEnabled()
    {
        return chipProximityEnabled;
    }

    public void enableManualEntry(boolean manualEntryEnabled)
    {
        this.manualEntryEnabled = manualEntryEnabled;
    }
    
    public boolean isManualEntryEnabled()
    {
        return manualEntryEnabled;
    }

    public void setForbidLanguageSelection(boolean languageSelectionForbidden)
    {
        this.languageSelectionForbidden = languageSelectionForbidden;
    }
    
    public boolean isLanguageSelectionForbidden()
    {
        return languageSelectionForbidden;
    }
}
