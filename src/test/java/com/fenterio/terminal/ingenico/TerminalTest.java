package com.fenterio.terminal.ingenico;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Test support: the folder a test writes its terminal file into, and the wrapper it connects,
 * disconnected after the test.
 */
public abstract class TerminalTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected IngenicoRbaWrapper wrapper;

    @After
    public void disconnect() {
        if (wrapper != null) {
            wrapper.disconnect(false);
        }
    }
}
