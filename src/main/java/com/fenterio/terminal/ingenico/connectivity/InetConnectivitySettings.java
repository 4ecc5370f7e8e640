/*
 * Represents a TCP/IP terminal address and checks that it can be reached before the SDK connects.
 * checkDeviceIsReachable runs verifyConnection, which tries isConnected up to three times. Each
 * try first uses InetAddress.isReachable and, on failure, runs the system ping with a wait bounded
 * by ProcessWithTimeout. A volatile exhausted flag allows one attempt per cycle:
 * retrieveConnectionInformation clears it and refreshConnectionInformation sets it.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.Comm_Timeout;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.RBA_API;

import nornelin.hardware.Connections;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;

public class InetConnectivitySettings extends ConnectivitySettings {

    /**
     * With connectProbeTimeout, a fully failing check costs about 3 × (500 ms reachability + 500
     * ms ping wait), roughly 3 seconds plus process start-up.
     */
    private static final int maxConnectAttempts = 3;
    private static final int connectProbeTimeout = 500;

    /**
     * Handed unchanged to the SDK's Comm_Timeout by setConnectionTimeout, along with fixed send
     * and receive values.
     */
    private static final int connectTimeout = 30000;

    private static final int disconnectSignalTimeout = 15;

    private volatile boolean exhausted = false;
    private final ECLInetAddress inetAddress;

    public InetConnectivitySettings(ECLInetAddress inetAddress) {
        super(false, RbaConnectionMethod.INET);
        this.inetAddress = inetAddress;
    }

    @Override
    public boolean checkDeviceIsReachable() {
        return verifyConnection() == ERROR_ID.RESULT_SUCCESS;
    }

    @Override
    public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper, Logger eclLogger) {
        return buildCommSettings(ingenicoConfigurationHelper);
    }

    @Override
    public boolean connectionExhausted() {
        return exhausted;
    }

    @Override
    public ECLConnectionMethod getECLConnectionMethod() {
        return ECLConnectionMethod.INET;
    }

    public ECLInetAddress getInetAddress() {
        return inetAddress;
    }

    @Override
    public boolean isSameAsConfiguration() {
        ECLConnectionConfiguration config = ECLConnectionConfiguration.getInstance();
        // Matches only an INET configuration whose address equals this one by
        // ECLInetAddress.equals; a null configured address never matches.
        return config.getMethod() == ECLConnectionMethod.INET &&
            config.getInetAddress() != null &&
            config.getInetAddress().equals(inetAddress);
    }

    @Override
    public boolean isConnected(int timeOut) {
        // The ping fallback runs only when isReachable fails, so a host that answers the first
        // probe costs no process start.
        if (isHostReachable(timeOut)) {
            return true;
        }
        return pingHost(timeOut);
    }

    @Override
    public void refreshConnectionInformation() {
        exhausted = true;
    }

    @Override
    public void retrieveConnectionInformation(Connections connections) {
        exhausted = false;
    }

    @Override
    public void setConnectionTimeout() {
        Comm_Timeout commTimeout = new Comm_Timeout();

        commTimeout.connectTimeOut = connectTimeout;
        commTimeout.sendTimeOut = 5000;
        commTimeout.receiveTimeOut = 5000;

        RBA_API.SetCommTimeouts(commTimeout);
    }

    @Override
    public boolean isIPBased() {
        return true;
    }

    @Override
    public int reconnectAfterUpdateDelay() {
        return 45;
    }

    @Override
    public boolean expectDisconnectNotificationFromRbaSDK() {
        return false;
    }

    @Override
    public int getWaitDisconnectSignalTimeout() {
        return disconnectSignalTimeout;
    }

    private boolean isHostReachable(int timeout) {
        try {
            // The name is resolved on each call; an unresolvable host or an I/O error counts as
            // unreachable instead of propagating.
            InetAddress address = InetAddress.getByName(inetAddress.host);
            return address.isReachable(timeout);
        } catch (UnknownHostException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean pingHost(int timeout) {
        try {
            // Sends one echo request; the count flag is -n when os.name starts with "Windows" and
            // -c otherwise.
            String pingCommand = certainOsIsWindows() ? "ping -n 1 " + inetAddress.host : "ping -c 1 " + inetAddress.host;
            Process process = Runtime.getRuntime().exec(pingCommand);

            int value = new ProcessWithTimeout(process).waitForProcess(timeout);
            // Only exit code 0 counts as success; a ping still running at the timeout normally
            // leaves the initial -1 and so reports failure.
            if (value == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean certainOsIsWindows() {
        String currentMachineOs = System.getProperty("os.name");
        return currentMachineOs.startsWith("Windows");
    }

    private ERROR_ID verifyConnection() {
        // Stops at the first success; each failed try spends both probe timeouts before the next
        // one starts.
        for (int i = 0; i < maxConnectAttempts; i++) {
            if (isConnected(connectProbeTimeout)) {
                return ERROR_ID.RESULT_SUCCESS;
            }
        }
        return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
    }

    private Comm_Settings buildCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper) {
        Comm_Settings commSettings = new Comm_Settings();
        // Interface_id is chosen by whether the address has an encryption scheme other than NONE;
        // the port is sent as a decimal string.
        commSettings.Interface_id = (inetAddress.encryptionScheme != ECLEncryptionScheme.NONE) ? 5 : 0;
        commSettings.IP_Address = inetAddress.host;
        commSettings.Port_Num = Integer.toString(inetAddress.port);

        return commSettings;
    }

    /**
     * Runs Process.waitFor on its own thread so the caller can bound the wait with join;
     * waitForProcess starts it, so each instance serves one call.
     */
    private static class ProcessWithTimeout extends Thread {
        private Process process;
        private int exitCode = -1;

        public ProcessWithTimeout(Process process) {
            this.process = process;
        }

        public int waitForProcess(int timeout) {
            this.start();

            try {
                // join waits at most timeout milliseconds; destroy then stops a ping still running
                // and is also called after a normal exit.
                this.join(timeout);
                process.destroy();
            } catch (InterruptedException ex) {
                // If the caller is interrupted, the worker and ping are stopped, the caller's
                // interrupt flag is restored, and whatever exitCode holds at that point is returned.
                this.interrupt();
                process.destroy();
                Thread.currentThread().interrupt();
            }

            return exitCode;
        }

        @Override
        public void run() {
            try {
                process.waitFor();
                // exitCode keeps -1 if waitFor throws, for example when the thread is interrupted.
                exitCode = process.exitValue();
            } catch (Exception ignored) {
            }
        }
    }

}
