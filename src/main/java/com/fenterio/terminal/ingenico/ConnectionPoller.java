/*
 * Watches an IP-based terminal link with background threads and disconnects the wrapper when the
 * link is judged lost. Connectivity callbacks set two one-shot flags, connected and
 * waitingForInput, and updateDetectors turns them into starting or stopping threads and then
 * clears them. Each thread's loop probes reachability and counts consecutive failures. At its
 * limit it sends an M11 status request as a last check before disconnecting. The ping status
 * detector runs while connected; the lost and flicker detectors run while waiting for card-reader
 * input and keep the ping detector from starting.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.keys.ConnectionRetryHelper;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages background polling threads that detect when the terminal connection
 * has been lost.
 *
 * <p>Those threads only apply to IP-based connection types.</p>
 *
 * <p>Connectivity events are reported via onConnectivityEvent/onConnectivityChange.</p>
 *
 * <p>When a detector determines the connection is lost, it disconnects the wrapper.</p>
 */
public class ConnectionPoller {
    /**
     * Probes with discoverDevice using a 3-second timeout for both the normal and fast interval; a
     * single failure triggers the M11 check, and every success is logged because the log interval
     * is 1.
     */
    private class FlickerDetector extends DetectorThread {
        private static final int MAX_TRIES = 1;
        private static final int INTERVAL_MS = 3*1000;

        FlickerDetector() {
            super("ConnectionFlickerDetector - UDP_58.x", MAX_TRIES, INTERVAL_MS, INTERVAL_MS, MAX_TRIES);
        }

        @Override
        protected boolean isReachable(int timeout) {
            // Counts as reachable when discoverDevice returns false, so a true result from
            // discovery is treated as a failed probe.
            return !wrapper.discoverDevice(timeout);
        }

        @Override
        protected boolean verifyConnection() {
            // Only RESULT_SUCCESS from the retried M11 status request keeps the connection.
            return ConnectionRetryHelper.INSTANCE.executeWithRetry(wrapper, MESSAGE_ID.M11_STATUS, null, null, false) == ERROR_ID.RESULT_SUCCESS;
        }

    }

    /**
     * Probes through ConnectivitySettings.isConnected and allows five consecutive failures before
     * the M11 check; the default form uses a 500 ms timeout either way and logs every fifth
     * success.
     */
    private class ConnectivityDetector extends DetectorThread {
        private static final int MAX_TRIES = 5;
        private static final int INTERVAL_MS = 500;

        ConnectivityDetector() {
            super("ConnectionLostDetector - Ping", MAX_TRIES, INTERVAL_MS, INTERVAL_MS, MAX_TRIES);
        }

        /**
         * Parameters map by position to intervalMs, fastIntervalMs and successLogEvery; the ping
         * detector passes 5000, 500 and 100, so it probes with a 5-second timeout while healthy
         * and 500 ms after a failure, and it logs every hundredth success.
         */
        ConnectivityDetector(String name, int successValue, int failureValue, int threshold) {
            super(name, MAX_TRIES, successValue, failureValue, threshold);
        }

        @Override
        protected boolean isReachable(int timeout) {
            return isDeviceConnected(timeout);
        }

        @Override
        protected boolean verifyConnection() {
            return ConnectionRetryHelper.INSTANCE.executeWithRetry(wrapper, MESSAGE_ID.M11_STATUS, null, null, false) == ERROR_ID.RESULT_SUCCESS;
        }
    }

    /**
     * Probe loop run on its own thread; the interval values serve as the timeout handed to
     * isReachable, not as pauses, and the only fixed pause is SLEEP_MS after a success.
     */
    private abstract class DetectorThread extends Thread {

        private static final int SLEEP_MS = 500;
        private static final int MIN_JOIN_MS = 1000;

        private final String name;
        private final int maxErrors;
        private final int intervalMs;
        private final int fastIntervalMs;
        private final int successLogEvery;
        private volatile boolean running = true;
        private volatile int errorCount = 0;
        private volatile int successCount = 0;

        DetectorThread(String name, int maxErrors, int intervalMs, int fastIntervalMs, int successLogEvery) {
            this.name = name;
            this.maxErrors = maxErrors;
            this.intervalMs = intervalMs;
            this.fastIntervalMs = fastIntervalMs;
            this.successLogEvery = successLogEvery;
        }

