package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ReceiptFormatter {
    // Non-visible formatting tags
    static final String NEWLINE_TAG = "~0A"; // Insert newline, reset column
    static final String RED_TAG = "~12"; // Switch to red ink
    static final String BASE64_IMAGE_TAG = "~0i"; // Toggles base64-encoded image mode
    static final String SIG_IMAGE_TAG = "~0S"; // Toggles binary signature image mode
    static final String CENTER_TAG = "~0C"; // Return to centered text
    static final String LEFT_TAG = "~0L"; // Return to left-aligned text
    static final String RIGHT_TAG = "~0R"; // Return to right-aligned text
    static final String BIG_FONT_ON_TAG = "~1B"; // Turn on big font
    static final String BIG_FONT_OFF_TAG = "~0B"; // Turn off big font
    static final String EMPHASIS_ON_TAG = "~1E"; // Turn on emphasis
    static final String EMPHASIS_OFF_TAG = "~0E"; // Turn off emphasis
    static final String FEED_TAG = "~0F"; // Feed paper

    /**
     * Format the input string and return a byte array in the provider's charset with tags replaced by control sequences.
     * See above for supported tags.
     */
    static byte[] formatToBytes(String input, FormatProvider provider) throws IOException {
        PrinterOutputWriter writer = new PrinterOutputWriter(new ByteArrayOutputStream(),
                provider.getWidthInCharacters(),
                provider.getLeftAlignmentBytes(),
                provider.getRightAlignmentBytes(),
                provider.getCharset());

        // Group 1 is the text up to the next '~'. Group 2 is a tag made of '~' plus two
        // characters. The text is handled before its tag, so a tag affects only what follows it.
        String patternString = "([^~]*)(~?..)?";
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(input);
        boolean imageMode = false;
        boolean sigImageMode = false;

        // The output starts off with the initializing control sequence(s).
        writer.writeRaw(provider.getInitialFormattingBytes());

        while(m.find()) {
            String nonTag = m.group(1);
            String tag = m.group(2);

            // Between toggle tags the whole text run is one image, e.g. "~0iAAAA~0i". If both
            // modes are on, base64 mode wins.
            if(imageMode) {
                Bitmap bitmap = provider.convertBase64ToBitmap(nonTag);
                byte[] result = provider.getPrintImageBytes(bitmap, false);
                writer.writeRaw(result);
            }
            else if(sigImageMode) {
                Bitmap bitmap = provider.convertSigBin2ToBitmap(nonTag);
                byte[] result = provider.getPrintImageBytes(bitmap, false);
                writer.writeRaw(result);
            }
            else {
                // Plain text goes through writeBytes so it wraps at the provider width and
                // advances the column. Control bytes use writeRaw, which leaves the column alone.
                writer.writeBytes(nonTag.getBytes(provider.getCharset()));
            }

            if (tag != null) {
                // Only the red tag is compared without regard to case. The others use
                // case-sensitive endsWith, so "~0c" matches nothing. Unrecognised tags are dropped
                // and never printed.
                if (tag.equalsIgnoreCase(RED_TAG)) {
                    writer.writeRaw(provider.getColorBytes(FormatProvider.Color.RED));
                }
                else if (tag.endsWith(NEWLINE_TAG)) {
                    writer.newLine();
                }
                else if (tag.endsWith(CENTER_TAG)) {
                    writer.writeRaw(provider.getCenterAlignmentBytes());
                }
                else if (tag.endsWith(LEFT_TAG)) {
                    writer.writeRaw(provider.getLeftAlignmentBytes());
                }
                else if (tag.endsWith(RIGHT_TAG)) {
                    writer.writeRaw(provider.getRightAlignmentBytes());
                }
                else if (tag.endsWith(BIG_FONT_ON_TAG)) {
                    writer.writeRaw(provider.getBigFontBytes(true));
                }
                else if (tag.endsWith(BIG_FONT_OFF_TAG)) {
                    writer.writeRaw(provider.getBigFontBytes(false));
                }
                else if (tag.endsWith(EMPHASIS_ON_TAG)) {
                    writer.writeRaw(provider.getEmphasizedText(true));
                }
                else if (tag.endsWith(EMPHASIS_OFF_TAG)) {
                    writer.writeRaw(provider.getEmphasizedText(false));
                }
                else if (tag.endsWith(FEED_TAG)) {
                    writer.writeRaw(provider.getFeedBytes());
                }
                else if (tag.endsWith(BASE64_IMAGE_TAG)) {
                    // Each occurrence flips the mode. An odd number of toggles leaves every
                    // remaining text run decoded as image data.
                    imageMode = !imageMode;
                }
                else if(tag.endsWith(SIG_IMAGE_TAG)){
                    sigImageMode = !sigImageMode;
                }
            }
        }

        // After the text is written out, finish off with the feed bytes.
        writer.writeRaw(provider.getFeedBytes());

        // Now get the bytes which will contain all the formatted text.
        ByteArrayOutputStream outputStream = (ByteArrayOutputStream) writer.getOutputStream();
        return outputStream.toByteArray();
    }
}
