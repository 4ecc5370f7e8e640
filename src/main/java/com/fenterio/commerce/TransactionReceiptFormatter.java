/*
 * Writes a transaction receipt as one byte array of printer commands and text. formatReceipt walks
 * the receipt info from top to bottom, wraps blocks in alignment and emphasis commands from the
 * format provider, and writes lines through the inherited writer and print helpers. An optional
 * piece is dropped when its value is null or empty, or, for most amounts, zero, so the same code
 * serves card, cash and other tenders. The finished bytes are read from the writer's in-memory
 * stream.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Locale;

/**
 * Lays out the receipt of a transaction: merchant, transaction, items, amounts, card details,
 * result and signature, in the receipt's locale.
 */
class TransactionReceiptFormatter extends ReceiptFormatterBase {

	TransactionReceiptFormatter(ReceiptInfoProvider aReceiptInfo, FormatProvider aFormatProvider) {
		super(aReceiptInfo, aFormatProvider);
	}

	@Override
	public byte[] formatReceipt() throws IOException {
		Locale locale = receiptInfo.getLocale();
		writer.writeRaw(formatProvider.getInitialFormattingBytes());

		ECLAccountInformation merchant = receiptInfo.getAccountInformation();
		// The merchant block is centered, then left alignment is restored so later lines start at
		// the left.
		if (merchant != null) {
			writer.writeRaw(formatProvider.getCenterAlignmentBytes());
			printText(merchant.getName());
			printText(merchant.getAddress1());
			// City, state and postal code share one line; when all three are missing, join gives
			// an empty string and printText writes nothing.
			printText(join(merchant.getCity(), merchant.getStateProvince(), merchant.getPostalCode()));
			writer.writeRaw(formatProvider.getLeftAlignmentBytes());
		}
		printSeparator();

		// Heading line: the transaction type goes on the left and the tender type is pushed to the
		// right.
		printAligned(DisplayLabels.getTransactionTypeLabel(locale, receiptInfo.getTransactionType()),
				DisplayLabels.getTenderTypeLabel(locale, receiptInfo.getTenderType()), true);
		if (receiptInfo.getTransactionDate() != null) {
			printLine(label(locale, "Date"), DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
					.format(receiptInfo.getTransactionDate()));
		}
		printItems(receiptInfo.getItemizedList());
		printSeparator();

		printAmount(locale, "Subtotal", receiptInfo.getSubtotal());
		printAmount(locale, "Discount", receiptInfo.getDiscount());
		printAmount(locale, "Tax", receiptInfo.getTax());
		printAmount(locale, "Gratuity", receiptInfo.getGratuity());
		// Total is written unconditionally, unlike the amounts around it.
		printLine(label(locale, "Total"), formatMoney(receiptInfo.getTotal()));
		// Card receipts add the authorized amount and the balance due, and cash receipts add the
		// amount tendered; other tenders get neither.
		if (receiptInfo.isCardTransaction()) {
			printAmount(locale, "AmountAuthorized", receiptInfo.getAmountAuthorized());
			printAmount(locale, "BalanceDue", receiptInfo.getBalanceDue());
		} else if (receiptInfo.getTenderType() == ECLTenderType.CASH) {
			printAmount(locale, "AmountTendered", receiptInfo.getAmountTendered());
		}
		printSeparator();

		if (receiptInfo.isCardTransaction()) {
			// A missing masked PAN or ICC mode is shown as " -" so the labelled line still prints.
			if (receiptInfo.getCardScheme() != null)
				printLine(DisplayLabels.getCardSchemeLabel(locale, receiptInfo.getCardScheme()), receiptInfo.getMaskedPAN() == null ? " -" : receiptInfo.getMaskedPAN());
			printLine(DisplayLabels.getCardEntryTypeLabel(locale, receiptInfo.getCardEntryType()),
					receiptInfo.getIccMode() == null ? " -" : DisplayLabels.getTransactionModeLabel(locale, receiptInfo.getIccMode()));
			printField(locale, "AuthCode", receiptInfo.getAuthCode());
			printField(locale, "Application", receiptInfo.getIccAppName());
			printField(locale, "AID", receiptInfo.getIccApplicationId());
			printField(locale, "TVR", receiptInfo.getIccTerminalVerificationResult());
			printField(locale, "TSI", receiptInfo.getIccTransactionStatusInfo());
			if (receiptInfo.getIccCardholderVerificationMethodResult() != null)
				printLine(label(locale, "CVM"), DisplayLabels.getCvmLabel(locale, receiptInfo.getIccCardholderVerificationMethodResult()));
		}
		printField(locale, "TransactionId", receiptInfo.getTransactionIdentifier());
		printField(locale, "OriginalTransactionId", receiptInfo.getRefundTransactionIdentifier());
		// The result is centered and emphasized, and both are switched back afterwards so later
		// lines print plain and left aligned.
		if (receiptInfo.getTransactionAuthorizationResult() != null) {
			writer.finishLine();
			writer.writeRaw(formatProvider.getCenterAlignmentBytes());
			writer.writeRaw(formatProvider.getEmphasizedText(true));
			printText(DisplayLabels.getAuthorizationResultLabel(locale, receiptInfo.getTransactionAuthorizationResult()));
			writer.writeRaw(formatProvider.getEmphasizedText(false));
			writer.writeRaw(formatProvider.getLeftAlignmentBytes());
		}

		ECLSignatureData signature = receiptInfo.getDigitalSignature();
		// A cancelled signature, or one with no bitmap, prints nothing.
		if (signature != null && !signature.isCancelled() && signature.getBitmap() != null) {
			writer.finishLine();
			writer.writeRaw(formatProvider.getPrintImageBytes(signature.getBitmap(), false));
			writer.newLine();
		}
		if (receiptInfo.getCustomMessage() != null) {
			writer.finishLine();
			writer.writeRaw(formatProvider.getCenterAlignmentBytes());
			printText(receiptInfo.getCustomMessage());
			writer.writeRaw(formatProvider.getLeftAlignmentBytes());
		}

		writer.writeRaw(formatProvider.getFeedBytes());
		// The cast relies on the writer's stream being a ByteArrayOutputStream; any other stream
		// type would throw ClassCastException here.
		return ((ByteArrayOutputStream) writer.getOutputStream()).toByteArray();
	}

