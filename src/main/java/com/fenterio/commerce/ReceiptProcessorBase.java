/*
 * Builds receipt objects for current or historical transactions and sends them to a printer,
 * email, SMS or a file. Each output method returns at once when the listener is null. Otherwise it
 * posts a task to the callback dispatcher, and that task checks the receipt, the output types the
 * receipt supports and validation before calling the matching protected output step. Results reach
 * the listener through a DispatchingReceiptListener on the dispatcher field. The account is held
 * weakly, so receipt creation returns null once the account has been collected.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class ReceiptProcessorBase implements ECLReceiptProcessorInterface {

	private static final Logger logger = LoggerFactory.getLogger(ReceiptProcessorBase.class);

	/**
	 * The dispatcher on which listener result callbacks are delivered.
	 */
	protected ECLDispatcher dispatcher;
	/**
	 * A weak reference, so this processor never keeps the account alive; every use must handle a
	 * null get().
	 */
	protected WeakReference<BaseAccount> accountRef;
	/**
	 * Runs the validation and output work, separate from the callback delivery.
	 */
	private ECLDispatcher callbackDispatcher;

	ReceiptProcessorBase(ECLDispatcher dispatcher, BaseAccount account) {
		super();
		this.dispatcher = dispatcher;
		this.accountRef = new WeakReference<BaseAccount>(account);
		// Fetched once here, so later factory changes don't affect this processor.
		callbackDispatcher = ECLCommerce.commerceFactories.getDispatcher();

	}

	/**
	 * Requires transaction, tender and outcome. Merchant info passed in overrides the account's.
	 * No locale is set on this path.
	 */
	@Override
	public ECLReceiptInterface createReceiptForCurrentTransaction(
			ECLTransactionInterface transaction, ECLTenderInterface tender,
			ECLTransactionOutcome outcome,
			ECLAccountInformation aMerchantInfo) {

		if ((transaction != null) && (tender != null) && (outcome != null)) {
			BaseAccount account = this.accountRef.get();
			if (account == null) {
				logger.error("couldn't retrieve account");
				return null;
			}
			ReceiptInfo retVal = new ReceiptInfo(transaction, tender, outcome);
			if (aMerchantInfo != null) {
				retVal.setAccountInformation(aMerchantInfo);
			} else {
				retVal.setAccountInformation(account.getAccountInformation());
			}
			return retVal;
		} else {
			logger.error("a required input parameter was null, unable to create receipt");
			return null;
		}
	}

	@Override
	public ECLReceiptInterface createReceiptForCurrentTransaction(
			ECLTransactionInterface transaction, ECLTenderInterface tender,
			ECLTransactionOutcome outcome, ECLReceiptRequestor requestor,
			ECLAccountInformation aMerchantInfo) {

		// Same as above but also requires a requestor, which picks the locale. CUSTOMER uses the
		// transaction's language and MERCHANT uses the terminal's.
		if ((transaction != null) && (tender != null) && (outcome != null)
				&& (requestor != null)) {
			BaseAccount account = this.accountRef.get();
			if (account == null) {
				logger.error("couldn't retrieve account");
				return null;
			}
			ReceiptInfo retVal = new ReceiptInfo(transaction, tender, outcome);
			if (aMerchantInfo != null) {
				retVal.setAccountInformation(aMerchantInfo);
			} else {
				retVal.setAccountInformation(account.getAccountInformation());
			}
			switch (requestor) {
			case CUSTOMER:
				retVal.setLocale(LocalizedStrings
						.localeFor(transaction.getLanguageInformation()));
				break;
			case MERCHANT:
				retVal.setLocale(LocalizedStrings.localeFor(account
						.getTerminalConfiguration().getLanguage()));
				break;
			}

			return retVal;
		} else {
			logger.error("a required input parameter was null, unable to create receipt");
			return null;
		}
	}

	/**
	 * Unlike current receipts, a collected account doesn't fail this. The receipt is returned
	 * without account information.
	 */
	@Override
	public ECLReceiptInterface createReceiptForHistoricalTransaction(
			ECLTransactionSearchResult searchresult) {

		if (searchresult == null) {
			logger.error("searchresult parameter was null, unable to create receipt");
			return null;
		}

		HistoricalReceiptInfo retVal = new HistoricalReceiptInfo(searchresult);
		// Now get merchant info from account and add it to the receipt info
		BaseAccount account = this.accountRef.get();
		if (account != null) {
			ECLAccountInformation info = account.getAccountInformation();
			retVal.setAccountInformation(info);
		}
		return retVal;
	}

	@Override
	public void printReceipt(final ECLReceiptInterface eclri,
			final ECLPrinterInterface printer,
			final ECLReceiptProcessingListener listener) {

		// With no listener there is nowhere to report, so the request is dropped with only a log
		// entry.
		if (listener == null) {
			logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not printed");
			return;
		}

		// Printing is asynchronous, so this method returns and logs "exit" before any work runs.
		callbackDispatcher.postRunnable(new Runnable() {

			public void run() {
				// The wrapper makes each result, including early failures, arrive on the
				// dispatcher rather than on the worker thread.
				ECLReceiptProcessingListener disp = new DispatchingReceiptListener(
						listener, dispatcher);
				ECLCommerceError error;
				if ((eclri == null) || (printer == null)) {
					error = new ECLCommerceError(
					        ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.PRINTER,
							error);
					return;
				}

				// Rejects receipt types whose supported list lacks PRINTER. See supportedOutputs.
				if (!supportedOutputs(eclri).contains(
						ECLReceiptOutputType.PRINTER)) {
					error = new ECLCommerceError(
							ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.PRINTER,
							error);
					return;
				}

				// Receipt validation runs only if the printer passes, so only the first error is
				// reported.
				error = printer.validate();
				if (error == null) {
					error = eclri.validate();
				}
				if (error != null) {
					disp.receiptDidFail(eclri, ECLReceiptOutputType.PRINTER,
							error);
					return;
				}

				// The receipt must be a ReceiptBase, or the cast throws inside the posted task.
				printToPrinter((ReceiptBase) eclri, printer, disp);
			}

		});

		logger.info("printReceipt exit");

	}

	@Override
	public void emailReceipt(ECLReceiptInterface eclri, String emailAddress,
			ECLReceiptProcessingListener listener) {

		// Defaults sendToMerchant to false.
		emailReceipt(eclri, emailAddress, false, listener);
		return;
	}

	@Override
	public void emailReceipt(final ECLReceiptInterface eclri,
			final String emailAddress, final boolean sendToMerchant,
			final ECLReceiptProcessingListener listener) {

		if (listener == null) {
			logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not emailed");
			return;
		}
		callbackDispatcher.postRunnable(new Runnable() {
			public void run() {
				ECLReceiptProcessingListener disp = new DispatchingReceiptListener(
						listener, dispatcher);
				ECLCommerceError error = null;

				if (eclri == null) {
					error = new ECLCommerceError(
							ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.EMAIL,
							error);
					return;
				}
				if (!supportedOutputs(eclri).contains(
						ECLReceiptOutputType.EMAIL)) {
					error = new ECLCommerceError(
							ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.EMAIL,
							error);
					return;
				}
				// The address is checked before the receipt itself.
				error = validateEmail(emailAddress);
				if (error == null) {
					error = eclri.validate();
				}

				if (error != null) {
					disp.receiptDidFail(eclri, ECLReceiptOutputType.EMAIL,
							error);
					return;
				}

				sendEmail((ReceiptBase) eclri, emailAddress, sendToMerchant,
						disp);
			}
		});
	}

	@Override
	public void smsReceipt(final ECLReceiptInterface eclri,
			final String telephone, final ECLReceiptProcessingListener listener) {

		if (listener == null) {
			logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not smsed");
			return;
		}
		callbackDispatcher.postRunnable(new Runnable() {

			public void run() {
				ECLReceiptProcessingListener disp = new DispatchingReceiptListener(
						listener, dispatcher);
				ECLCommerceError error;
				if (eclri == null) {
					error = new ECLCommerceError(
					        ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.SMS, error);
					return;
				}
				if (!supportedOutputs(eclri).contains(ECLReceiptOutputType.SMS)) {
					error = new ECLCommerceError(
							ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.SMS, error);
					return;
				}

				// The phone number is checked before the receipt itself.
				error = validatePhone(telephone);
				if (error == null) {
					error = eclri.validate();
				}

				if (error != null) {
					disp.receiptDidFail(eclri, ECLReceiptOutputType.SMS, error);
					return;
				}

				sendSms((ReceiptBase) eclri, telephone, disp);

			}
		});

	}

	@Override
	public void saveReceiptToFile(final ECLReceiptInterface eclri,
			final ECLReceiptProcessingListener listener, final File path) {

		if (listener == null) {
			logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not saved");
			return;
		}
		callbackDispatcher.postRunnable(new Runnable() {

			public void run() {

				ECLReceiptProcessingListener disp = new DispatchingReceiptListener(
						listener, dispatcher);
				ECLCommerceError error;
				if (eclri == null) {
					logger.error("required parameter 'receipt' is null, receipt not saved");
					error = new ECLCommerceError(
					        ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.FILE, error);
					return;
				}
				if (!supportedOutputs(eclri).contains(ECLReceiptOutputType.FILE)) {
					error = new ECLCommerceError(
							ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType);
					disp.receiptDidFail(eclri, ECLReceiptOutputType.FILE, error);
					return;
				}

				// Saving to a file needs no destination check beyond the receipt's own validation.
				error = eclri.validate();

				if (error != null) {
					disp.receiptDidFail(eclri, ECLReceiptOutputType.FILE, error);
					return;
				}

				saveToFile((ReceiptBase) eclri, disp, path);

			}
		});
	}

	/**
	 * Rejects only null or blank input; the address format is not checked.
	 */
	ECLCommerceError validateEmail(String emailAddress) {
		if ((emailAddress == null) || emailAddress.trim().isEmpty()) {
			return new ECLCommerceError(
					ECLCommerceError.Codes.ECLTransactionReceiptValidationNoEmailAddress);
		}
		return null;
	}

	/**
	 * Rejects only null or blank input; the digits are not checked.
	 */
	ECLCommerceError validatePhone(String telephone) {
		if ((telephone == null) || telephone.trim().isEmpty()) {
			return new ECLCommerceError(
					ECLCommerceError.Codes.ECLTransactionReceiptValidationNoPhoneNumber);
		}
		return null;
	}

	/**
	 * Acts only on receipts that are ReceiptInfoProvider; for any other receipt, no callback is
	 * made.
	 */
	protected void saveToFile(ReceiptBase receipt,
			ECLReceiptProcessingListener listener, File path) {
		if (receipt instanceof ReceiptInfoProvider) {
			FileOutputStream os = null;
			ECLCommerceError error = null;
			try {
				// The name comes from the transaction identifier, so saving the same transaction
				// again overwrites the earlier file.
				String fileName = "TransactionReceipt"
						+ ((ReceiptInfoProvider) receipt).getTransactionIdentifier()
						+ ".txt";

				// A null path writes to the process working directory.
				if (path == null) {
					os = new FileOutputStream(fileName);
				} else {
					File aFile = new File(path, fileName);
					os = new FileOutputStream(aFile);
					logger.info("SaveTo " + aFile.getAbsolutePath());
				}
				ReceiptFormatterBase formatter = getFormatter(receipt,
						new ReceiptToFileFormatProvider());
				if (formatter != null) {
					os.write(formatter.formatReceipt());
				} else {
					logger.warn("Failed to create formatter");
				}
			} catch (IOException e) {
				logger.warn("An IOException occurred while writing receipt to file: ");
				logger.warn(e.getLocalizedMessage());
				error = new ECLCommerceError(
				        ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
			} finally {
				try {
					// A null stream means opening failed, so the save is marked failed even if the
					// catch already did so.
					if (os != null) {
						os.close();
					} else {
						logger.warn("Receipt writer was null");
						error = new ECLCommerceError(
						        ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
					}
				} catch (IOException e2) {
					logger.warn("An IOException occurred while writing receipt to file: ");
					logger.warn(e2.getLocalizedMessage());
					error = new ECLCommerceError(
					        ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
				}
			}

			// The result is reported only after the stream is closed, so a close failure also
			// counts as a failure.
			if (error == null) {
				listener.receiptDidSucceed(receipt, ECLReceiptOutputType.FILE);
			} else {
				listener.receiptDidFail(receipt, ECLReceiptOutputType.FILE,
						error);
			}
		}
	}

	/**
	 * Does nothing here; the listener is not called.
	 */
	protected void sendEmail(ReceiptBase eclri, String emailAddress,
			boolean sendToMerchant, ECLReceiptProcessingListener listener) {
		return;
	}

	/**
	 * Does nothing here; the listener is not called.
	 */
	protected void sendSms(ReceiptBase eclri, String telephone,
			ECLReceiptProcessingListener listener) {
		return;
	}

	/**
	 * The printer must be an AbstractPrinter. sendBytes returns an error or null, and null counts
	 * as success.
	 */
	protected void printToPrinter(ReceiptBase eclri,
			ECLPrinterInterface printer, ECLReceiptProcessingListener listener) {
		AbstractPrinter thePrinter = (AbstractPrinter) printer;
		logger.info("prvPrintReceipt");

		ECCError printError = null;

		try {
			ReceiptFormatterBase formatter = getFormatter(eclri, thePrinter);
			if (formatter != null) {
				byte[] receiptText = formatter.formatReceipt();
				printError = thePrinter.sendBytes(receiptText);
			} else {
				logger.error("failed to create formatter");
			}
		} catch (Throwable t) {
			// Catching Throwable turns cast, formatting and send failures into
			// ECLTransactionReceiptNotSent.
			logger.error("prvPrintReceipt", t);
			printError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
		}
		if (printError == null) {
			listener.receiptDidSucceed(eclri, ECLReceiptOutputType.PRINTER);
		} else {
			listener.receiptDidFail(eclri, ECLReceiptOutputType.PRINTER,
					printError);
		}
	}

	/**
	 * Only TRANSACTION and HISTORICAL receipts have outputs. Any other type gets an empty list, so
	 * every output method rejects it as unsupported.
	 */
	List<ECLReceiptOutputType> supportedOutputs(ECLReceiptInterface eclri) {
		List<ECLReceiptOutputType> receiptOutputTypes;
		switch (eclri.getType()) {
		case TRANSACTION:
			receiptOutputTypes = supportedOutputsForCurrentTransaction();
			break;
		case HISTORICAL:
			receiptOutputTypes = supportedOutputsForHistoricalTransaction();
			break;
		default:
			receiptOutputTypes = new ArrayList<ECLReceiptOutputType>();
		}
		return receiptOutputTypes;
	}

	private ReceiptFormatterBase getFormatter(ReceiptBase receipt,
			FormatProvider formatProvider) {

		ReceiptFormatterBase retVal = null;

		// Every ReceiptInfoProvider gets a TransactionReceiptFormatter; any other receipt yields
		// null.
		if (receipt instanceof ReceiptInfoProvider) {
			retVal = new TransactionReceiptFormatter((ReceiptInfoProvider) receipt, formatProvider);
		} else {
			logger.error("getFormatterForReceipt - NULL");
		}

		return retVal;
	}

}
