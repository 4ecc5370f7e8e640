/*
 * Declares one visit overload per response type, so each response's handle can call visit(this)
 * and reach the matching method by static type. Adding a response type means adding an overload
 * here and in ResponseVisitorAdapter, which implements all of them.
 */
package com.fenterio.terminal.ingenico;

public interface ResponseVisitor {

	void visit(IngenicoDefaultResponse ingenicoDefaultResponse);	

	void visit(IngenicoCardReadResult ingenicoCardReadResult);
	void visit(CardStatusResponse cardStatusResponse);
	void visit(DiscoverDevicesResponse discoverDevicesResponse);
	void visit(EmvAuthorizationResponse emvAuthorizationResponse);
	void visit(EmvAuthorizationConfirmationResponse emvAuthorizationConfirmationResponse);
	void visit(EmvAuthorizationRequestResponse emvAuthorizationRequestResponse);
	void visit(EmvTransactionInitiationResponse emvTransactionInitiationResponse);
	void visit(EmvTransactionPreparationResponse emvTransactionPreparationResponse);
	void visit(EmvStatusResponse emvStatusResponse);
	void visit(EmvTerminalCapabilitiesResponse emvTerminalCapabilitiesResponse);
	void visit(EmvTerminateResponse emvTerminateResponse);
	void visit(FileWriteResponse fileWriteResponse);
	void visit(FormEntryResponse formEntryResponse);
	void visit(HardResetResponse hardResetResponse);
	void visit(MenuResponse menuResponse);
	void visit(NumericInputResponse numericInputResponse);
	void visit(OfflineResponse offlineResponse);
	void visit(PinEntryResponse pinEntryResponse);
	void visit(SignatureResponse signatureResponse);

	/**
	 * Overloads are chosen by the compile-time type of this inside each handle, so a subclass that
	 * does not override handle reaches its parent's overload.
	 */
	void visit(ResponseHandler responseHandler);
	void visit(DispatchableResponse dispatchableResponse);

}
