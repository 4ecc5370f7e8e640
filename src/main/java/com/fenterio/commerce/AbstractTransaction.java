/*
 * Holds a transaction's type, its language information and a swappable strategy object that
 * decides behaviour such as whether cancelling is allowed. The constructor installs the initial
 * strategy. The install methods replace the strategy by instantiating a class reflectively, so the
 * strategy in place reflects the last install call that succeeded.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

/*
 Common base for transactions.
 */
abstract class AbstractTransaction implements ECLTransactionInterface, ECLTransactionRequirementsInterface {

  // Supports the "Strategy" pattern.
  private TransactionStrategy state;

  /* The type of transaction */
  private ECLTransactionType type;
  /**
   * Starts with both language and country unset until setLanguageInformation is called.
   */
  private ECLLanguageInformation languageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

  AbstractTransaction(ECLTransactionType type) {
    this.type = type;
    // Installs a strategy before any other method can reach it, so canCancel has one to ask.
    this.installInitialState();
  }











  @Override
  public ECLTransactionType getType() {
    return type;
  }

  void installState(Class stateClass) {
    // Skips creating a new instance when the current strategy is already of the requested class,
    // so repeating an install keeps the existing object. If instantiation throws, the current
    // strategy is left unchanged.
    if (this.state == null || !this.state.getClass().equals(stateClass)) {
      try {
        this.state = (TransactionStrategy) stateClass.newInstance();
      } catch (Exception e) {
      }
    }
  }

  void installInitialState() {
    installState(DefaultTransactionStrategy.class);
  }

  void installProcessingState() {
    installState(BaseTransactionState.class);
  }

  void installCompletedState() {
    installState(ReadyTransactionState.class);
  }

  void installFailedState() {
    installState(AlreadyCompletedTransactionHandler.class);
  }

  /**
   * Controls whether or not "cancel" is available, as decided by the current state.
   */
  @Override
  public boolean canCancel() {
    return this.state.isAvailable();
  }

  /**
   * Returns the validation errors; none by default.
   */
  @Override
  public ECLValidationErrors validate() {
    return new ECLValidationErrors();
  }

  TransactionStrategy getState() {
    return this.state;
  }

  void setState(TransactionStrategy state) {
    this.state = state;
  }

  @Override
  public ECLLanguageInformation getLanguageInformation() {
    return languageInformation;
  }

  void setLanguageInformation(ECLLanguageInformation languageInformation) {
    this.languageInformation = languageInformation;
  }
}
