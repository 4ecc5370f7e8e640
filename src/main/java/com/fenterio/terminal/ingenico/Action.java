/*
 * A single operation with no arguments and no result, run through execute.
 */
package com.fenterio.terminal.ingenico;

public interface Action {
	void execute();
}
