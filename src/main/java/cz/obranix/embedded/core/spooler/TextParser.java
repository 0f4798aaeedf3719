/*
 * Tokenizes a spooled job file line by line; subclasses override enter(), parseHeader(),
 * parseBody(), parseFooter() and logResults(). parse() opens the file through HddStorage behind a
 * buffered stream, resets the cursor state, runs the hooks in order and closes the stream in
 * finish() even on failure. All readers share one fixed-size byte buffer, whose fill is buffPos,
 * and the latched endOfLine/endOfFile flags. Once a line ends, further reads return false until
 * moveToNextLine() clears the flag. Tokens split on space, tab, '=', ';', ',' and ':' and are
 * upper-cased; the tokenAs* methods convert the buffer contents.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.LogWriter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.HddStorage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class TextParser implements Parser {

  public static final int EOF = -1;

  public static final int ESC = '\033';

  public static int LINE_BUFFER_LEN = 512;

  public static int MAX_LINE_LEN = 4096;

  /**
   * Its length caps a single token or quoted string at LINE_BUFFER_LEN bytes, while MAX_LINE_LEN
   * separately limits how far moveToNextLine() skips.
   */
  public final byte[] buff = new byte[LINE_BUFFER_LEN];

  public int buffPos;

  /**
   * Counts every byte consumed, including boundaries, carriage returns and line breaks.
   */
  public int currentIndex;

  public boolean endOfFile;

  public boolean endOfLine;

  public String fn;

  public InputStream is;

  public LocalJob job;

  public int line;

  public LogWriter log;

  /**
   * The byte returned is not stored in buff; readNextToken() stores it. A line or file end is
   * latched, so repeated calls return '\n' or EOF without reading. Example: on "  =JOB" two spaces
   * and '=' are consumed and 'J' is returned.
   */
  public int findNextToken() throws IOException {
    if (endOfFile) {
      return EOF;
    }

    if (endOfLine) {
      return '\n';
    }

    int ch = 0;
    do {
      ch = readNextChar();
    } while (isTokenBoundary(ch));

    endOfFile = (EOF == ch);
    endOfLine = endOfFile || ('\n' == ch);

    return ch;
  }

  public void finish() {
    Utils.close(is);
  }

  public void init(final String file, LocalJob j) throws IOException {
    InputStream sp = null;
    try {
      sp = HddStorage.getInstance().openRead(file);
      is = new BufferedInputStream(sp, 4096);
    } finally {
      if (sp != null && is == null) {
        Utils.close(sp);
      }
    }

    job = j;
    fn = file;
    buffPos = 0;
    line = 1;
    endOfFile = false;
    endOfLine = false;
    currentIndex = 0;
    // The job file name is captured for the log prefix, giving messages such as "Local Job ID
    // <name> parsing started."
    final String id = j.getFileName();
    log = new LogWriter() {

      @Override
      public String formatMsg(String msg) {
        StringBuilder buff = new StringBuilder("Local Job ID ");
        buff.append(id);
        buff.append(" ");
        buff.append(msg);
        buff.append(".");
        return buff.toString();
      }

    };
  }

  public boolean isToken(byte[] tok) {
    // The match is exact: the buffer length must equal the token length, whereas startsWith()
    // alone would also accept a longer buffer.
    return (buffPos == tok.length) && ( startsWith(tok));
  }

  public boolean isTokenBoundary(final int ch) {
    return (' ' == ch) || ('\t' == ch) || ('=' == ch) || (';' == ch)
        || (',' == ch) || (':' == ch);
  }

  public void logResults() {
  }

  /**
   * If endOfLine is already latched (for example, a token ended at '\n'), the loop reads nothing
   * and only the flag and counter change. A newline is needed within MAX_LINE_LEN bytes, or
   * ParserException is thrown.
   */
  public void moveToNextLine() throws IOException {
    int lineLength = 0;

    while (!endOfLine) {
      int ch = readNextChar();
      endOfFile = (EOF == ch);
      endOfLine = endOfFile || ('\n' == ch);

      if (++lineLength > MAX_LINE_LEN) {
        throw new ParserException("Line " + line + " maximum length reached.");
      }
    }

    // Clearing the flag lets the next read continue on the new line; endOfFile stays set, so reads
    // after the last line still stop.
    endOfLine = false;

    if (!endOfFile) {
      ++line;
    }
  }

  public void parseBody() throws IOException {

  }

  public void parseFooter() throws IOException {

  }

  public void parseHeader() throws IOException {

  }

  @Override
  public void parse(String file, LocalJob job) throws IOException {
    try {
      long stamp = System.currentTimeMillis();
      init(file, job);
      log.finer("parsing started");

      // A subclass can reject the file here before any hook runs; the finally block still closes
      // the stream.
      if (!enter()) {
        return;
      }

      parseHeader();
      parseBody();
      parseFooter();
      logResults();

      long span = System.currentTimeMillis() - stamp;
      job.log.finer("parsed in " + span + " ms");
    } finally {
      finish();
    }
  }

  /**
   * Collects exactly charCount bytes other than '\r' and returns false if the line ends, the file
   * ends or the buffer fills first. Example: read(3) on "ab\r\n" stores 'a' and 'b', skips '\r',
   * then '\n' latches endOfLine and it returns false with buffPos 2. A charCount of zero returns
   * true without reading.
   */
  public boolean read(int charCount, boolean clear) throws IOException {
    if (clear) {
      buffPos = 0;
    }

    if (endOfFile || endOfLine) {
      return false;
    }

    if (charCount == 0) {
      return true;
    }

    while (buffPos < buff.length) {
      int ch = readNextChar();
      endOfFile = (EOF == ch);
      endOfLine = endOfFile || ('\n' == ch);

      if (endOfFile || endOfLine) {
        return false;
      }

      if ('\r' == ch) {
        continue;
      }

      buff[buffPos++] = (byte) ch;

      if (--charCount == 0) {
        return true;
      }
    }

    return false;
  }

  public int readNextChar() throws IOException {
    ++currentIndex;
    return is.read();
  }

  public boolean readNextToken(boolean clear) throws IOException {
    if (clear) {
      buffPos = 0;
    }

    // When clear is false, an earlier token may already have filled the buffer, so this returns
    // false without reading.
    if (endOfFile || endOfLine || buff.length <= buffPos) {
      return false;
    }

    int ch = 0;

    // With clear, leading boundaries are skipped; without it, the next raw byte is taken, so a
    // boundary there ends the token at once with true and nothing appended.
    if (clear) {
      ch = findNextToken();
    } else {
      ch = readNextChar();
      endOfFile = (EOF == ch);
      endOfLine = endOfFile || ('\n' == ch);
    }

    // Returns true, upper-cased, at a boundary or line end, and false at EOF or a full buffer.
    // Example: "copies=2" yields "COPIES" and consumes '='. A '\n' from findNextToken gives true
    // with an empty buffer.
    while (!endOfFile && buff.length > buffPos) {
      if (isTokenBoundary(ch) || endOfLine) {
        toUpper();
        return true;
      }

      if ('\r' != ch) {
        buff[buffPos++] = (byte) ch;
      }

      if (buff.length <= buffPos) {
        return false;
      }

      ch = readNextChar();
      endOfFile = (EOF == ch);
      endOfLine = endOfFile || ('\n' == ch);
    }

    return false;
  }

  /**
   * The next non-boundary byte must be '"'; the bytes up to the closing quote are kept without the
   * quotes or upper-casing, spaces included. If the line or file ends first, buffPos is reset and
   * false is returned, but a value that fills the buffer returns true truncated.
   */
  public boolean readString() throws IOException {
    buffPos = 0;
    int ch = findNextToken();
    if ('\"' != ch) {
      return false;
    }

    boolean res = readUntil('\"');
    if (endOfLine || endOfFile) {
      buffPos = 0;
    }
    return res || (buff.length == buffPos);
  }

  /**
   * No boundaries are skipped, and the comparison follows upper-casing, so tok must be upper-case
   * for its letters to match.
   */
  public boolean readToken(byte[] tok) throws IOException {
    read(tok.length);
    toUpper();
    return isToken(tok);
  }

  /**
   * The terminator is consumed but not stored; passing '\n' matches at line end, and endOfLine is
   * still latched.
   */
  public boolean readUntil(int ch, boolean clear) throws IOException {
    if (clear) {
      buffPos = 0;
    }

    if (endOfFile || endOfLine) {
      return false;
    }

    while (buffPos < buff.length) {
      int ch2 = readNextChar();
      endOfFile = (EOF == ch2);
      endOfLine = endOfFile || ('\n' == ch2);

      if (endOfFile) {
        return false;
      }

      if (ch == ch2) {
        return true;
      }

      if (endOfLine) {
        return false;
      }

      if ('\r' == ch2) {
        continue;
      }

      buff[buffPos++] = (byte) ch2;
    }

    return false;
  }

  public boolean startsWith(byte[] tok) {
    if (buffPos < tok.length) {
      return false;
    }

    for (int i = 0; i < tok.length; ++i) {
      if (buff[i] != tok[i]) {
        return false;
      }
    }

    return true;
  }

  public void toUpper() {
    // Only ASCII a-z change, and the whole buffer is rewritten, not just the first buffPos bytes.
    for (int idx = 0; idx < buff.length; ++idx) {
      int ch = buff[idx];

      if (('a' <= ch) && ('z' >= ch)) {
        ch -= 'a';
        ch += 'A';
        buff[idx] = (byte) ch;
      }
    }
  }

  public boolean tokenAsBool() throws UnsupportedEncodingException {
    String s = tokenAsString();

    // The comparisons are case-sensitive, so a quoted value from readString(), which is not
    // upper-cased, such as "on", yields false.
    return ("ON".equals(s)) || ("1".equals(s)) || ("TRUE".equals(s));
  }

  public int tokenAsInt() throws UnsupportedEncodingException {
    String s = tokenAsString();

    return Integer.parseInt(s);
  }

  /**
   * One leading and one trailing quote are stripped if present. Example: buffPos 3 holding "A" in
   * quotes gives offs 1, len 1 and returns "A"; a lone quote gives len -1 and returns "".
   */
  public String tokenAsString() {
    if (buffPos <= 0) {
      return "";
    }

    int offs = 0;
    if ('"' == buff[offs]) {
      ++offs;
    }

    byte last = buff[buffPos - 1];
    int len = buffPos - offs;
    if ('"' == last) {
      --len;
    }

    if (len <= 0) {
      return "";
    }

    // The charset is chosen from the bytes themselves, and an unsupported result leaves s as "".
    String enc = Utils.getCharsetEncoding(buff, offs, len);
    String s = "";
    try {
      s = new String(buff, offs, len, enc);
    } catch (UnsupportedEncodingException e) {
    }
    return s;
  }

  /**
   * An empty token also lands here, because Integer.parseInt("") throws NumberFormatException; the
   * default is returned, and the message is built only in verbose mode.
   */
  public int tokenAsInt(int defaultValue) {
    int result = 0;
    try {
      result = tokenAsInt();
    } catch (UnsupportedEncodingException | NumberFormatException e) {
      result = defaultValue;
      if (Logger.isVerbose()) {
        StringBuilder buff = new StringBuilder();
        buff.append("ignoring invalid integer token '");
        buff.append(tokenAsString());
        buff.append("' on line ");
        buff.append(line);
        buff.append(", using default of ");
        buff.append(defaultValue);
        log.verbose(buff.toString());
      }
    }

    return result;
  }

  /**
   * Each overload clears the buffer before reading.
   */
  public boolean read(int charCount) throws IOException {
    return read(charCount, true);
  }

  public boolean readUntil(int ch) throws IOException {
    return readUntil(ch, true);
  }

  public boolean readNextToken() throws IOException {
    return readNextToken(true);
  }

  /**
   * The default accepts every file.
   */
  public boolean enter() throws IOException {
    return true;
  }
}
