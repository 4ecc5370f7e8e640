/*
 * Immutable triple of the validation method, the rule under which it applies and the action to
 * take if it fails.
 */
package com.fenterio.terminal.roam;

public class CardholderValidationCondition {

	private CardholderValidationMethod method = null;
	private CardholderValidationRule rule = null;
	private CardholderValidationFailureAction failureAction = null;
	
	/**
	 * No setters exist, so values are fixed here; null arguments are stored as given.
	 */
	public CardholderValidationCondition(CardholderValidationMethod method, CardholderValidationRule rule,  CardholderValidationFailureAction failureAction) {
		this.method = method;
		this.rule = rule;
		this.failureAction = failureAction;
	}
	
	public CardholderValidationMethod getMethod() {
		return method;
	}

	public CardholderValidationRule getRule() {
		return rule;
	}
	
	public CardholderValidationFailureAction getFailureAction() {
		return failureAction;
	}
}
