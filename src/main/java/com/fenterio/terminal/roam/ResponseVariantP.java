/*
 * Response subtype that dispatches itself to the visitor's overload for this class and also
 * exposes its live parameter map.
 */
package com.fenterio.terminal.roam;

import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

public class ResponseVariantP extends Response {
    public Map<Parameter, Object> getParameterMap() {
        return getParameters();
    }

	@Override
	public void dispatch(RuaEventVisitor handler) {
		handler.visit(this);
	}
}
