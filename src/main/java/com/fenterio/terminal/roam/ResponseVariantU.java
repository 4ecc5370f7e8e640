/*
 * Response subtype that dispatches itself to the visitor's overload for this class.
 */
package com.fenterio.terminal.roam;

public class ResponseVariantU extends Response {
	@Override
	public void dispatch(RuaEventVisitor handler) {
		handler.visit(this);
	}
}
