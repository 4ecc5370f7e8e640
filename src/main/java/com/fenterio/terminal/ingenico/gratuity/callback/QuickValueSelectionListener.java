/*
 * Callback contract for quick gratuity value selection: the implementer learns the selected value,
 * that selection was skipped, or a wrapper error, besides the inherited StatusListener methods.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.StatusListener;

public interface QuickValueSelectionListener extends StatusListener {

	void onSkipped();

	void onQuickValueSelected(
			IngenicoGratuityQuickValueSelectionResponse response);

	void onError(IngenicoRbaWrapperError error);
}
