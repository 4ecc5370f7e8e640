package com.fenterio.terminal.ingenico;

/**
 * A device response or command that a ResponseVisitor handles; CommandDispatcher runs them in order.
 */
public interface ResponseHandler {

	void handle(ResponseVisitor responseVisitor);
}
