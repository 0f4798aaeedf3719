package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;

import java.io.IOException;
import java.util.Arrays;

/**
 * PJL job parser.
 * 
 * The PJLParser finds and extracts info from PJL header lines, i.e. from lines starting with @PJL sequence. 
 * 
 * <pre>
 *   ESC%-12345X@PJL JOB NAME="some job name"
 *   ESC%-12345X@PJL SET USERNAME="login"
 *   ESC%-12345X@PJL SET JOBNAME="some job name"
 *   ESC%-12345X@PJL SET DUPLEX=ON
 *   ESC%-12345X@PJL SET COPIES=1
 *   ESC%-12345X@PJL COMMENT WARNING: No page count information provided
 *   ESC%-12345X@PJL COMMENT PRODUCT=TrueColor Client (Windows;5.1) Build(544882)
 * </pre>
 * 
 * The parser will find the following:
 * 
 * <pre>
 * USERNAME="some.domain\some.user"   - job owner login name.
 * JOBNAME="some job name"            - job user friendly name.
 * COPIES=3                           - number of copies.
 * DUPLEX=on (yes, true)              - a value of 'duplex applied' flag.
 * 
 * Comments will be ignored.
 * </pre>
 * 
 * PJL header section can also contain some other pjl commands which making no sense in the header like:
 * 
 * <pre>
 *   @PJL ACCOUNT=SHARED PASSWORD=0
 *   @PJL SET MANUALFEED=OFF
 *   @PJL ECHO ___A4 dj640
 *   @PJL DEFAULT QTY=1
 *   @PJL DEFAULT ORIENTATION=PORTRAIT
 *   @PJL COMMENT WARNING: Unknown option QTY
 *   @PJL COMMENT
 *   @PJL EOJ
 * </pre>
 * 
 * Those commands will be ignored.
 */
public class PjlParser extends TextParser 
{
	/**
	 * Parsing stops once the current line number exceeds this count.
	 */
	public static int MAX_HDR_LINES = 300; ///< maximum number of lines from the header beginning;
		
	/**
	 * These ids index pjlParsed and must stay consecutive from 0, since ID_PJL_END gives the array
	 * size.
	 */
	public static final int ID_USERNAME               = 0; ///< user name property id; 
	public static final int ID_JOBNAME                = ID_USERNAME + 1; ///< job name property id;
	public static final int ID_COPIES                 = ID_JOBNAME + 1;  ///< copies number property id;
	public static final int ID_DUPLEX = ID_COPIES + 1; ///< duplex property id;
	public static final int ID_DOMAIN = ID_DUPLEX + 1; ///< domain name to be added to the end of user names;
	
	/**
	 * Sizes pjlParsed when a parser is created and bounds the completeness loop in isPjlParsed.
	 */
	public static int ID_PJL_END = ID_DOMAIN + 1;     ///< just for the loop to check all parsed;

	/**
	 * Universal Exit Language sequence that follows the ESC byte at the start of a PJL job.
	 */
	public static final byte[] TK_CMD_UEL = Utils.getBytes("%-12345X");
	public static final byte[] TK_HDR_PJL =  Utils.getBytes("@PJL");
	
	public static final byte[] TK_CMD_ENTER = Utils.getBytes("ENTER"); ///< ENTER LANGUAGE indicates the end of the PJL header.
	public static final byte[] TK_CMD_JOB = Utils.getBytes("JOB");
	public static final byte[] TK_CMD_SET = Utils.getBytes("SET");
	public static final byte[] TK_COMMENT = Utils.getBytes("COMMENT");
	
	public static final byte[] TK_JOB_NAME = Utils.getBytes("NAME");   ///< name of the job delimited by quotation marks
	public static final byte[] TK_SET_USERNAME = Utils.getBytes("USERNAME"); ///< user name for the received job;
	public static final byte[] TK_SET_JOBNAME = Utils.getBytes("JOBNAME");   ///< new name of the job;
	public static final byte[] TK_SET_COPIES = Utils.getBytes("COPIES");   ///< number of copies to print;
	public static final byte[] TK_SET_DUPLEX = Utils.getBytes("DUPLEX");   ///< duplex the job when printing?
	
	public final boolean[] pjlParsed = new boolean[ID_PJL_END];
	
	public boolean endOfPjl;
	
	public int cmdStartIndex;
	
