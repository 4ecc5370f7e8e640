// Stand-in for the printer kit's log sink (com.briletro.print.log.LogStrategy).
package com.briletro.print.log;

public interface LogStrategy {
    void log(int priority, String tag, String message);
}
