/*
 * Wraps another requirements object so that each of the tax, gratuity and discount requirements
 * can be switched off on its own: a blocked requirement reports false, and one that is not blocked
 * is answered by the delegate.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

class BlockableRequirements implements ECLTransactionRequirementsInterface {
	private ECLTransactionRequirementsInterface delegate;
	/**
	 * Starts empty, so nothing is blocked until a setter is called with true.
	 */
	private EnumSet<BlockFlag> blockedFlags;

	private enum BlockFlag {
		BlockTaxRequired,
		BlockGratuityRequired,
		BlockDiscountRequired
	}

	BlockableRequirements(ECLTransactionRequirementsInterface delegate) {
		this.delegate = delegate;
		this.blockedFlags = EnumSet.noneOf(BlockFlag.class);
	}

	/**
	 * True adds the flag and false removes it, so repeated calls with the same value leave the set
	 * unchanged.
	 */
	private void setFlag(boolean flag, BlockFlag blockFlag) {
		if(flag) {
			this.blockedFlags.add(blockFlag);
		} else {
			this.blockedFlags.remove(blockFlag);
		}
	}

	private boolean isTaxBlocked() {
		return this.blockedFlags.contains(BlockFlag.BlockTaxRequired);
	}

	public void setBlockTax(boolean tax) {
		this.setFlag(tax, BlockFlag.BlockTaxRequired);
	}

	private boolean isGratuityBlocked() {
		return this.blockedFlags.contains(BlockFlag.BlockGratuityRequired);
	}

	public void setBlockGratuity(boolean gratuity) {
		this.setFlag(gratuity, BlockFlag.BlockGratuityRequired);
	}

	private boolean isDiscountBlocked() {
		return this.blockedFlags.contains(BlockFlag.BlockDiscountRequired);
	}

	public void setBlockDiscount(boolean discount) {
		this.setFlag(discount, BlockFlag.BlockDiscountRequired);
	}

	/**
	 * A block can only turn a requirement off; it never turns on one the delegate does not
	 * require.
	 */
	@Override
	public boolean isTaxRequired() {
		if(isTaxBlocked()) {
			return false;
		}

		return this.delegate.isTaxRequired();
	}

	@Override
	public boolean isGratuityRequired() {
		if(isGratuityBlocked()) {
			return false;
		}

		return this.delegate.isGratuityRequired();
	}

	@Override
	public boolean isDiscountRequired() {
		if(isDiscountBlocked()) {
			return false;
		}

		return this.delegate.isDiscountRequired();
	}
}