	/**
	 * An output without alignment commands (a file) gets the right-hand text pushed to the right
	 * edge with spaces.
	 */
	@Override
	protected void printAligned(String left, String right, boolean heading) throws IOException {
		// The writer counts bytes, so the gap is measured in bytes of the output's character set.
		int gap = formatProvider.getWidthInCharacters() - toBytes(left).length - (right == null ? 0 : toBytes(right).length);
		// Example: with a width of 32, a 10-byte label and an 8-byte value, the gap is 14, so 14
		// spaces follow the label. With a gap of zero or less, no padding is added, and when
		// right-alignment bytes exist the base class aligns the text instead.
		if (formatProvider.getRightAlignmentBytes().length == 0 && gap > 0) {
			left = left + String.format("%" + gap + "s", "");
		}
		super.printAligned(left, right, heading);
	}

	private void printAmount(Locale locale, String key, ECLMoney amount) throws IOException {
		// Amounts that are absent or zero are left off the receipt.
		if (amount != null && amount.getAmount() != 0) {
			printLine(label(locale, key), formatMoney(amount));
		}
	}

	/**
	 * Null or empty text is skipped entirely, with no blank line left behind.
	 */
	private void printText(String text) throws IOException {
		if (text != null && !text.isEmpty()) {
			writer.writeBytes(toBytes(text));
			writer.newLine();
		}
	}

	private static String label(Locale locale, String key) {
		return LocalizedStrings.getString(locale, key);
	}

	private void printField(Locale locale, String key, String value) throws IOException {
		// Values that are absent are left off the receipt.
		if (value != null && !value.isEmpty()) {
			printLine(label(locale, key), value);
		}
	}

	/**
	 * Non-empty parts are joined by single spaces and null or empty ones are skipped, so ("Lyon",
	 * null, "69001") gives "Lyon 69001".
	 */
	private static String join(String... parts) {
		StringBuilder result = new StringBuilder();
		for (String part : parts) {
			if (part != null && !part.isEmpty()) {
				if (result.length() > 0)
					result.append(' ');
				result.append(part);
			}
		}
		return result.toString();
	}
}
