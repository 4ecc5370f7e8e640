/*
 * Holds the criteria for a transaction search and checks them before use. Setters for the
 * card-number and transaction-identifier criteria clear each other, so those two kinds are not
 * kept together through them. Plain setters cover the dates, note, amount, reference and paging.
 * Subclasses describe what a server supports through the protected availability fields and the day
 * limit, which validate partly reads. validate gathers every problem it finds into one
 * ECLValidationErrors instead of stopping at the first.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Data object used to perform a search for transactions that match criteria described by the properties of this object
 */
abstract class TransactionSearchCriteria implements ECLTransactionSearchCriteriaInterface {
	/**
	 * Copied into maximumNumberOfDaysInDateRange, which validDateRange turns into milliseconds.
	 */
	private static final int DEFAULT_MAX_DAYS_IN_DATE_RANGE = 31;
	// one day in seconds
	private static final long SECONDS_PER_DAY = 24 * 60 * 60;

	protected String transactionIdentifier;
	protected Date transactionIdentifierDate;
	protected String lastFourDigitsOfCardNumber;
	protected String firstSixDigitsOfCardNumber;
	protected ECCSensitiveData cardNumber;

	protected Date from;
	protected Date to;

	protected String note;
	protected ECLMoney amount;
	protected String merchantTransactionReference;

	/**
	 * Null means every transaction type is searched; a non-null list restricts the search to its
	 * entries, so an emptied list is not the same as null.
	 */
	protected ArrayList<ECLTransactionType> transactionTypes;

	/**
	 * Both stay 0 until set; getDefaultPageSize returns this same pageSize field.
	 */
	protected int pageSize ;
	protected int pageNumber;

    protected int unusedCount;

    /**
     * Every availability defaults to OPTIONAL; of these, only dateRangeAvailability changes
     * behavior in this class, since NEVER makes validate skip the date check.
     */
    protected ECLCriteriaAvailability pageSizeAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability pageNumberAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability noteAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability amountAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability dateRangeAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability transactionTypesAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability merchantTransactionReferenceAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability cardNumberAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability firstSixDigitsAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability lastFourDigitsAvailability = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability transactionIdentifierAvailability = ECLCriteriaAvailability.OPTIONAL;


    protected int minimumNumberOfDaysInDateRange;
    /**
     * Defaults to 31 and bounds the range accepted by validDateRange; a subclass may assign
     * another value.
     */
    protected int maximumNumberOfDaysInDateRange = DEFAULT_MAX_DAYS_IN_DATE_RANGE;

    /**
     * Set the default range to end at the end of today and to start one week earlier
     */
    TransactionSearchCriteria() {
        // Uses the JVM's default time zone. E.g. built on the 10th: to is the 10th at
        // 23:59:59.000, and going back 7 days then forward 1 second puts from at the 4th,
        // 00:00:00.000, which covers seven whole calendar days.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        to = cal.getTime();

        cal.add(Calendar.DAY_OF_MONTH, -7);
        cal.add(Calendar.SECOND, 1);
        from = cal.getTime();
    }

	/**
	 * Search for all transaction types.
	 */
    @Override
    public void setTransactionTypesToIncludeToAll() {
        // Setting null, rather than clearing the list, is what marks the search as covering all
        // types.
        transactionTypes = null;
    }


    /**
	 * 
	 * @param transactionType - A transaction type to include in the search
	 */
    @Override
    public void addTransactionTypeToInclude(ECLTransactionType transactionType) {
        // The list is created on first add, and a type already present is not added twice.
        if (transactionTypes == null) {
            transactionTypes = new ArrayList<ECLTransactionType>();
        }

        if (!transactionTypes.contains(transactionType)) {
            transactionTypes.add(transactionType);
        }
    }

    @Override
	public List<ECLTransactionType> getTransactionTypes() {
		// Returns the field itself, so null means all types and changes made to the returned list
		// change these criteria.
		return transactionTypes;
	}

