// Stand-in for com.alnolix.rba_sdk.RBA_API, the entry class of the payment terminal's SDK (no
// registry serves it). Holds the SDK state (request and response parameters, tag lists, link
// status, callbacks); the terminal itself is played by Terminal from the file named by the system
// property rba.terminal.file. Connect, Disconnect, AddParam, ResetParam, AddTagParam and
// SendCustomMessage are this stand-in's own entry points for IngenicoConnectionManager.
package com.alnolix.rba_sdk;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RBA_API {

    public enum ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }

    public enum LOG_LEVEL { LTL_INFO, LTL_TRACE }

    static final Object LOCK = new Object();
    private static ConnectionStatus status;
    private static volatile EventHandlerInterface messageCallBack;
    private static volatile ConnectedHandlerInterface connectedCallBack;
    private static volatile DisconnectedHandlerInterface disconnectedCallBack;
    private static volatile LogTraceInterface logCallBack;
    private static LOG_LEVEL logLevel = LOG_LEVEL.LTL_TRACE;
    private static Comm_Timeout timeouts = new Comm_Timeout();
    private static Terminal terminal;
    private static String terminalPath;
    private static final Map<PARAMETER_ID, List<String>> request = new EnumMap<>(PARAMETER_ID.class);
    private static final Map<PARAMETER_ID, String> response = new EnumMap<>(PARAMETER_ID.class);
    private static final Map<MESSAGE_ID, List<byte[]>> requestTags = new EnumMap<>(MESSAGE_ID.class);
    private static final Map<MESSAGE_ID, Deque<byte[]>> responseTags = new EnumMap<>(MESSAGE_ID.class);
    // Link notices and terminal messages come on different threads, as from a device SDK.
    private static final ExecutorService linkThread = Executors.newSingleThreadExecutor(r -> thread(r, "rba-link"));
    private static final ExecutorService deviceThread = Executors.newSingleThreadExecutor(r -> thread(r, "rba-device"));

    private RBA_API() {
    }

    private static Thread thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static ERROR_ID Initialize() {
        synchronized (LOCK) {
            if (status == null) {
                status = ConnectionStatus.DISCONNECTED;
            }
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    public static ERROR_ID Shutdown() {
        synchronized (LOCK) {
            status = null;
            clearParams();
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    public static String GetVersion() {
        return "stand-in 1.0";
    }

    /** Null until Initialize and after Shutdown. */
    public static ConnectionStatus GetConnectionStatus() {
        synchronized (LOCK) {
            return status;
        }
    }

    public static ERROR_ID SetMessageCallBack(EventHandlerInterface callBack) {
        messageCallBack = callBack;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetNotifyRbaConnected(ConnectedHandlerInterface callBack) {
        connectedCallBack = callBack;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetNotifyRbaDisconnected(DisconnectedHandlerInterface callBack) {
        disconnectedCallBack = callBack;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetDefaultLogLevel(LOG_LEVEL level) {
        logLevel = level;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetLogCallBack(LogTraceInterface callBack) {
        logCallBack = callBack;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetCommTimeouts(Comm_Timeout commTimeouts) {
        timeouts = commTimeouts;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static Comm_Timeout GetCommTimeouts() {
        return timeouts;
    }

    /** Attaches the terminal the file rba.terminal.file describes; fails when there is none. */
    public static ERROR_ID Connect(Comm_Settings settings) {
        synchronized (LOCK) {
            if (status == null) {
                return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
            }
            if (status == ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED;
            }
            String path = System.getProperty("rba.terminal.file");
            if (path == null || !path.equals(terminalPath)) {
                terminal = Terminal.load(path);
                terminalPath = path;
            }
            if (terminal == null || !terminal.isOnline()) {
                log("Connect: no terminal answers");
                return ERROR_ID.RESULT_ERROR_NOT_AVAILABLE;
            }
            status = ConnectionStatus.CONNECTED;
            clearParams();
            log("Connect: interface " + settings.Interface_id);
        }
        linkThread.execute(() -> {
            if (connectedCallBack != null) {
                connectedCallBack.ConnectedCallBack();
            }
        });
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID Disconnect() {
        synchronized (LOCK) {
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
        }
        linkDown();
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** The link is gone (disconnect or terminal reboot): notify on the link thread. */
    static void linkDown() {
        synchronized (LOCK) {
            if (status != ConnectionStatus.CONNECTED) {
                return;
            }
            status = ConnectionStatus.DISCONNECTED;
            log("link down");
        }
        linkThread.execute(() -> {
            if (disconnectedCallBack != null) {
                disconnectedCallBack.DisconnectedCallBack();
            }
        });
    }

    /** Replaces the request value of a parameter. */
    public static ERROR_ID SetParam(PARAMETER_ID id, String value) {
        synchronized (LOCK) {
            List<String> values = new ArrayList<>();
            values.add(value);
            request.put(id, values);
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** Appends a request value (repeated parameters, such as configuration write triples). */
    public static ERROR_ID AddParam(PARAMETER_ID id, String value) {
        synchronized (LOCK) {
            request.computeIfAbsent(id, k -> new ArrayList<>()).add(value);
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** Clears one request parameter, or all of them when id is null. */
    public static ERROR_ID ResetParam(PARAMETER_ID id) {
        synchronized (LOCK) {
            if (id == null) {
                request.clear();
            } else {
                request.remove(id);
            }
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** The last response value of a parameter (or its request value), null when none. */
    public static String GetParam(PARAMETER_ID id) {
        synchronized (LOCK) {
            String value = response.get(id);
            if (value == null && request.containsKey(id)) {
                List<String> values = request.get(id);
                value = values.get(values.size() - 1);
            }
            return value;
        }
    }

    public static ERROR_ID AddTagParam(MESSAGE_ID msgId, int tag, byte[] value) {
        synchronized (LOCK) {
            requestTags.computeIfAbsent(msgId, k -> new ArrayList<>()).add(Terminal.tagEntry(tag, value));
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** Writes the next response tag's value to out and returns its tag id; 0 when none is left. */
    public static int GetTagParam(MESSAGE_ID msgId, ByteArrayOutputStream out) {
        synchronized (LOCK) {
            Deque<byte[]> tags = responseTags.get(msgId);
            byte[] entry = tags == null ? null : tags.poll();
            if (entry == null) {
                return 0;
            }
            out.write(entry, 4, entry.length - 4);
            return Terminal.tagOf(entry);
        }
    }

    /** Drops the tags of a message (request and response), all of them when tag is -1. */
    public static ERROR_ID ResetTagParam(MESSAGE_ID msgId, int tag) {
        synchronized (LOCK) {
            if (tag == -1) {
                requestTags.remove(msgId);
                responseTags.remove(msgId);
            } else {
                List<byte[]> out = requestTags.get(msgId);
                if (out != null) {
                    out.removeIf(e -> Terminal.tagOf(e) == tag);
                }
                Deque<byte[]> in = responseTags.get(msgId);
                if (in != null) {
                    in.removeIf(e -> Terminal.tagOf(e) == tag);
                }
            }
            return ERROR_ID.RESULT_SUCCESS;
        }
    }

    /** Sends a message built from the request parameters and tags, which are then cleared. */
    public static ERROR_ID ProcessMessage(MESSAGE_ID msgId) {
        Map<PARAMETER_ID, List<String>> params;
        List<byte[]> tags;
        synchronized (LOCK) {
            if (status == null) {
                return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
            }
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            params = new EnumMap<>(request);
            request.clear();
            tags = requestTags.remove(msgId);
            log("send " + msgId + " " + params);
        }
        return terminal.process(msgId, params, tags == null ? new ArrayList<>() : tags);
    }

    /** Sends a message given as raw text, e.g. "24.FORM.K3Z" + FS + "..." or "30.0". */
    public static ERROR_ID SendCustomMessage(String raw) {
        synchronized (LOCK) {
            if (status == null) {
                return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
            }
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            log("send raw " + raw.replace('\u001c', '|'));
        }
        return terminal.processRaw(raw);
    }

    /**
     * Sets the response parameters of a message now, as its answer does; those of the same
     * message (names starting with prefix) that it leaves out are cleared. tags, if not null,
     * become the message's response tags.
     */
    static void respond(String prefix, Map<PARAMETER_ID, String> values, MESSAGE_ID tagMsg, List<byte[]> tags) {
        synchronized (LOCK) {
            response.keySet().removeIf(p -> p.name().startsWith(prefix));
            response.putAll(values);
            if (tagMsg != null) {
                responseTags.put(tagMsg, new ArrayDeque<>(tags));
            }
        }
    }

    /** Runs a step of the terminal on the device thread after delayMs, after those queued before. */
    static void later(long delayMs, Runnable step) {
        deviceThread.execute(() -> {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            step.run();
        });
    }

    /** On the device thread: a message the terminal sends; its parameters are set, then the callback runs. */
    static void deliver(MESSAGE_ID msgId, String prefix, Map<PARAMETER_ID, String> values, List<byte[]> tags) {
        synchronized (LOCK) {
            if (status != ConnectionStatus.CONNECTED) {
                return;
            }
            log("receive " + msgId + " " + values);
        }
        respond(prefix, values, tags == null ? null : msgId, tags);
        EventHandlerInterface callBack = messageCallBack;
        if (callBack != null) {
            callBack.PinPadMessageCallBack(msgId);
        }
    }

    private static void clearParams() {
        request.clear();
        response.clear();
        requestTags.clear();
        responseTags.clear();
    }

    static void log(String line) {
        if (logCallBack != null && logLevel == LOG_LEVEL.LTL_TRACE) {
            logCallBack.Log(line);
        }
    }
}
