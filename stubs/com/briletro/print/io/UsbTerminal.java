// Stand-in for the printer kit's root shell (com.briletro.print.io.UsbTerminal). The host gives no
// root shell, so a command is logged and not run (-1).
package com.briletro.print.io;

import com.briletro.print.log.Logger;

public final class UsbTerminal {
    private UsbTerminal() {
    }

    public static int exec(int mode, String command) {
        Logger.w("no root shell for: " + command);
        return -1;
    }
}