        @Override
        public void start() {
            super.start();
        }

        protected abstract boolean isReachable(int timeout);
        protected abstract boolean verifyConnection();

        void onProgress() {
            errorCount = 0;
            LOG.info(name + "Progress event happened, resetting interval value and error counter");
        }

        /**
         * Clears running and waits up to the longer of one second and intervalMs, e.g. 3000 ms for
         * the flicker detector. It does not interrupt, so a probe still blocked may outlive the
         * wait, and the result is true unless join itself throws.
         */
        boolean shutdown() {
            running = false;

            try {
                join(Math.max(MIN_JOIN_MS, intervalMs));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void run() {
            // Starts with the normal timeout; after a failure the fast one is used until the next
            // success restores it.
            int waitTime = intervalMs;

            while (running) {
                boolean connected = isReachable(waitTime);

                if (!connected) {
                    waitTime = fastIntervalMs; // Switch to the faster interval

                    if (!running) {
                        LOG.info(name + ": not running any more, exit the loop");
                        return;
                    }

                    errorCount++;
                    LOG.info(name + ": Unable to connect device, incrementing error counter and speeding up interval");

                    // With maxErrors 5, the fifth straight failure triggers verification. Success
                    // resets the count through onProgress and probing resumes at the fast timeout.
                    // Failure ends the thread, disconnecting first only if it has not been shut
                    // down meanwhile.
                    if (errorCount >= maxErrors) {
                        if (verifyConnection()) {
                            LOG.info(name + ": Couldn't reach card reader after " + maxErrors
                                    + " tries, but final verification works so it is connected");
                            onProgress();
                        } else {
                            if (running) {
                                LOG.warn(name + ": Couldn't reach card reader after " + maxErrors
                                        + " tries and failed in final verification, disconnecting");
                                wrapper.disconnect(false);
                            } else {
                                LOG.info(name + ": not running any more, exit the loop");
                            }
                            return;
                        }
                    }
                } else {
                    errorCount = 0;
                    waitTime = intervalMs;
                    successCount++;

                    // Logs once per successLogEvery successes; failures do not reset successCount,
                    // so successes before and after a failure add up.
                    if (successCount >= successLogEvery) {
                        successCount = 0;
                        LOG.info(name + ": Card reader is still connected");
                    }
                }

                // Pause only after a successful check; failed checks retry right away
                if (connected) {
                    try {
                        Thread.sleep(SLEEP_MS);
                    } catch (InterruptedException e) {
                        LOG.warn(name + ": Was interrupted while sleeping", e);
                    }
                }
            }
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionPoller.class);
    private static final int POLL_INTERVAL_MS = 500; // Milliseconds
    private static final int PING_TIMEOUT_MS = 5000;
    private static final int PING_INTERVAL_MS = 100;

    /**
     * Written only inside synchronized(this) and set to null after shutdown.
     */
    private ConnectivityDetector statusDetector;
    private ConnectivityDetector lostDetector;
    private FlickerDetector flickerDetector;
    /**
     * One-shot requests set by the callbacks and cleared by updateDetectors once acted on, so both
     * read false after each update.
     */
    private volatile boolean waitingForInput = false;
    /**
     * True while the lost and flicker detectors exist; it also keeps the ping detector from being
     * started.
     */
    private volatile boolean detectorsStarted = false;
    private volatile boolean connected = false;
    private volatile boolean paused = false;
    private final IngenicoRbaWrapper wrapper;

    ConnectionPoller(IngenicoRbaWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Only ever sets flags, never clears them; because updateDetectors clears both after each
     * call, any reason other than the two handled stops every detector.
     */
    public void onConnectivityEvent(final ChangeDetectDeviceNetworkConnectivityReason reason) {
        switch (reason) {
            case DDC_DEVICE_CONNECTED:
                connected = true;
                break;

            // The card reader is about to wait for input
            case DDC_ON_DEMAND_WAIT_FOR_INPUT_FROM_CARD_READER:
                waitingForInput = true;
                break;

            default:
                break;
        }

        updateDetectors();
    }

    /**
     * Each handled reason sets both flags; the transaction-complete and offline reasons count as a
     * fresh connection and start the ping detector.
     */
    public void onConnectivityChange(final ChangeDetectDeviceNetworkConnectivityReason reason) {
        switch (reason) {
            case DDC_DEVICE_CONNECTED:
                connected = true;
                waitingForInput = false;
                break;

            case DDC_SET_OFFLINE_ON_CARD_READER:
            case DDC_TRANSACTION_COMPLETE:
            case DDC_TRANSACTION_COMPLETE_WITH_ERRROR:
                connected = true;
                waitingForInput = false;
                break;

            case DDC_ON_DEMAND_WAIT_FOR_INPUT_FROM_CARD_READER:
                connected = false;
                waitingForInput = true;
                break;

            case DDC_DEVICE_DISCONNECTED:
            case DDC_UPGRADE:
            case DDC_EXIT:
            case DDC_UPDATE_KEY:
                connected = false;
                waitingForInput = false;
                break;

            default:
                break;
        }

        updateDetectors();

    }

    /**
     * Order matters: the lost and flicker branch runs first, so on a connection report its stop
     * clears detectorsStarted before startPingDetector checks it. Traced: waiting-for-input starts
     * lost and flicker and stops ping; connected stops lost and flicker and starts ping; neither
     * stops all three.
     */
    private void updateDetectors() {
        if (waitingForInput) {
            startFlickerAndLostDetectors();

            // The ping detector only runs while the device is known to be connected
            if (!connected) {
                stopPingDetector();
            }

            waitingForInput = false;
        } else {
            stopFlickerAndLostDetectors();
        }

        if (connected) {
            startPingDetector();
            connected = false;
        } else {
            stopPingDetector();
        }
    }

    private void stopFlickerAndLostDetectors() {
        synchronized (this) {
            if (lostDetector != null) {
                lostDetector.shutdown();
                lostDetector = null;
            }

            if (flickerDetector != null) {
                flickerDetector.shutdown();
                flickerDetector = null;
            }

            detectorsStarted = false;
        }
    }

    private void stopPingDetector() {
        synchronized (this) {
            if (statusDetector != null) {
                statusDetector.shutdown();
                statusDetector = null;
            }
        }
    }

    private void startFlickerAndLostDetectors() {
        ConnectivitySettings currentConnectivitySettings = wrapper.getCurrentConnectivitySettings();

        if (!currentConnectivitySettings.isIPBased()) return;

        // Double-checked on the volatile flag, so repeated wait-for-input events start only one
        // pair of threads.
        if (!detectorsStarted) {
            synchronized (this) {
                if (!detectorsStarted) {
                    lostDetector = new ConnectivityDetector();
                    lostDetector.start();

                    flickerDetector = new FlickerDetector();
                    flickerDetector.start();

                    detectorsStarted = true;
                }
            }
        }
    }

    private void startPingDetector() {
        ConnectivitySettings currentConnectivitySettings = wrapper.getCurrentConnectivitySettings();

        if (!currentConnectivitySettings.isIPBased()) return;

        // Skipped while the lost and flicker detectors run or a status detector already exists.
        if (statusDetector == null && !detectorsStarted) {
            synchronized (this) {
                if (statusDetector == null && !detectorsStarted) {
                    statusDetector = new ConnectivityDetector("DeviceStatusDetector - Ping", PING_TIMEOUT_MS,
                            POLL_INTERVAL_MS, PING_INTERVAL_MS);

                    statusDetector.start();
                }
            }
        }
    }

    private boolean isDeviceConnected(int timeout) {
        ConnectivitySettings currentConnectivitySettings = wrapper.getCurrentConnectivitySettings();

        // Missing settings count as reachable, so a detector never records a failure without them.
        if (null == currentConnectivitySettings) {
            return true;
        }

        return currentConnectivitySettings.isConnected(timeout);
    }

    public enum ChangeDetectDeviceNetworkConnectivityReason {
        DDC_DEVICE_CONNECTED,
        DDC_DEVICE_DISCONNECTED,
        DDC_ON_DEMAND_WAIT_FOR_INPUT_FROM_CARD_READER,
        DDC_SET_OFFLINE_ON_CARD_READER,
        DDC_TRANSACTION_COMPLETE,
        DDC_TRANSACTION_COMPLETE_WITH_ERRROR,
        DDC_UPGRADE,
        DDC_UPDATE_KEY,
        DDC_EXIT
    }
}
