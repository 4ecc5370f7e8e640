package com.galdanex.kasa.channels;

import android.os.Build;
import android.view.KeyEvent;

import com.galdanex.kasa.models.ResultProxy;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.Date;

/**
 * Buffers characters from non-virtual key devices. When Enter arrives, it sends them to Dart as
 * one "input" string, but only if they were typed within BUFFER_TIMEOUT.
 */
public class InputChannel extends BaseChannel {

    //region Constants

    static final double BUFFER_TIMEOUT = 500.0;

    //endregion

    //region Fields

    private Date _date;
    private String _buffer;

    //endregion

    //region IDisposable

    @Override
    public void close() {
        // No-op.
    }

    //endregion

    //region Constructors

    public InputChannel(BinaryMessenger messenger) {
        super(messenger, "com.galdanex.kasa.input");
        // Initialize properties.
        reset();
    }

    //endregion

    //region MethodChannel

    @Override
    protected void onMethodCall(MethodCall methodCall, ResultProxy result) {
        // No method calls are handled.
    }

    //endregion

    //region Input

    public void handleKeyDown(int keyCode, KeyEvent event) {
        if (isVirtual(event)) {
            return; // Ignore KeyEvents as those simulated in software.
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            endInput();
            return;
        }
        // The clock starts at the first key, so the timeout covers the whole string, not the gap
        // between keys.
        if (_date == null) {
            _date = new Date();
        }
        char unicode = (char) event.getUnicodeChar();
        // Keys without a character, where getUnicodeChar returns 0, are dropped.
        if (unicode > 0) {
            _buffer += Character.toString(unicode);
        }
    }

    private void endInput() {
        // Checking for an empty buffer first also guards against _date being read while null.
        // _date is always set before any character is appended.
        if (_buffer.length() == 0) {
            reset();
            return; // Bail on empty buffer.
        }
        Date now = new Date();
        // Elapsed time is in milliseconds. For example, first key at 10000 and Enter at 10350
        // gives 350, which is sent. Enter at 10600 gives 600, which is dropped.
        double elapsed = now.getTime() - _date.getTime();
        if (elapsed > BUFFER_TIMEOUT) {
            reset();
            return; // Bail on timeout.
        }
        // Strings are immutable, so the posted call keeps this value after reset clears the
        // buffer.
        invokeMethod("input", _buffer);
        reset();
    }

    //endregion

    //region Utilities

    private boolean isVirtual(KeyEvent event) {
        // API 16 and newer ask the InputDevice directly. Older versions treat device id 0 as
        // virtual.
        if (Build.VERSION.SDK_INT >= 16) {
            if (event.getDevice().isVirtual()) {
                return true;
            }
        } else {
            if (event.getDeviceId() == 0) {
                return true;
            }
        }
        return false;
    }

    private void reset() {
        _buffer = "";
        _date = null;
    }

    //endregion

}
