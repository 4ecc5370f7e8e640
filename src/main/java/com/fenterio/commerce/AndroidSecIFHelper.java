/*
 * Adapts ISecIFHelper to Android: string and integer properties go to an AndroidProps file in the
 * app's private files directory, error and info messages go to SLF4J, and the device id comes from
 * the secure ANDROID_ID setting. Each property setter persists at once through AndroidProps, and
 * save forwards to AndroidProps.save, which writes only when a change is pending.
 */
package com.fenterio.commerce;

import android.content.Context;
import android.provider.Settings;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidSecIFHelper implements ISecIFHelper {
    private static final String PROPERTIES_FILE_NAME = "AndSecIF.properties";
    private static final Logger LOG = LoggerFactory.getLogger(AndroidSecIFHelper.class);
    private final AndroidProps props;

    private Context context;

    public AndroidSecIFHelper(Context context){
        // The file lives in the app's private files directory, given as an absolute path.
        this.props = new AndroidProps(new File(context.getFilesDir(), PROPERTIES_FILE_NAME).getAbsolutePath());
        this.context = context;
    }

    public void save(){
        props.save();
    }

    /**
     * Debug messages are dropped; only error and info messages reach the logger.
     */
    @Override
    public void logDebug(String message) {

    }

    @Override
    public void logError(String message) {
        LOG.error(message);
    }

    @Override
    public void logInfo(String message) {
        LOG.info(message);
    }

    @Override
    public String getStringProp(String key) {
        return props.getString(key);
    }

    @Override
    public void setStringProp(String key, String value) {
        props.setString(key, value);
    }

    @Override
    public int getIntProp(String key) {
        // Absent or non-numeric values read as 0, as AndroidProps.getInt returns.
        return props.getInt(key);
    }

    @Override
    public void setIntProp(String key, int value) {
        props.setInt(key, value);
    }


    @Override
    public String getUniqueDeviceID(){
        String uniqueDeviceID = "Unknown";
        try {
            // trim strips surrounding whitespace; if the lookup returns null, trim throws and the
            // catch below leaves "Unknown" in place.
            uniqueDeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).trim();
        }catch (Exception e){
            // falls back to "Unknown", also when no id is available
        }
        return uniqueDeviceID;
    }
}
