/*
 * Single action that MessageQueue's worker thread runs when it dequeues it.
 */
package com.fenterio.terminal.roam;

public interface Command {
	void execute();
}
