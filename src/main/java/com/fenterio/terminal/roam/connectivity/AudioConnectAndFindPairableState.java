package com.fenterio.terminal.roam.connectivity;

/*
* State to handle a search for pairable readers: connects the audio jack reader first, then
* reports it only if it can still pair.
* */
public class AudioConnectAndFindPairableState extends AudioConnectAndFindDevicesState {

    @Override
    protected void reportFound(RuaConnectivityHelper helper) {
        helper.getState().findPairableDevices(helper, helper.getFindListener());
    }
}
