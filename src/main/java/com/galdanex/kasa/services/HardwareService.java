/*
 * Declares the operations every hardware backend must supply, namely display of item, price, tax
 * and total, printing, opening the drawer and disconnecting, plus a factory that picks the backend
 * from the lowercased device manufacturer.
 */
package com.galdanex.kasa.services;

import android.os.Build;

import io.flutter.app.FlutterActivity;

public abstract class HardwareService {

    public abstract void display (String item, String price, String tax, String total) throws Exception;

    public abstract void print (String printData) throws Exception ;

    public abstract void openDrawer () throws Exception;
    public abstract void disconnect ();

    public static HardwareService factory(FlutterActivity activity) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // Matching is exact after lowercasing, so an upper-case manufacturer string still hits its
        // case label; any unlisted value gets VirtualHardwareService.
        switch (manufacturer) {
            case "sunmi":
                return new SunmiService(activity.getApplicationContext());
            case "rockchip":
                return new WintecService(activity);
            default:
                return new VirtualHardwareService();
        }
    }
}
