/*
 * Drives the shared connection manager directly rather than through a wrapper call. A settings
 * subclass feeds the manager a fixed port list and records each port the manager converts to SDK
 * settings. This shows that the manager moves to the next port until one connects or the list runs
 * out. A second test sends one configuration write that mixes SET and ADD parameters, then reads
 * each group and index back through the configuration helper.
 */
package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nornelin.hardware.Connections;

import org.junit.Test;
import org.slf4j.Logger;

/**
 * The rules the wrapper's jobs rest on: how the connection manager walks through the links the
 * settings offer, and how it applies parameters before a message.
 */
public class IngenicoConnectionManagerTest extends TerminalTest {

    /** USB CDC settings over a fixed list of serial ports, recording each port tried. */
    private static final class Ports extends UsbCdcConnectivitySettings {
        /**
         * The ports in the order given; tried gets one entry each time convertToCommSettings runs.
         */
        final List<String> ports;
        final List<String> tried = new ArrayList<>();
        private List<String> left;
        private String port;

        Ports(String... ports) {
            // No port of its own: the port comes from the list through
            // refreshConnectionInformation.
            super(false, null);
            this.ports = Arrays.asList(ports);
        }

        @Override
        public void retrieveConnectionInformation(Connections connections) {
            // Resets the list to a full copy, so each connect starts again from the first port.
            // connectionExhausted and refreshConnectionInformation need this to have run first,
            // since left starts null.
            left = new ArrayList<>(ports);
        }

        @Override
        public boolean connectionExhausted() {
            return left.isEmpty();
        }

        @Override
        public void refreshConnectionInformation() {
            // Takes the head of the list; on an empty list remove(0) throws, so
            // connectionExhausted must be checked before each call.
            port = left.remove(0);
        }

        @Override
        public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper helper, Logger logger) {
            // Records the port this attempt stands for before the SDK settings are built.
            tried.add(port);
            return super.convertToCommSettings(helper, logger);
        }
    }

    @Test
    public void connectTriesEachPortUntilOneAnswers() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        wrapper = rig.connect();
        // Closed again, so the manager starts the port walk with no terminal connected, which the
        // assertFalse below relies on.
        wrapper.disconnect(false);
        IngenicoConfigurationHelper helper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

        // Points the terminal file at a file that does not exist, so no port answers: all three
        // are tried and the result is RESULT_ERROR_NOT_AVAILABLE.
        System.setProperty("rba.terminal.file", new java.io.File(tmp.getRoot(), "none.properties").getPath());
        Ports none = new Ports("COM3", "COM4", "COM5");
        assertEquals(ERROR_ID.RESULT_ERROR_NOT_AVAILABLE, IngenicoConnectionManager.INSTANCE.connect(none, null, helper));
        assertEquals(Arrays.asList("COM3", "COM4", "COM5"), none.tried);
        assertFalse(IngenicoConnectionManager.INSTANCE.isConnected());

        // The real terminal file again; COM3 now answers, so COM4 is never tried.
        System.setProperty("rba.terminal.file", new java.io.File(tmp.getRoot(), "terminal.properties").getPath());
        Ports first = new Ports("COM3", "COM4");
        // The wrapper gets the same settings, and the recorded onDeviceConnect shows the
        // connection reached its listener.
        wrapper.setConnectivitySettings(first);
        assertEquals(ERROR_ID.RESULT_SUCCESS, IngenicoConnectionManager.INSTANCE.connect(first, null, helper));
        assertEquals(Arrays.asList("COM3"), first.tried);
        rig.await("onDeviceConnect");
    }

    @Test
    public void addedParametersTravelInOneMessage() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        wrapper = rig.connect();
        IngenicoConfigurationHelper helper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

        // One SET triple followed by two ADD triples, each a group, an index and a value.
        IngenicoConnectionManager.INSTANCE.processMessageWithParams(MESSAGE_ID.M60_CONFIGURATION_WRITE, Arrays.asList(
                new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, "19", ParamOperationType.SET),
                new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, "1", ParamOperationType.SET),
                new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, "0", ParamOperationType.SET),
                new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, "8", ParamOperationType.ADD),
                new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, "1", ParamOperationType.ADD),
                new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, "9", ParamOperationType.ADD),
                new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, "7", ParamOperationType.ADD),
                new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, "3", ParamOperationType.ADD),
                new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, "5", ParamOperationType.ADD)), null);

        // Each triple's value is read back at its own group and index, so the added pairs took
        // effect alongside the set one rather than replacing it.
        assertEquals("0", helper.readConfigurationParameter(wrapper, "19", "1"));
        assertEquals("9", helper.readConfigurationParameter(wrapper, "8", "1"));
        assertEquals("5", helper.readConfigurationParameter(wrapper, "7", "3"));
    }
}