	public String userDomain;

	
	/** Find an escape sequence. */
	@Override
	public boolean enter() throws IOException
	{
		// Only the first lines are searched for ESC (byte 27); the whole job is rejected
		// otherwise.
		if (!findEsc(30 /** maxLines */)) { log.finer("no PJL header detected"); return false; } 
		
		// anything before an escape sequence is skipped but logged to log (if debug is enabled).
		if (1 < buffPos && Logger.isDebug()) { log.debug("starting with a non-PJL sequence '" + this.tokenAsString() + "'"); }
		
		if (!this.readToken(TK_CMD_UEL)) { log.finer("no PJL header detected"); return false; } // escape sequence mark not found.
		
		return true;
	}
	
	/**
	 * Find an ESC char in the file being parsed.
	 * 
	 * @param maxLines maximum number of the first lines search.
	 * @return true if found, otherwise false.
	 * @throws IOException on I/O error.
	 */
	public boolean findEsc(int maxLines) throws IOException
	{
		// The counter is checked after each line move, so maxLines 30 lets 31 lines be searched.
		while (!this.readUntil((byte)27))
		{
			if (endOfFile) return false; // EOF reached

			this.moveToNextLine();

			// limit
			if (maxLines-- <= 0) return false;
		}
		
		return true;
	}
	
	/** Init this parser for a new job. */
	@Override
	public void init(String filePath, LocalJob job) throws IOException
	{
		super.init(filePath, job);

		// Reset so a reused instance does not keep the previous job's flags or domain.
		endOfPjl = false;
		userDomain = "";
		Arrays.fill(pjlParsed, false);
		
		// Values already set on the job take precedence and are not replaced by SET commands.
		if (!Utils.isNullOrEmpty(job.getOwnerLogin()))
		{
			if (Logger.isDebug()) log.debug("owner login already set, excluding from parsing.");
			pjlParsed[ID_USERNAME] = true;
		}
		
		if (!Utils.isNullOrEmpty(job.getName()))
		{
			if (Logger.isDebug()) log.debug("job name already set, excluding from parsing.");
			pjlParsed[ID_JOBNAME] = true;
		}
	}
	
	/**
	 * Check if parsing is done.
	 * 
	 * @return true on parsing done, otherwise false.
	 */
	public boolean isPjlParsed()
	{
		// Stops on ENTER, EOF or the line limit; otherwise continues until every pjlParsed flag is
		// set.
		if ((endOfPjl) ||                                                   ///< ENTER LANGUAGE reached,
			(endOfFile) ||                                                  ///< EOF reached,
			(MAX_HDR_LINES < line))                                         ///< maximum of lines to be parsed exceeded,                                                                           
		{
			return true;
		}

		for (int i = 0; i < ID_PJL_END; ++i)
		{
			if (!pjlParsed[i]) 
			{
				/* one of required fields not parsed yet, so we continue to the next line... */
				return false; 
			}
		}
		
		return true;
	}
	
	/** Log parsing results. */
	@Override public void logResults()
	{
		super.logResults();

		if (!pjlParsed[ID_USERNAME]) log.finer("job owner login name not found");
		if (!pjlParsed[ID_JOBNAME]) log.finer("job name not found");
	}
	
    /** Parse the number of copies to the LocalJob instance. */
	public boolean parseCopies() throws IOException
	{
		// Only the first COPIES is applied; later ones fall through to the ignore message.
		if (pjlParsed[ID_COPIES] || !isToken(TK_SET_COPIES)) return false;
		
		readNextToken();
		int copies = tokenAsInt(1);
		
		job.setCopies(copies);
		
		if (Logger.isDebug()) { log.debug("PJL token COPIES '" + this.tokenAsString() + "' on line " + this.line + " parsed"); }

		pjlParsed[ID_COPIES] = true;		
		
		return true;
	}

    /** Parse the duplex info to the LocalJob instance. */
	public boolean parseDuplex() throws IOException
	{
		if (pjlParsed[ID_DUPLEX] || !isToken(TK_SET_DUPLEX)) return false;
		
		readNextToken();
		boolean duplex = this.tokenAsBool();

		job.setDuplex(duplex); 
				
		if (Logger.isDebug()) { log.debug("PJL token DUPLEX '" + this.tokenAsString() + "' on line " + line + " parsed"); }

		pjlParsed[ID_DUPLEX] = true;		
		
		return true;
	}
	
	/** Parse the ENTER LANGUAGE command, which ends the PJL header. */
	public boolean parseEnterCmd() throws IOException
	{
		// Consumes the LANGUAGE keyword and the language name after ENTER.
		readNextToken(); // skip the LANGUAGE keyword
		readNextToken(); // read lang name
		
		if (Logger.isDebug()) log.debug("PJL command ENTER LANGUAGE '" + tokenAsString() + "' on line " + line + " reached, job header parsing done");
		
		job.setPjlBottomInjectionIndex(cmdStartIndex);
		
		endOfPjl = true;
		
		return true;
	}
	
