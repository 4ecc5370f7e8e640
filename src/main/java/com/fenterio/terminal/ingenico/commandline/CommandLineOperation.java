/*
 * Empty base type extended by command-line operations such as the file download.
 */
package com.fenterio.terminal.ingenico.commandline;

public class CommandLineOperation {
}
