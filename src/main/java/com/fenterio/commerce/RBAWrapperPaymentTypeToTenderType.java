/*
 * Converts card types between ECLCardType and IngenicoPaymentType in both directions. Only CREDIT
 * and DEBIT map; null input or any other value returns null, so callers must handle null.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

public class RBAWrapperPaymentTypeToTenderType {
  /**
   * The overload is chosen by the argument's static type, so passing a bare null literal does not
   * compile because the call is ambiguous.
   */
  public static IngenicoPaymentType convert(final ECLCardType type) {
    if(type == null) {
      return null;
    }

    switch(type) {
      case CREDIT: return IngenicoPaymentType.CREDIT;
      case DEBIT: return IngenicoPaymentType.DEBIT;
      default: return null;
    }
  }

  public static ECLCardType convert(final IngenicoPaymentType type) {
    if(type == null) {
      return null;
    }

    switch(type) {
      case CREDIT: return ECLCardType.CREDIT;
      case DEBIT: return ECLCardType.DEBIT;
      default: return null;
    }
  }
}
