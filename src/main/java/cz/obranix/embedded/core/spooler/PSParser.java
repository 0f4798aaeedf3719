package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;

import java.io.IOException;

/**
 * PS job parser.
 * 
 * The PSParser finds and extracts info from postscript header comment lines, i.e. from lines starting with a %% sequence.
 * 
 * <pre>
 * PS header lines example:
 * %!PS-Adobe-3.0 
 * %%Title: Microsoft Word - document.doc
 * %%For: owner
 * %%PAPERSIZE A4
 * %%DocumentPaperSizes: A4
 * %%Pages: 1
 * %!
 * %%EndComments
 * </pre>
 */
public class PSParser extends TextParser
{
	/**
	 * Header scanning stops once the current line number passes this count, even when comment
	 * lines keep coming.
	 */
	public static int MAX_HDR_END_LINES      = 300; ///< Maximum number of lines from the header beginning;
	/**
	 * Tighter limit that applies only until the first %% line is seen, so data without a PS header
	 * is given up early.
	 */
	public static int MAX_HDR_OFFSET_LINES    = 30; ///< Maximum number of lines from the header beginning if the begin marker was NOT found;
	
	private static final byte[] PS_CMNT = Utils.getBytes("%%");       ///< postscript comment mark.
	private static final byte[] PS_TITLE = Utils.getBytes("%%TITLE"); ///< an optional job title (document name).
	private static final byte[] PS_OWNER = Utils.getBytes("%%FOR");   ///< an optional job owner (a user or client machine name).
	private static final byte[] PS_END_CMNT = Utils.getBytes("%%ENDCOMMENTS"); ///< an optional "no-more comments allowed" marker.
	
	private boolean ownerParsed;
	private boolean titleParsed;
	private boolean psStarted;
	private boolean endOfPS;
	
	/**
	 * Init parser internal state for the new job.
	 * 
	 * @param filePath job's spooled file path.
	 * @param job the job parsed by this parser instance.
	 * @throws IOException
	 */
	@Override
	public void init(String filePath, LocalJob job) throws IOException
	{
		super.init(filePath, job);
		
		// Reset every flag so a reused parser instance carries nothing over from the previous job.
		ownerParsed = titleParsed = psStarted = endOfPS = false;
		
		// A value already present on the job takes precedence: marking it parsed keeps the header
		// from overwriting it and lets parsing finish sooner.
		if (!Utils.isNullOrEmpty(job.getOwnerLogin()))
		{
			if (Logger.isDebug()) { log.debug("owner login already set, excluding from parsing."); }
			ownerParsed = true;
		}
		
		if (!Utils.isNullOrEmpty(job.getName()))
		{
			if (Logger.isDebug()) { log.debug("job name already set, excluding from parsing."); }
			titleParsed = true;
		}	
	}
	
	/**
	 * Check if parsing is done.
	 * 
	 * @return true on parsing done, otherwise false.
	 */
	public boolean isPSParsed()
	{
		if ((endOfPS || endOfFile) ||                                                   ///< end of comments or end of file reached,
			((titleParsed && ownerParsed) ||                                            ///< everything is parsed,
			((MAX_HDR_END_LINES < line) || ((MAX_HDR_OFFSET_LINES < line) && !psStarted))))   ///< or we exceeded maximally allowed number of lines (if there was not found yet "begin PS job" sequence within max begin-line intervals).
		{
			return true;
		}
		
		return false;
	}
	
	/** log parsing results (debug only). */
	@Override public void logResults()
	{
		super.logResults();

		// Without any %% line the per-field messages would add nothing.
		if (!psStarted) { job.log.finer("no PS header detected"); return; } /**< don't bother logging too much */
 		
		if (!ownerParsed) log.finer("job owner login name not found");
		if (!titleParsed) log.finer("job name not found");
	}
	
    /** Parse all data from the parsed file. */
	@Override
	public void parseHeader() throws IOException
	{
		// parse header lines until done
		while (!isPSParsed()) parseHeaderLine();
	}
    
    /** Parse the results from the read data and copy them to LocalJob instance. */
	public void parseHeaderLine() throws IOException
	{
		// The line is advanced before anything else, so every early return below still lets the
		// parseHeader loop make progress.
		moveToNextLine();
		
		if (!readNextToken(true)) return;
		
		if (!startsWith(PS_CMNT)) 
		{
			if (Logger.isVerbose()) { log.verbose("PS parser skipping a non-comment sequence on line " + line); }
			return; // not a PS comment
		}
		
		// Any %% line, known or not, lifts the 30-line limit to 300.
		psStarted = true;
		
		if (isToken(PS_TITLE))
		{
			this.job.setName(readPSString());
			titleParsed = true;
			if (Logger.isDebug()) { log.debug("PS comment TITLE '" + this.job.getName() + "' on line " + line + " parsed"); }
		}
		else if (isToken(PS_OWNER))
		{
			this.job.setOwnerLogin(readPSString());
			ownerParsed = true;
			if (Logger.isDebug()) { log.debug("PS comment FOR '" + this.job.getOwnerLogin() + "' on line " + line + " parsed"); }
		}		
		else if (isToken(PS_END_CMNT))
		{
			endOfPS = true;
			if (Logger.isDebug()) { log.debug("PS comment ENDCOMMENTS on line " + line + " reached, job header parsing done"); }
		}			
		else if (Logger.isVerbose()) { log.verbose("PS parser ignoring an unknown PS comment '" + this.tokenAsString() + "' on line " + line); }
	}
	
