/*
 * Carries which quick gratuity value was selected, fixed at construction; the selection is stored
 * as given, even when it is null.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.gratuity.IngenicoGratuityQuickValueSelection;

public class IngenicoGratuityQuickValueSelectionResponse {
	
	private IngenicoGratuityQuickValueSelection gratuityQuickValueSelection = null;
	
	public IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection selection) {
		gratuityQuickValueSelection = selection;
	}
	
	public IngenicoGratuityQuickValueSelection getGratuityQuickValueSelection() {
		return gratuityQuickValueSelection;
	}

}
