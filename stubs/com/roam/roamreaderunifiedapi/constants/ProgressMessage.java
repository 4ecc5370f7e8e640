/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.constants;

public enum ProgressMessage {
    CardInserted, ContactlessTransactionRevertedToContact, ContactlessInterfaceFailedTryContact, ErrorReadingContactlessCard, ICCErrorSwipeCard, MultipleContactlessCardsDetected, PleaseInsertCard, PleaseRemoveCard, SwipeDetected, SwipeErrorReswipeMagStripe, WaitingforCardSwipe, WaitingforDevice, PleaseSeePhone
}
