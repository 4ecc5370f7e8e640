/*
 * Sends one account-retrieval request over a transport and turns the outcome into listener
 * callbacks. sendRequestForAccount must run first, because it stores the account that every later
 * callback reports. A send that returns false or throws, a cancellation, a request not issued, and
 * a request that completes with an error all end in accountInformationRetrievalDidFail. On
 * success, requestDone converts the reply strings to typed values and builds
 * ECLAccountInformation. It then gives the account a new terminal configuration and reports
 * success to the account and the listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

/*[ Internal Use Only ]*/
class AccountRetrievalHandler implements ECCTransportReceiver {
  private AccountRetrievalRequest request;
  private ECLAccountInformationRetrievalListener listener;
  private ConvergeAccount account;

  public AccountRetrievalHandler( AccountRetrievalRequest request,
                                  ECLAccountInformationRetrievalListener listener ) {
      this.request = request;
      this.listener = listener;
  }  
  
  public void sendRequestForAccount( ConvergeAccount account, HttpTransport transport ) {
    try {
      // Stored before sending, since every receiver callback below reports this field as the
      // account.
      this.account = account;
      if ( !transport.send( request, this ) ) {
          listener.accountInformationRetrievalDidFail(
                  account,
                  new ECLCommerceError( ECLCommerceError.Codes.ECLMerchantRetrievalNotSent ) );
      }
    } catch ( Exception e ) {
      listener.accountInformationRetrievalDidFail(
              account,
              new ECLCommerceError( ECLCommerceError.Codes.ECLMerchantRetrievalNotSent ) );
    }
  }

  /*[ Internal Use Only ]*/
  @Override
  public void requestDone( TransportRequest request ) {
      // A request that completed but carries an error counts as a failure, and that error object
      // is passed on unchanged.
      if ( request.getError() != null ) {
          listener.accountInformationRetrievalDidFail( account, request.getError() );
      } else {
          // The parameter hides the field. The casts rely on this handler being given an
          // AccountRetrievalRequest, whose createResponse builds an AccountInformationResponse.
          TransactionResponse response = ( (AccountRetrievalRequest)request ).getResponse();
          AccountInformationResponse accountInformationResponse = (AccountInformationResponse) response;

          ECLCountryCode countryCode =
                  ECLCountryCode.getCountryCodeFromIsoAlpha3(accountInformationResponse.vm_region);
          ECLCurrencyCode currencyCode =
                  ECLCurrencyCode.getCurrencyCodeFromString(accountInformationResponse.vm_currency);
          ECLLanguageInformation languageInformation =
                  ECLLanguageInformation.getLanguageFromString(accountInformationResponse.POSLanguage);
          
          ECLAccountInformation accountInformation = new ECLAccountInformation();
          accountInformation.setName( accountInformationResponse.vm_friendly_name);
          accountInformation.setCurrencyCode( currencyCode );
          accountInformation.setLanguageInformation(languageInformation);
          accountInformation.setBusinessEmail( accountInformationResponse.ContactEmail );
          accountInformation.setAddress1( accountInformationResponse.Address1);
          accountInformation.setCity( accountInformationResponse.City);
          accountInformation.setStateProvince( accountInformationResponse.StateProvince);
          accountInformation.setPostalCode( accountInformationResponse.PostalCode);
          ECLAccountMarketSegment marketSegment =
                  ECLAccountMarketSegment.getAccountMarketSegmentById(accountInformationResponse.vm_market_segment);
          accountInformation.setMarketSegment(marketSegment);

          // Done before either success callback, so the account already holds the new language,
          // country and currency when listeners run.
          account.setTerminalConfiguration(
                  new ECLTerminalConfiguration(
                          languageInformation, countryCode, currencyCode));

          // Gratuity is tri-state: SERVICE gives true, any other known segment gives false, and
          // UNKNOWN leaves it null.
          if (marketSegment != ECLAccountMarketSegment.UNKNOWN) {
              accountInformation.setGratuitySupported(marketSegment == ECLAccountMarketSegment.SERVICE);
          } else {
              accountInformation.setGratuitySupported(null);
          }

          accountInformation.setCvvEnabled( TransactionMapper.parseTriState( accountInformationResponse.CVN ) );
          accountInformation.setAvsEnabled( TransactionMapper.parseTriState( accountInformationResponse.AVS ) );
          accountInformation.setInvoiceEnabled(
                  TransactionMapper.parseTriState(accountInformationResponse.InvoiceNumber));

          // When the listener is the account itself, this check keeps it from being told twice;
          // otherwise the account records the result first and the listener hears second.
          if ( listener != account ) {
              account.accountInformationRetrievalDidSucceed( account, accountInformation );
          }
          listener.accountInformationRetrievalDidSucceed( account, accountInformation );
      }
  }

  /*[ Internal Use Only ]*/
  @Override
  public void requestCancelled( TransportRequest request ) {
      // A cancellation is reported through the failure callback with ECLTransactionCanceled.
      listener.accountInformationRetrievalDidFail( 
          account, 
          new ECLCommerceError( ECLCommerceError.Codes.ECLTransactionCanceled ) );
  }
  
  /*[ Internal Use Only ]*/
  @Override
  public void requestNotIssued( TransportRequest request, ECCError error ) {
      listener.accountInformationRetrievalDidFail( account, error );
  }
}
