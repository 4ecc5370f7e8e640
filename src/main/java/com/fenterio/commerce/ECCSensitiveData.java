/*
 * Holds a string inside an EncryptedString that exists only if SecurityImpl reported itself
 * initialized at construction; otherwise every read returns 0 or null and every edit does nothing.
 * Reads go through Reader and edits through Editor. Both keep a reference to this same object
 * rather than a copy, and Editor is the only caller of the private buffer helpers.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Stores potentially sensitive string data.
 */
public class ECCSensitiveData
{
  /**
   * Null when security was not initialized at construction; it is never created later, so such an
   * object stays empty for its whole lifetime.
   */
  private EncryptedString buffer;

  public ECCSensitiveData(String s) {
    if (SecurityImpl.isInitialized()) {
      buffer = new EncryptedString(s);
    }
  }

  public ECCSensitiveData() {
    if (SecurityImpl.isInitialized()) {
      buffer = new EncryptedString();
    }
  }

  /**
   * Length of the data.
   *
   * @return The length or 0 if no data.
   */
  public int getLength() {
    if (buffer != null)
      return buffer.length();
    return 0;
  }

  /**
   * Kept out of Jackson serialization, as is getEditor.
   */
  @JsonIgnore
  public Reader getReader() {
    return new Reader(this);
  }

  @JsonIgnore
  public Editor getEditor() {
    return new Editor(this);
  }

  public String getData() {
    if (buffer != null)
      return buffer.toPlainString();
    return null;
  }

  private void clearBuffer() {
    if (buffer != null) {
      buffer.clear();
    }
  }

  private void appendToBuffer(char c) {
    if (buffer != null) {
      buffer.append(c);
    }
  }

  private void replaceInBuffer(char c, int i1, int i2) {
    if (buffer != null) {
      buffer.replaceRange(c, i1, i2);
    }
  }

  private void removeFromBuffer(int i1, int i2) {
    if (buffer != null) {
      buffer.deleteRange(i1, i2);
    }
  }

  public String getMaskedString(int start, int end, int c) {
    if (buffer != null) {
      return buffer.maskedString(start, end, c);
    }
    return null;
  }

  /**
   * Returns int so the case with no buffer can yield 0; Editor.at casts the result back to char.
   */
  public int charAt(int index) {

    if (buffer != null) {
      return buffer.charAt(index);
    }

    return 0;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof ECCSensitiveData)) {
      return false;
    }
    ECCSensitiveData other = (ECCSensitiveData)obj;
    // Two objects without buffers count as equal; with buffers, equality is decided by
    // EncryptedString, and hashCode stays consistent by using 0 when there is no buffer.
    if (buffer == null && other.buffer == null) {
      return true;
    }
    if (buffer == null || other.buffer == null) {
      return false;
    }
    return other.buffer.equals(buffer);
  }

  @Override
  public int hashCode() {
    return buffer == null ? 0 : buffer.hashCode();
  }

  public static class Reader {
    ECCSensitiveData owner;

    private Reader(ECCSensitiveData owner) {
      this.owner = owner;
    }

    public int getLength() {
      return owner.getLength();
    }

    public int characterAt(int index) {
      return owner.charAt(index);
    }
  }


  public static class Editor {
    private ECCSensitiveData data;

    private Editor(ECCSensitiveData data) {
      this.data = data;
    }

    /**
     * Starts from a new empty object; getData returns that object after the edits.
     */
    public Editor() {
      data = new ECCSensitiveData();
    }

    public void clear() {
      data.clearBuffer();
    }

    public int getLength() {
      return data.getLength();
    }

    public ECCSensitiveData getData() {
      return data;
    }

    public void append(char c) {
      data.appendToBuffer(c);
    }

    public void replace(char c, int i1, int i2) {
      data.replaceInBuffer(c, i1, i2);
    }

    public void remove(int i1, int i2) {
      data.removeFromBuffer(i1, i2);
    }

    public char at(int index) {
      return (char)data.charAt(index);
    }
  }
}
