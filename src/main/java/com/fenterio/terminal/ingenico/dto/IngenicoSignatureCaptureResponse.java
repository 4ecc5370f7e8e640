/*
 * Carries captured signature data together with the format it is encoded in, both fixed at
 * construction.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;

public class IngenicoSignatureCaptureResponse {
	
	private IngenicoSignatureCaptureDataFormat dataFormat = null;
	private String signatureData = null;
	
	/**
	 * Either argument may be null, and the data string is stored as given.
	 */
	public IngenicoSignatureCaptureResponse(IngenicoSignatureCaptureDataFormat dataFormat, String signatureData) {
		this.dataFormat = dataFormat;
		this.signatureData = signatureData;
	}
	
	public IngenicoSignatureCaptureDataFormat getDataFormat() {
		return dataFormat;
	}
	
	public String getSignatureData() {
		return signatureData;
	}

}
