/*
 * Builds raw byte sequences for printer commands; each static method maps an enum or flag to a
 * newly allocated array, so callers may change or concatenate the results freely.
 */
package com.fenterio.commerce;

class StarEscPos {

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

	public static byte[] emptyCommand() {
		return new byte[] {};
	}

	public static byte[] emptyBlock() {
		return new byte[] {};
	}

	public static byte[] emphasisCommand(boolean enable) {
		if (enable) {
			return new byte[] {};
		} else {
			return new byte[] {};
		}
	}

	public static byte[] alignmentCommand(Alignment alignment) {
		// Selector values 0, 1 and 2 follow Left, Center and Right; a null alignment throws
		// NullPointerException at the switch.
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
		return new byte[] { (byte) 0x1b, (byte) 0x61, (byte) align };
	}

	public static byte[] underlineCommand(boolean enable) {
		if (enable) {
			return new byte[] {};
		} else {
			return new byte[] {};
		}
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
				cut = 0x41;
				break;
			case FeedAndPartialCut:
				cut = 0x42;
				break;
		}
		// Four bytes: a fixed two-byte prefix, the cut selector (0x00, 0x01, 0x41 or 0x42), and a
		// trailing zero.
		return new byte[] { (byte) 0x1d, (byte) 0x56, (byte) cut, (byte) 0x00 };
	}
}
