/*
 * Base for the device responses that are queued and dispatched to a visitor. Each response keeps
 * its values in one map keyed by the reader API's Parameter constants, and the accessors read
 * typed values from it with defaults when a key is absent. Subclasses supply dispatch, which picks
 * the visitor overload for their own type.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.models.TriStateBoolean;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.constants.ResponseType;

import java.util.EnumMap;
import java.util.Map;

abstract public class Response {
	/**
	 * EnumMap rejects null keys, which is why putParameter drops them instead of passing them on.
	 */
	private EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
	
	/**
	 * Returns the live map, so changes made through it are seen by every later accessor call.
	 */
	public EnumMap<Parameter, Object> getParameters() {
		return parameters;
	}

	public void putParameter(Parameter key, Object value) {
		if (key == null) return;

		parameters.put(key, value);
	}

	public void putAllParameters(Map<Parameter, Object> params) {
		// A null map is ignored; entries from a non-null map overwrite existing values for the
		// same keys.
		if (params == null) return;

		parameters.putAll(params);
	}

	abstract public void dispatch(RuaEventVisitor handler);

	public TriStateBoolean getSuccess() {
		TriStateBoolean success = TriStateBoolean.UNKNOWN;

		if (parameters != null && parameters.get(Parameter.ResponseCode) != null) {
			// Success maps to TRUE and Error to FALSE; any other code, or no code at all, leaves
			// UNKNOWN.
			switch ((ResponseCode)parameters.get(Parameter.ResponseCode)) {
				case Success:
					success = TriStateBoolean.TRUE;
					break;
				case Error:
					success = TriStateBoolean.FALSE;
					break;
				default:
					break;
			}
		}

		return success;
	}

	public ErrorCode getErrorCode() {
		ErrorCode errorCode = ErrorCode.UnknownError;

		if (parameters != null) {
			// Uses containsKey, so a key stored with a null value returns null rather than
			// UnknownError.
			if (parameters.containsKey(Parameter.ErrorCode)) {
				errorCode = (ErrorCode)parameters.get(Parameter.ErrorCode);
			}
		}

		return errorCode;
	}

	public ResponseType getResponseType() {
		ResponseType responseType = ResponseType.UNKNOWN;

		if (parameters != null) {
			// Falls back to ResponseType.UNKNOWN when the key is absent; the value must be a
			// ResponseType or the cast throws.
			if (parameters.containsKey(Parameter.ResponseType)) {
				responseType = (ResponseType)parameters.get(Parameter.ResponseType);
			}
		}

		return responseType;
	}
}