    /**
     * PS source can contain specific escape sequences which are represented by "\xxx" where xxx are octal codes.
     * 
     * We don't know the exact maximum number of digits for each octal sequence so we read it as long as it can represent a byte number.
     * 
     * @throws IOException on I/O error.
     * @return the string without the enclosing braces and decoded escape sequences if any present.
     */
	private String readPSString() throws IOException
	{
		// Decoding writes back into the same buffer; this works because the write index j never
		// gets ahead of the read index i.
		buffPos = 0;
		
		readUntil('\n');
		
		int i = 0;
		
		while (i < buffPos && (buff[i] & 0xFF) <= 0x20) i++; // skip white spaces;
		
		// A blank remainder gives an empty string, and the field still counts as parsed.
		if (buffPos <= i) return "";
		
		// Only a value wrapped in parentheses is escape-decoded. Other values are returned from
		// the first non-blank byte to the line end.
		boolean isPSStr = (('(' == buff[i]) && (')' == buff[buffPos - 1]));
		
		if (!isPSStr)
		{
			String charEncoding = Utils.getCharsetEncoding(buff, i, buffPos - i);
			return new String(buff, i, buffPos - i, charEncoding);
		}
		
		int j = 0;
		
		++i; // skip the opening brace
		
		while (i < buffPos)
		{
			boolean escSeq = ('\\' == buff[i]);
			
			if (escSeq)
			{
				// A backslash at the very end of the line is kept as is.
				if (buffPos <= ++i)
				{
					buff[j++] = '\\';
					break;
				}
				
				if (isOctalChr(buff[i]))
				{
					// Octal escape of up to three digits, e.g. \101 gives 65. A fourth digit is
					// taken only when the first is 0, and then the last three count, e.g. \0101
					// gives 65.
					int i1 = buff[i++] - '0';  // first digit
					
					if (!(buffPos > i && isOctalChr(buff[i])))  { buff[j++] = (byte)i1; continue; }
					int i2 = buff[i++] - '0';  // second digit

					if (!((buffPos > i) && (i1 <= 3) && isOctalChr(buff[i]))) { buff[j++] = (byte)((8 * i1) + i2); continue; }
					int i3 = buff[i++] - '0';  // third digit

					if (!((buffPos > i) && (i1 <= 0) && isOctalChr(buff[i]))) { buff[j++] = (byte)((64 * i1) + (8 * i2) + i3); continue; } // octal numbers up to 377
					int i4 = buff[i++] - '0';  // fourth digit

					buff[j++] = (byte)((64 * i2) + (8 * i3) + i4);

					continue;  // back to normal
				}
				else if ('u' == buff[i]) // hex single byte number in the \\u00XX form
				{
					// is the rest of data available?
					
					if (i < (buffPos - 4))
					{
						byte hex1 = buff[i + 1];
						byte hex2 = buff[i + 2];
						byte hex3 = buff[i + 3];
						byte hex4 = buff[i + 4];
						
						// we support only single-byte hex codes - this means hex digit pairs with zeros at the beginning.
						
						if (('0' == hex1 && '0' == hex2) && (isHexChr(hex3) && isHexChr(hex4)))
						{
							i = i + 5;
							
							buff[j++] = (byte)((hexChrToInt(hex3) * 16) + hexChrToInt(hex4));
							
							continue;  // back to normal
						}
					}
				}
			}
			
			// After an unrecognised escape this copies the escaped character without its
			// backslash, e.g. \( gives (.
			buff[j++] = buff[i++];                 // plain character
		}

		// The closing parenthesis was copied as a plain byte; stepping back removes it before
		// conversion.
		--j; // drop the closing brace
		
		// read string part
		String charEncoding = Utils.getCharsetEncoding(buff, 0, j);
		String val = new String(buff, 0, j, charEncoding);
		
		return val.trim();
	}
	

	private int hexChrToInt(int hexChr) 
	{
		// Any non-hex character maps to 0; the caller checks isHexChr first.
		return ('0' <= hexChr && '9' >= hexChr ? hexChr - '0' : ('a' <= hexChr && 'f' >= hexChr ? hexChr - 'a' + 10 : ('A' <= hexChr && 'F' >= hexChr ? hexChr - 'A' + 10 : 0)));
	}
		
	private boolean isHexChr(int chr)
	{
		return ('0' <= chr && '9' >= chr) || ('a' <= chr && 'f' >= chr) || ('A' <= chr && 'F' >= chr);
	}
	
	private boolean isOctalChr(byte chr)
	{
		// Accepts only the digits 0 to 7.
		return ('0' <= chr && '8' > chr);
	}
}