	/**
	 * 
	 * @param transactionType - A transaction type to restrict the search from (remove previously set transaction
	 *            types)
	 */
    @Override
	public void removeTransactionTypeToInclude(ECLTransactionType transactionType) {
		// Removing from a null list does nothing, so the search keeps covering all types; removing
		// the last entry leaves an empty list, not null.
		if (transactionTypes != null) {
			transactionTypes.remove(transactionType);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getLastFourDigitsOfCardNumber()
	 */
    @Override
	public String getLastFourDigitsOfCardNumber() {
		return lastFourDigitsOfCardNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#setLastFourDigitsOfCardNumber(java.lang.String)
	 */
    @Override
	public void setLastFourDigitsOfCardNumber(String lastFourDigitsOfCardNumber) {
		// A non-null value clears the full card number and the identifier with its date but keeps
		// the first six digits, so first-six and last-four can be combined; null clears only this
		// field.
		this.lastFourDigitsOfCardNumber = lastFourDigitsOfCardNumber;
		if (lastFourDigitsOfCardNumber != null) {
			this.cardNumber = null;
			this.transactionIdentifier = null;
			this.transactionIdentifierDate = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getFirstSixDigitsOfCardNumber()
	 */
    @Override
	public String getFirstSixDigitsOfCardNumber() {
		return firstSixDigitsOfCardNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#setFirstSixDigitsOfCardNumber(java.lang.String)
	 */
    @Override
	public void setFirstSixDigitsOfCardNumber(String firstSixDigitsOfCardNumber) {
		// Mirrors setLastFourDigitsOfCardNumber: the last four digits are kept, while the full
		// card number and the identifier are dropped.
		this.firstSixDigitsOfCardNumber = firstSixDigitsOfCardNumber;
		if (firstSixDigitsOfCardNumber != null) {
			this.cardNumber = null;
			this.transactionIdentifier = null;
			this.transactionIdentifierDate = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getCardNumber()
	 */
    @Override
	public ECCSensitiveData getCardNumber() {
		return cardNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#setCardNumber(com.fenterio.commerce.ECCSensitiveData)
	 */
    @Override
	public void setCardNumber(ECCSensitiveData cardNumber) {
		// A full card number replaces both partial-digit criteria and the identifier; passing null
		// leaves them untouched.
		this.cardNumber = cardNumber;
		if (cardNumber != null) {
			this.lastFourDigitsOfCardNumber = null;
			this.firstSixDigitsOfCardNumber = null;
			this.transactionIdentifier = null;
			this.transactionIdentifierDate = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getTransactionIdentifier()
	 */
    @Override
	public String getTransactionIdentifier() {
		return transactionIdentifier;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#setTransactionIdentifier(java.lang.String,
	 * java.util.Date)
	 */
    @Override
	public void setTransactionIdentifier(String transactionIdentifier, Date date) {
		// The date is stored even when the identifier is null, and only a non-null identifier
		// clears the three card criteria.
		this.transactionIdentifier = transactionIdentifier;
		this.transactionIdentifierDate = date;
		if (this.transactionIdentifier != null) {
			this.lastFourDigitsOfCardNumber = null;
			this.firstSixDigitsOfCardNumber = null;
			this.cardNumber = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForLastFourOfCardNumber
	 * ()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForLastFourOfCardNumber() {
		return lastFourDigitsAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForFirstSixOfCardNumber
	 * ()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForFirstSixOfCardNumber() {
		return firstSixDigitsAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForCardNumber()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForCardNumber() {
		return cardNumberAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForTransactionIdentifier
	 * ()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionIdentifier() {
		return transactionIdentifierAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForDateRange()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForDateRange() {
		return dateRangeAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForNote()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForNote() {
		return noteAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForAmount()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForAmount() {
		return amountAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfChangingSearchPageSizeOfResults()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfChangingSearchPageSizeOfResults() {
		return pageSizeAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfReturningSpecificPageNumberOfSearchResults
	 * ()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfReturningSpecificPageNumberOfSearchResults() {
		return pageNumberAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForTransactionTypes()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionTypes() {
		return transactionTypesAvailability;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenterio.commerce.ECLTransactionSearchCriteriaInterface#getAvailabilityOfSearchingForMerchantTransactionReference
	 * ()
	 */
    @Override
	public ECLCriteriaAvailability getAvailabilityOfSearchingForMerchantTransactionReference() {
		return merchantTransactionReferenceAvailability;
	}

	/**
	 * Get the page size of search results.
	 * 
	 * @return page size
	 */
    @Override
	public int getPageSize() {
		return pageSize;
	}

    /**
     * Set the page size of search results.
     * @param pageSize
     */
    @Override
    public void setPageSize(int pageSize) {
        // No range check; zero or negative values are stored as given.
        this.pageSize = pageSize;
    }

    /**
	 * Get the page number of search results.
	 * 
	 * @return page number
	 */
    @Override
	public int getPageNumber() {
		return pageNumber;
	}

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

	/**
	 * Get the maximum number of days in a date range, by default this is 31 days.
	 * 
	 * @return maximum number of days in a date range
	 */
    @Override
	public int getMaximumNumberOfDaysInDateRange() {
		return maximumNumberOfDaysInDateRange;
	}

    @Override
    public Date getFrom() {
        return from;
    }

    @Override
    public void setFrom(Date from) {
        // from and to are stored unchecked; their order and width are checked only by validate.
        this.from = from;
    }

    @Override
    public Date getTo() {
        return to;
    }

    @Override
    public void setTo(Date to) {
        this.to = to;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }

    @Override
    public void setMerchantTransactionReference(String merchantTransactionReference) {
        this.merchantTransactionReference = merchantTransactionReference;
    }

    @Override
    public ECLMoney getAmount() {
        return amount;
    }

    @Override
    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public Date getTransactionIdentifierDate() {
        return transactionIdentifierDate;
    }

    @Override
    public int getDefaultPageSize() {
        // Returns the current pageSize, so after setPageSize it no longer reports the initial
        // value.
        return pageSize;
    }

    @Override
    public ECCError validDateRange(Date from, Date to) {
        // A missing bound skips the check and yields null, as does a range within the limit. With
        // 31 days the limit is 31 × 1000 × 86400 = 2,678,400,000 ms; exactly that passes, one
        // millisecond more fails, and to earlier than from fails before the width check.
        if ((from != null) && (to != null)) {
            long range = to.getTime() - from.getTime();
            if (range < 0) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationStartDateAfterEnd);
            } else if (range > (maximumNumberOfDaysInDateRange * 1000L * SECONDS_PER_DAY)) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationDateRangeTooWide);
            }
        }
        return null;
    }

    @Override
    public ECLValidationErrors validate() {
        ECLValidationErrors errors = new ECLValidationErrors();

        // Errors accumulate, so one call can report a date problem and digit-count problems
        // together.
        if (dateRangeAvailability != ECLCriteriaAvailability.NEVER) {
            final ECCError error = this.validDateRange(from, to);
            if (error != null) {
                errors.addError(error);
            }
        }

        // Null and empty strings count as length 0 and are not checked; e.g. "123" gives length 3
        // and the last-four error, while "1234" passes. Only the length is tested, not whether the
        // characters are digits.
        int lengthLast4 = this.getLastFourDigitsOfCardNumber() == null ? 0 : this.getLastFourDigitsOfCardNumber().length();
        if (lengthLast4 > 0 && lengthLast4 != 4) {
            errors.addErrorCode(ECLCommerceError.Codes.ECLTransactionValidationLastFourWrongLength);
        }
        int lengthFirst6 = this.getFirstSixDigitsOfCardNumber() == null ? 0 : this.getFirstSixDigitsOfCardNumber()
                .length();
        if (lengthFirst6 > 0 && lengthFirst6 != 6) {
            errors.addErrorCode(ECLCommerceError.Codes.ECLTransactionValidationFirstSixWrongLength);
        }

        // a transaction identifier cannot be combined with card number criteria
        if (transactionIdentifier != null && (lengthFirst6 > 0 || lengthLast4 > 0 || (cardNumber != null && cardNumber.getLength() > 0))) {
            // Card number data counts only when non-empty. The setters above clear one side when
            // the other is set, so this mainly catches values written straight into the protected
            // fields.
            errors.addErrorCode(ECLCommerceError.Codes.ECLTransactionValidationHasTransactionId);
        }

        // When every check passes the result is an empty ECLValidationErrors, never null.
        return errors;
    }
}
