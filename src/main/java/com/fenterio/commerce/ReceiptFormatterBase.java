/*
 * Lays out receipt text as bytes for a printer-style output. The constructor takes the currency
 * from the receipt total to set the number format and scale, and it opens a PrinterOutputWriter
 * over an in-memory stream. A subclass's formatReceipt builds the output with printItems,
 * printLine, printAligned and printSeparator, all of which write through that one writer.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

abstract class ReceiptFormatterBase {
	
	private static final String indent = "  ";
	protected ReceiptInfoProvider receiptInfo;
	protected FormatProvider formatProvider;
	protected Charset charset;
	protected NumberFormat currencyFormat;
	/**
	 * Equals 10 to the power of the currency's fraction digits. With 2 digits it is 100, so an
	 * amount of 1234 prints as 12.34.
	 */
	protected double currencyScale;
	protected PrinterOutputWriter writer;
	
	ReceiptFormatterBase(ReceiptInfoProvider aReceiptInfo, FormatProvider aFormatProvider) {
		super();
		
		this.receiptInfo = aReceiptInfo;
		this.formatProvider = aFormatProvider;
		this.charset = aFormatProvider.getCharset();

		// Uses the CANADA locale for CAD and the US locale for every other currency.
		this.currencyFormat = NumberFormat.getCurrencyInstance(
			localeFor(aReceiptInfo.getTotal().getCurrencyCode())
		);

		this.currencyFormat.setCurrency(
			Currency.getInstance(aReceiptInfo.getTotal().getCurrencyCode().toString())
		);
		this.currencyScale = Math.pow(10, aReceiptInfo.getTotal().getCurrencyCode().getFractionDigits());
		
		this.writer = new PrinterOutputWriter(new ByteArrayOutputStream(), 
						aFormatProvider.getWidthInCharacters(), 
						aFormatProvider.getLeftAlignmentBytes(), 
						aFormatProvider.getRightAlignmentBytes(),
						this.charset);

	}

	public abstract byte[] formatReceipt() throws IOException;
	
	/**
	 * Prints nothing when items is null.
	 */
	protected void printItems(ECLItemizableInterface items) throws IOException {
		if (items==null) {
			return;
		}
		for (ECLCurrencyTransactionItemInterface item : items.getCopyOfItems()) {
			// A count of 1 prints the unit price. Otherwise price times count is printed, so 250
			// times 3 gives 750. A null price prints as zero.
			if (item.getCount()==1) {
				printLine(item.getDescription(), formatMoney(item.getPricePerItem()));
			} else {
				ECLMoney lineTotal = null;
				ECLMoney price = item.getPricePerItem();
				if (price!=null)
					lineTotal = new ECLMoney(price.getCurrencyCode(), price.getAmount()*item.getCount());
				printLine(item.getDescription()+" ("+item.getCount()+")", formatMoney(lineTotal));
			}
		}
	}

	protected String formatMoney(ECLMoney amount) {
		String moneyStr;
		if (amount==null) { 
			moneyStr = currencyFormat.format(0);
		} else {
			moneyStr = currencyFormat.format(amount.getAmount()/currencyScale);
		}
		// Canadian amounts show the plain "$" symbol.
		return moneyStr.replace("CA$", "$");
	}
	
	protected void printLine(String left, String right) throws IOException {
		
		// Reserves room for the right text plus two spaces. For example, width 32 with "$12.34" (6
		// characters) leaves 24.
		int spaceAvail = formatProvider.getWidthInCharacters()-right.length()-2;
		if (left.length()>spaceAvail) {
			
			
			// Wraps word by word. The first full chunk is printed with the amount; later chunks
			// get the indent as their right text so printAligned still prints them. A single word
			// longer than the space is not split.
			String[] words = left.split(" ");
			StringBuffer lineBuff = new StringBuffer();
			boolean first = true;
			for (String word : words) {
				if (lineBuff.length()+word.length()>(spaceAvail-1)) {
					if (first) {
						// Print money here...
						printAligned(lineBuff.toString(), right, false);
						first=false;
					} else {
						printAligned(lineBuff.toString(), indent, false);
					}
					lineBuff = new StringBuffer();
					lineBuff.append(indent);
				}
				lineBuff.append(word);
				lineBuff.append(" ");
			}
			if (lineBuff.length()>0) {
				printAligned(lineBuff.toString(), indent, false);
			}
		} else {
			printAligned(left, right, false);
		}
	}
	
	protected void printAligned(String left, String right, boolean heading) throws IOException {
		// Nothing is written when right is null or one character long, so such a line disappears
		// entirely.
		if (right!=null && right.length()>1) {
			writer.writeRaw(formatProvider.getLeftAlignmentBytes());
			writer.writeBytes(left.getBytes(charset));
			// Big font is switched on after the left text and off only after the newline.
			if (heading) {
				writer.writeRaw(formatProvider.getBigFontBytes(true));
			}
			writer.writeRaw(formatProvider.getRightAlignmentBytes());
			writer.writeBytes(right.getBytes(charset));
			writer.newLine();
			if (heading) {
				writer.writeRaw(formatProvider.getBigFontBytes(false));
			}
			writer.writeRaw(formatProvider.getLeftAlignmentBytes());
		}
	}
	
	protected void printSeparator() throws IOException {
		byte[] separator = toBytes("------------------------------------------------");
		// Ends any pending partial line so the separator starts on its own line.
		writer.finishLine();
		
		int sepLen = formatProvider.getWidthInCharacters();
		// Repeats the 48-byte pattern, then cuts the last piece to fit. For width 100 it writes
		// 48, then 48, then 4 bytes.
		while(sepLen>separator.length) {
			writer.writeBytes(separator);
			sepLen-=separator.length;
		}
		writer.writeBytes(Arrays.copyOfRange(separator, 0, sepLen));
		writer.newLine();
	}
	
	protected byte[] toBytes(String input) {
		return input.getBytes(this.charset);
	}
	
	protected Locale localeFor(ECLCurrencyCode currencyCode) {
		Locale retVal = Locale.US;
		// Switching on a null currency code throws NullPointerException.
		switch (currencyCode) {
		case CAD:
			retVal = Locale.CANADA;
		break;
		default:
			
		}
		return retVal;
	}

}
