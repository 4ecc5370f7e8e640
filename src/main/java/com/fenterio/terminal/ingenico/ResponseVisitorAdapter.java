/*
 * Implements every visit overload with an empty body, so a visitor can extend it and override only
 * the responses it reacts to while all others pass silently. Most response classes call
 * acknowledge after visit returns, so a response the subclass ignores is still acknowledged.
 * EmvStatusResponse is never acknowledged through handle either way.
 */
package com.fenterio.terminal.ingenico;

public class ResponseVisitorAdapter implements ResponseVisitor {

	/**
	 * With empty bodies, a forgotten override still compiles and does nothing, with no error at
	 * runtime.
	 */
	@Override
	public void visit(IngenicoDefaultResponse ingenicoDefaultResponse) {}
	
	@Override
	public void visit(IngenicoCardReadResult ingenicoCardReadResult) {}

	@Override
	public void visit(CardStatusResponse cardStatusResponse) {}

	@Override
	public void visit(DiscoverDevicesResponse discoverDevicesResponse) {}

	@Override
	public void visit(EmvAuthorizationResponse emvAuthorizationResponse) {}

	@Override
	public void visit(EmvAuthorizationConfirmationResponse emvAuthorizationConfirmationResponse) {}

	@Override
	public void visit(EmvAuthorizationRequestResponse emvAuthorizationRequestResponse) {}

	@Override
	public void visit(EmvTransactionInitiationResponse emvTransactionInitiationResponse) {}

	@Override
	public void visit(EmvTransactionPreparationResponse emvTransactionPreparationResponse) {}

	@Override
	public void visit(EmvStatusResponse emvStatusResponse) {}

	@Override
	public void visit(EmvTerminalCapabilitiesResponse emvTerminalCapabilitiesResponse) {}

	/**
	 * EmvTerminateResponse.handle never calls visit, so overriding this overload has no effect
	 * through that path.
	 */
	@Override
	public void visit(EmvTerminateResponse emvTerminateResponse) {}

	@Override
	public void visit(FileWriteResponse fileWriteResponse) {}

	@Override
	public void visit(FormEntryResponse formEntryResponse) {}

	@Override
	public void visit(HardResetResponse hardResetResponse) {}

	@Override
	public void visit(MenuResponse menuResponse) {}

	@Override
	public void visit(NumericInputResponse numericInputResponse) {}

	@Override
	public void visit(OfflineResponse offlineResponse) {}

	@Override
	public void visit(PinEntryResponse pinEntryResponse) {}

	@Override
	public void visit(SignatureResponse signatureResponse) {}

	@Override
	public void visit(ResponseHandler responseHandler) {}

	@Override
	public void visit(DispatchableResponse dispatchableResponse) {}	
}
