package com.fenterio.commerce;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

class PrinterOutputWriter {
    private OutputStream out;
    private int width;
    private byte[] leftAlignmentBytes;
    private byte[] rightAlignmentBytes;
    private int column;
    private boolean wrapped;
    protected Charset charset;

    public PrinterOutputWriter(OutputStream out, int width, byte[] leftAlignmentBytes, byte[] rightAlignmentBytes, Charset charset) {
        this.out = out;
        this.width = width;
        this.column = 0;
        this.leftAlignmentBytes = leftAlignmentBytes;
        this.rightAlignmentBytes = rightAlignmentBytes;
        this.wrapped = false;
        this.charset = charset;
    }

    void writeText(String s) throws IOException {
        writeWrapped(s.getBytes(charset), false);
    }

    void writeBytes(byte[] bytes) throws IOException {
        writeWrapped(bytes, false);
    }


    void writeJustifiedText(String s) throws IOException {
        writeJustifiedBytes(s.getBytes(charset));
    }

    void writeJustifiedBytes(byte[] bytes) throws IOException {
        writeWrapped(bytes, true);
    }

    /**
     * Splits bytes across lines so no line exceeds width. Example: width 10, column 4 and 12 bytes
     * write 6 bytes and a newline, then 6 bytes, leaving column at 6.
     */
    private void writeWrapped(byte[] bytes, boolean justify) throws IOException {
        int offset = 0;
        int numRemaining = bytes.length;

        while(numRemaining + column > width) {
            int end = width;
            boolean needsJustify = false;

             // If we want to justify, see if we can find a space to wrap just in front of.
            if(justify) {
                // With justify and column 0, the break lands on the last space that fits. For
                // width 10, "hello world" writes "hello", and ++end skips the space.
                int rval = findLastSpace(bytes, offset + end - column - 1, offset);
                if(rval != -1) {
                    end = rval - offset + column;
                    needsJustify = true;
                }
            }

            out.write(bytes, offset, end - column);
            out.write("\n".getBytes(charset));

            // Makes the next newLine reapply the left alignment bytes after text has wrapped.
            wrapped = true;

            if(needsJustify) {
                ++end;
            }

            offset += end - column;
            numRemaining -= end - column;
            column = 0;
        }

        out.write(bytes, offset, numRemaining);
        column += numRemaining;
    }

    /**
     * Finds the last instance of a space going backwards from the start and stopping at the end.
     * Returns -1 if one isn't found, otherwise it returns the position of a space.
     */
    private int findLastSpace(byte[] string, int start, int end) {
        // The index equal to end is never checked, so a space at the line's own start offset is
        // not used as a break.
        for(int i = start; i > end; --i) {
            if(string[i] == ' ') {
                return i;
            }
        }

        return -1;
    }

    /**
     * Does not advance column, so control sequences do not count toward the width.
     */
    void writeRaw(byte[] data) throws IOException {
        out.write(data);
    }

    /**
     * Finishes a line by outputting a newline if a partial line exists whose contents haven't appeared on a printed line.
     */
    void finishLine() throws IOException {
        if(column > 0) {
            newLine();
        }
    }

    void newLine() throws IOException {
        byte[] newline = { '\n' };
        out.write(newline);

        if(wrapped) {
            out.write(leftAlignmentBytes);
            wrapped = false;
        }

        column = 0;
    }

    /**
     * Column is not advanced, so these spaces do not count toward wrapping or padding.
     */
    void writeSpaces(int count) throws IOException {
        byte[] space = " ".getBytes(charset);

        for(int i = 0; i < count; ++i) {
            out.write(space);
        }
    }

    OutputStream getOutputStream( ) { return out; }

    /**
     * Pads up to width, counting one column per character whatever its encoded byte length. It
     * writes nothing if the column is already at or past width.
     */
    void padWithCharacter(Character c) throws IOException {
        byte[] bytes = c.toString().getBytes(charset);

        while(column < width) {
            out.write(bytes);
            ++column;
        }
    }
}