    /** Parse all data from the parsed file. */
	@Override
	public void parseHeader() throws IOException
	{
		// parse header lines until done
		while (!isPjlParsed()) parseHeaderLine();
	}
    
    /** Parse the results from the read data and copy them to LocalJob instance. */
	public boolean parseHeaderLine() throws IOException
	{
		// we exceeded the maximal number of the lines in a pjl header section
		if (MAX_HDR_LINES < line) 
		{ 
			log.finer("PJL parser reached the maximum number of lines to be parsed in the job header"); 
			return false; 
		}

		// read the next valid PJL command		
		// start scanning since the beginning of each line
		if (readNextToken() && isToken(TK_HDR_PJL))     // read @PJL and check for it                                                                 
		{			
			boolean parsed = false;
			// Steps back over the 4-byte @PJL token and one more byte to reach the '@'; e.g.
			// currentIndex 10 gives 5.
			cmdStartIndex = (currentIndex - TK_HDR_PJL.length) - 1; // beginning punctuation char '@' is expected 

			readNextToken(); // command read
			
			/*************************************
			 * Calls according to command type: 
			 *************************************/
			parsed = isToken(PjlParser.TK_CMD_SET) ? parseSetCmd() : (isToken(PjlParser.TK_COMMENT) ? parseComment() : 
					(isToken(TK_CMD_JOB  /* See TK_JOB_NAME */) ? parseJobCmd() : (isToken(PjlParser.TK_CMD_ENTER) ? parseEnterCmd() : parseUnknownToken())));
			
			// Each command consumes the rest of its line, so only one command per line is read.
			moveToNextLine();	
			
			return parsed;
		}
		
		if (Logger.isVerbose())	Logger.verbose("PJL parser ignoring invalid command on line " + line + ".");
		
		moveToNextLine();	
		
		return false;
	}

	public boolean parseJobCmd() throws IOException
	{
		boolean parsed = false;
		
		readNextToken();
		
		if (isToken(TK_JOB_NAME))
		{
			readString();              // read a job name
			job.setName(tokenAsString());
			if (Logger.isDebug()) { log.debug("PJL command JOB NAME '" + job.getName() + "' on line " + line + " parsed"); }

			// Unlike SET JOBNAME, JOB NAME does not check the parsed flag and sets the name each
			// time.
			pjlParsed[ID_JOBNAME] = (parsed = true); 		
		}
		else parsed = parseUnknownToken();
		
		return parsed;
	}
	
	public boolean parseJobName() throws IOException
	{
		if (!isToken(TK_SET_JOBNAME)) return false;
		
		// The quoted value is read before the parsed check, so it is consumed even when ignored.
		readString();
		
		if (pjlParsed[ID_JOBNAME]) return false; 
		
		String tokenString = tokenAsString();
		
		job.setName(tokenString);
		
		if (Logger.isDebug()) { log.debug("PJL token JOBNAME '" + tokenAsString() + "' on line " + line + " parsed"); }

		pjlParsed[ID_JOBNAME] = true;
		
		return true;
	}
	
	public boolean parseSetCmd() throws IOException
	{
		readNextToken(); // read the SET variable

		// Each helper returns false unless the variable matches and is not yet parsed, so the
		// first match handles the line.
		if (parseJobName())  return true;                                                           ///< check for a job name;
		if (parseUserName()) return true;                                                           ///< or a user name;
		if (parseCopies())   return true;                                                           ///< or a number of copies;
		if (parseDuplex())   return true;                                                           ///< or a duplex marker;
		
		if (Logger.isVerbose()) { log.verbose("PJL parser ignoring an already processed or unknown 'SET " + tokenAsString() + "' command on line " + line); }
		
		return false;
	}
	
    /** Parse a comment. */
	public boolean parseComment() throws IOException
	{
		return false;
	}
	
	public boolean parseUnknownToken() throws IOException
	{
		if (Logger.isVerbose()) { log.verbose("PJL parser ignoring an unknown token '" + tokenAsString() + "' on line " + line); }

		return false;
	}
	
    /** Parse the user name to the LocalJob instance. */
	public boolean parseUserName() throws IOException
	{
		if (pjlParsed[ID_USERNAME] || !isToken(TK_SET_USERNAME)) return false;
		
		readString();   // read user domain/name
		
		// the user domain suffix is appended to the end of the user name
		String userName = tokenAsString() + userDomain;
		job.setOwnerLogin(userName);
		
		if (Logger.isDebug()) { log.debug("PJL token USERNAME '" + userName + "' on line " + line + " parsed"); }

		pjlParsed[ID_USERNAME] = true;		
		
		return true;

	}
}
