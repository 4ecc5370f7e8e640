package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.alnolix.rba_sdk.RBA_API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test support: a terminal file for the SDK stand-in (the US terminal of the README with the given
 * changes), listeners that record each call, and a wrapper connected to the terminal.
 */
public final class TerminalRig {

    public final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    public final File folder;

    /**
     * Writes the terminal into folder and selects it; lines are "key=value" changes. Files the
     * terminal receives land in folder/files; a reboot keeps it away for one second.
     */
    public TerminalRig(File folder, String... lines) throws Exception {
        this.folder = folder;
        Properties p = new Properties();
        try (InputStream in = TerminalRig.class.getResourceAsStream("us-terminal.properties")) {
            p.load(in);
        }
        p.setProperty("files.dir", "files");
        p.setProperty("reboot.seconds", "1");
        p.setProperty("answer.ms", "20");
        for (String line : lines) {
            int eq = line.indexOf('=');
            p.setProperty(line.substring(0, eq), line.substring(eq + 1));
        }
        File file = new File(folder, "terminal.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
        System.setProperty("rba.terminal.file", file.getPath());
    }

    public File file(String name) {
        return new File(new File(folder, "files"), name);
    }

    /** A listener whose every call is recorded as {method name, arguments...}. */
    public <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "recorder";
                default:
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        }));
    }

    /** The first call named method, waiting up to seconds; calls before it are dropped. */
    public Object[] await(String method, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            Object[] call = calls.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("no " + method, call);
            if (call[0].equals(method)) {
                return call;
            }
        }
    }

    public Object[] await(String method) throws InterruptedException {
        return await(method, 10);
    }

    /** A wrapper with recording listeners, connected over USB CDC to the terminal. */
    public IngenicoRbaWrapper connect(ConnectivitySettings settings) throws Exception {
        // A wrapper of an earlier test may still be talking to the terminal (and reconnect to it).
        for (int i = 0; i < 20 && RBA_API.GetConnectionStatus() == RBA_API.ConnectionStatus.CONNECTED; i++) {
            IngenicoConnectionManager.INSTANCE.disconnect(null, settings);
            Thread.sleep(200);
        }
        IngenicoRbaWrapper wrapper = new IngenicoRbaWrapper(null, false,
                new IngenicoTerminalConfiguration(ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH, ECLCountryCode.US, ECLCurrencyCode.USD));
        wrapper.setWrapperConnectionListener(recorder(IngenicoRbaWrapperConnectionListener.class));
        wrapper.setWrapperOperationListener(recorder(IngenicoRbaWrapperOperationListener.class));
        wrapper.setWrapperUpdateListener(recorder(IngenicoRbaWrapperUpdateListener.class));
        wrapper.setConnectivitySettings(settings);
        assertTrue(wrapper.connect());
        await("onDeviceConnect");
        return wrapper;
    }

    public IngenicoRbaWrapper connect() throws Exception {
        return connect(new UsbCdcConnectivitySettings(false, "COM1"));
    }
}
