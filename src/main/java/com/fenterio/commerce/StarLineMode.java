/*
 * Byte-sequence builders for a second printer command set, parallel to StarEscPos but with its own
 * prefixes and selector values; every call allocates a new array.
 */
package com.fenterio.commerce;

class StarLineMode {

	public enum Alignment {
		Left,
		Center,
		Right
	}

	public enum FeedCutMode {
		NoFeedFullCut,
		NoFeedPartialCut,
		FeedAndFullCut,
		FeedAndPartialCut
	}

	public static byte[] emphasisCommand(boolean enable) {
		if (enable) {
			return new byte[] { (byte) 0x1b, (byte) 0x45 };
		} else {
			return new byte[] { (byte) 0x1b, (byte) 0x46 };
		}
	}

	public static byte[] underlineCommand(boolean enable) {
		if (enable) {
			return new byte[] {};
		} else {
			return new byte[] {};
		}
	}

	public static byte[] rightMarginCommand(int margin) {
		// The cast keeps only the low eight bits, so a margin of 300 becomes 44 and negative
		// values wrap; meaningful margins lie in 0 to 255.
		return new byte[] { (byte) 0x1b, (byte) 0x51, (byte) margin };
	}

	public static byte[] leftMarginCommand(int margin) {
		return new byte[] { (byte) 0x1b, (byte) 0x6c, (byte) margin };
	}

	public static byte[] alignmentCommand(Alignment alignment) {
		int align = 0;
		switch (alignment) {
			case Left:
				align = 0x00;
				break;
			case Center:
				align = 0x01;
				break;
			case Right:
				align = 0x02;
				break;
		}
		// Unlike StarEscPos, the prefix here is three bytes before the selector, which gives a
		// four-byte command.
		return new byte[] { (byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) align };
	}

	public static byte[] feedCutCommand(FeedCutMode feedCutMode) {
		int cut = 0;
		switch(feedCutMode) {
			case NoFeedFullCut:
				cut = 0x00;
				break;
			case NoFeedPartialCut:
				cut = 0x01;
				break;
			case FeedAndFullCut:
				cut = 0x02;
				break;
			case FeedAndPartialCut:
				cut = 0x03;
				break;
		}
		return new byte[] { (byte) 0x1b, (byte) 0x64, (byte) cut };
	}
}
