/*
 * Reports a device as rooted when any of several heuristics fires: build tags, installed
 * root-management packages, known su binary paths, or the ability to start "su".
 */
package nornelin.security.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import nornelin.content.android.AndroidContext;
import nornelin.security.RootDetection;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidRootDetection implements RootDetection {

    private static final Logger logger = LoggerFactory.getLogger(AndroidRootDetection.class);
    private Context context;
    private static final String[] rootAppsPackages = {"com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su"
    };

    public AndroidRootDetection(final nornelin.content.Context context) {
        // The constructor casts to AndroidContext, so passing any other Context implementation
        // throws ClassCastException.
        this.context = ((AndroidContext) context).getContext();
    }

    private boolean isDeviceRooted() {
        boolean isDeviceRootDetected = false;
        // The || chain short-circuits, so the checks run in order and stop at the first hit.
        // Starting a process, the most intrusive check, only runs when the others all fail.
        if (checkBuildTags() ||
                checkRootManagementApps() ||
                checkFilePaths() ||
                checkSuperUserProcess()) {
            isDeviceRootDetected = true;
        }

        return isDeviceRootDetected;
    }

    private boolean checkSuperUserProcess() {
        try {
            // If exec succeeds, an "su" executable could be started, which counts as rooted. Any
            // exception, such as a missing binary or a refused start, means false. The process is
            // destroyed at once without waiting for it.
            Process process = Runtime.getRuntime().exec("su" );
            process.destroy();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkBuildTags() {
        String buildTags = Build.TAGS;
        // The tags string is only searched for the substring "test-keys", and null tags count as
        // not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean checkRootManagementApps() {
        PackageManager pm = this.context.getPackageManager();
        for (final String packageName : AndroidRootDetection.rootAppsPackages) {
            try {
                // getPackageInfo throws NameNotFoundException for packages that are not installed,
                // so reaching the log line means the package exists. Only the first match is
                // logged before returning.
                pm.getPackageInfo(packageName, 0);
                logger.error("root app detected on device: {}", packageName);
                return true;
            } catch (final PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private boolean checkFilePaths() {
        final String[] paths = {"/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };

        for (final String path : paths) {
            // A single existing path is enough. Existence alone is tested, not whether the file
            // can be executed.
            if (new File(path).exists()) return true;
        }

        return false;
    }

    @Override
    public boolean isRooted() {
        return isDeviceRooted();
    }

}
