/*
 * Receives a print job over a socket in a line-printer style exchange. receive reads one command
 * (a code byte plus a parameter line) and turns it into a Command through BaseCmdFactory. A
 * job-receive command picks the job's queue from its parameter, acknowledges it, then reads
 * subcommands through its own factory until both a control file and a data file have been
 * announced. Each file subcommand acknowledges its header, reads the content and then expects a
 * zero byte before acknowledging again. Data goes straight into LocalJob.receiveData, while the
 * control file is buffered and scanned for the job name and owner.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;

public class LprJobReceiver extends JobReceiver {
	public interface CmdFactory {
		public Command createCommand(int cmd, String params);
	}

	public static final int BASE_PRINT_ANY = 1;
	public static final int BASE_RECEIVE_JOB = 2;
	/** command used to print job in short queue format */
	public static final int BASE_QUEUE_STATE_SHORT = 3;
	/** command used to print job in long queue format */
	public static final int BASE_QUEUE_STATE_LONG = 4;
	/** command used to remove jobs */
	public static final int BASE_REMOVE_JOBS = 5;
	/** Receive job subcommand - abort job */
	public static final int SUB_ABORT_JOB = 1;
	/** Receive job subcommand - receive control file */
	public static final int SUB_RECEIVE_CONTROL = 2;
	/** Receive job subcommand - receive data file */
	public static final int SUB_RECEIVE_DATA = 3;

	public static final char CONTROL_BANNER_CLASS = 'C';

	public static final char CONTROL_BANNER_JOBNAME = 'J';
	public static final char CONTROL_BANNER_PRINT = 'L';
	public static final char CONTROL_HOSTNAME = 'H';
	public static final char CONTROL_INDENT = 'I';
	public static final char CONTROL_KERBERIZED = 'k';
	public static final char CONTROL_MAIL_PRINTED = 'M';
	public static final char CONTROL_PALLADIUM = 'z';
	public static final char CONTROL_PLOT_CIF = 'c';
	public static final char CONTROL_PLOT_FILE = 'g';
	public static final char CONTROL_PRINT_DITROFF = 'n';
	public static final char CONTROL_PRINT_DVI = 'd';
	public static final char CONTROL_PRINT_FORMATED = 'f';
	public static final char CONTROL_PRINT_FORTRAN = 'r';
	public static final char CONTROL_PRINT_LEACING_CONTROL = 'l';
	public static final char CONTROL_PRINT_POSTSCRIPT = 'o';
	public static final char CONTROL_PRINT_PR = 'p';
	public static final char CONTROL_PRINT_RASTER = 'v';
	public static final char CONTROL_PRINT_TROFF = 't';
	public static final char CONTROL_SOURCE_NAME = 'N';
	public static final char CONTROL_SYMBOLIC_LINK_DATA = 'S';
	public static final char CONTROL_TITLE = 'T';
	public static final char CONTROL_TROFF_B = '3';
	public static final char CONTROL_TROFF_I = '2';
	public static final char CONTROL_TROFF_R = '1';
	public static final char CONTROL_TROFF_S = '4';
	public static final char CONTROL_UNLINK_DATA = 'U';
	public static final char CONTROL_USER_IDENT = 'P';
	public static final char CONTROL_WIDTH = 'W';

	public LprJobReceiver() {
		setName("LPRJobReceiver");
	}

	/**
	 * The first byte is the command code and everything up to the next newline, with the newline
	 * dropped, becomes the parameter string. For example, the bytes 0x02 "hold\n" give code 2 and
	 * params "hold".
	 */
	private Command readCommand(InputStream in, CmdFactory commandFactory)
			throws IOException {
		int cmdCode;
		String cmdLine;

		cmdCode = in.read();
		ByteArrayOutputStream lineOut = new ByteArrayOutputStream();
		int b;
		while((b = in.read()) >= 0 && b != '\n') {
			lineOut.write(b);
		}
		// Params are null only when the stream ended before any parameter byte arrived. A line
		// that has bytes but no closing newline is still returned.
		cmdLine = (b < 0 && lineOut.size() == 0) ? null : lineOut.toString();

		log.finer("read cmd '" + cmdCode + "' with params '" + cmdLine + "'");

		// A negative code means the stream ended before a command byte, so there is nothing to
		// dispatch.
		if(cmdCode < 0) {
			throw new IOException("Cmd could not be parsed.");
		}

		return commandFactory.createCommand(cmdCode, cmdLine);
	}

	@Override
	public void receive(LocalJob localJob, Socket s) throws IOException {
		InputStream in = null;

		try {
			in = s.getInputStream();

			Command receiveBase = readCommand(in, new BaseCmdFactory());

			receiveBase.handle(localJob, s);
		} finally {
			// Closing a socket's input stream also closes the socket, so every reception ends the
			// connection here, even after an exception.
			Utils.close(in);
		}
	}

	/**
	 * Flushing sends the single zero character at once, because the peer waits for it before
	 * sending the next part.
	 */
	public void sendAck(Writer writer) throws IOException {
		// ACK
		writer.write(0x00);
		writer.flush();
	}

	public void sendErr(Writer writer) throws IOException {
		log.debug("Sending ERROR");

		writer.write(0x01);
		writer.flush();
	}

	public abstract class Command {
		/**
		 * The parameter line read after the command code. It may be null when the stream ended
		 * without one.
		 */
		public String params;

		public Command(String params) {
			this.params = params;
		}

		public abstract void handle(LocalJob localJob, Socket s)
				throws IOException;
	}

	public class SendQueueState extends Command {
		public SendQueueState(String args) {
			super(args);
		}

		@Override
		public void handle(LocalJob localJob, Socket s) throws IOException {
			PrintWriter writer = new PrintWriter(s.getOutputStream());

			// The reply is fixed text, whatever params are, and the socket is closed right after
			// it.
			writer.write("MyQ terminal LPR queue is always OK\n");
			writer.flush();

			writer.close();
			Utils.close(s);
		}
	}

	public class UnknownCmd extends Command {
		public UnknownCmd(String args) {
			super(args);
		}

		@Override
		public void handle(LocalJob localJob, Socket s) throws IOException {
			log.error("unknown command, nothing to handle.");
			// Only an error byte is sent. The connection is left for the caller to close.
			sendErr(new PrintWriter(s.getOutputStream()));
		}
	}

	public class BaseCmdFactory implements CmdFactory {
		@Override
		public Command createCommand(int cmdCode, String cmdLine) {
			// Only code 2 (receive job) and codes 3 and 4 (queue state) get handlers. Every other
			// code, including print-any and remove-jobs, becomes UnknownCmd.
			switch(cmdCode) {
			case BASE_RECEIVE_JOB:
				return new JobReceiveCommand(cmdLine);

			case BASE_QUEUE_STATE_LONG:
			case BASE_QUEUE_STATE_SHORT:
				return new SendQueueState(cmdLine);

			default:
				return new UnknownCmd(cmdLine);
			}
		}
	}

	public class JobReceiveCommand extends Command {
		/**
		 * The factory sets hasConfig and hasData on this command, so each reception needs its own
		 * factory instance.
		 */
		public JobReceiveCmdFactory factory = new JobReceiveCmdFactory();
		public boolean hasConfig = false;
		public boolean hasData = false;

		public JobReceiveCommand(String args) {
			super(args);
		}

		public abstract class FileCmd extends Command {
			public int length;
			public String encoding;
			public byte[] buffer;

			public FileCmd(String args) {
				super(args);
			}

			@Override
			public void handle(LocalJob localJob, Socket s) throws IOException {
				// Params are expected as "length filename", for example "1234 dfA001" gives length
				// 1234. A missing field or a non-numeric length throws before anything is
				// acknowledged.
				String[] args = Utils.split(params, " ");
				length = Integer.parseInt(args[0]);
				String filename = args[1];

				PrintWriter writer = new PrintWriter(s.getOutputStream());
				sendAck(writer);

				InputStream dataIn = s.getInputStream();
				handleStream(dataIn, localJob);

				dataIn = s.getInputStream();
				// The sender ends each file with one zero byte. Only then is the second
				// acknowledgement sent and the content processed.
				int result = dataIn.read();

				if(result == 0) {
					sendAck(writer);
					handleFile(localJob);
				} else {
					log.error("cmd did not end correctly, " + result);

					sendErr(writer);
				}
			}

			public abstract void handleFile(LocalJob localJob);

			public abstract void handleStream(InputStream in,
					LocalJob localJob) throws IOException;
		}

		/**
		 * Handles control file.
		 */
		public class ReceiveControlFileCmd extends FileCmd {
			public ReceiveControlFileCmd(String args) {
				super(args);
			}

			@Override
			public void handleFile(LocalJob localJob) {
				log.finer("parsing control file");

				String data = "";

				try {
					data = new String(buffer, encoding);
				} catch(UnsupportedEncodingException e) {}

				// On each line the first character selects the field and the rest is its value.
				// For example, "Jreport" sets the name to "report" and "Palice" sets the owner
				// login to "alice". Every other prefix is ignored.
				String[] lines = Utils.split(data, "\n");

				for(int i = 0; i < lines.length; i++) {
					String el = lines[i];
					log.debug("control '" + el + "'");

					char prefix = el.charAt(0);
					String value = el.substring(1);

					switch(prefix) {
					case CONTROL_BANNER_JOBNAME: {
						localJob.setName(value);

						break;
					}

					case CONTROL_USER_IDENT: {
						localJob.setOwnerLogin(value);

						break;
					}

					default: {
					}
					}
				}
			}

			@Override
			public void handleStream(InputStream in, LocalJob localJob)
					throws IOException {
				if(length < 0) {
					throw new IOException("Invalid control file length "
							+ length + ".");
				}

				ByteArrayOutputStream bufOut = new ByteArrayOutputStream();

				// Utils.copy may return fewer bytes than asked for, so the loop keeps reading
				// until exactly length bytes are buffered. A zero or negative count means the
				// stream ended early.
				int offset = 0;
				while(offset < length) {
					int copied = Utils.copy(in, bufOut, length - offset);
					if(0 >= copied) {
						throw new IOException("Control file ended after "
								+ offset + " of " + length + " bytes.");
					}
					offset += copied;
				}

				buffer = bufOut.toByteArray();

				// The charset is guessed from the raw bytes so that handleFile can decode them. If
				// it is not supported, handleFile falls back to an empty string.
				encoding = Utils.getCharsetEncoding(buffer);
			}
		}

		/**
		 * Handles datafile.
		 */
		public class ReceiveDataFileCmd extends FileCmd {
			public ReceiveDataFileCmd(String args) {
				super(args);
			}

			@Override
			public void handleFile(LocalJob localJob) {}

			@Override
			public void handleStream(InputStream in, LocalJob localJob)
					throws IOException {
				// store the data file in the job
				localJob.receiveData(in, length);
			}
		}

		@Override
		public void handle(LocalJob localJob, Socket s) throws IOException {
			// The queue name is matched without regard to case. "hold" maps to 3, "follow" to 2
			// (or 0 if local follow-me is off), "delegate" to 4 and "direct" to 1. Any other
			// value, or null, stays 0.
			String queueStr = this.params;

			// unknown
			int queue = 0;

			if("hold".equalsIgnoreCase(queueStr)) {
				queue = 3;

			} else if("follow".equalsIgnoreCase(queueStr)) {
				PropManager pm = PropManager.getInstance();
				boolean followMeEnabled = pm.isLocalFollowMeActive();

				if(followMeEnabled) {
					queue = 2;
				} else {
					queue = 0;

					log
							.info("follow queue not active, changing queue to unknown and discarding job.");
				}

			} else if("delegate".equalsIgnoreCase(queueStr)) {
				queue = 4;

			} else if("direct".equalsIgnoreCase(queueStr)) {
				queue = 1;

			}

			localJob.setQueue(queue);

			log.debug("receiving print job on queue "
					+ SiteJob.queueName(queue));

			sendAck(new PrintWriter(s.getOutputStream()));

			// The loop ends once both a control and a data subcommand have been created, in either
			// order. An abort subcommand ends it by throwing.
			while(!(hasConfig && hasData)) {
				// receive_file
				Command receiveFile =
						readCommand(s.getInputStream(), factory);
				receiveFile.handle(localJob, s);
			}
		}

		public class JobReceiveCmdFactory implements CmdFactory {
			@Override
			public Command createCommand(int cmdCode, String cmdLine) {
				switch(cmdCode) {
				case SUB_RECEIVE_DATA:
					// The flag is set when the command is created, before it is handled. The loop
					// condition therefore counts this subcommand on the same pass.
					hasData = true;

					return new ReceiveDataFileCmd(cmdLine);

				case SUB_RECEIVE_CONTROL:
					hasConfig = true;

					return new ReceiveControlFileCmd(cmdLine);

				case SUB_ABORT_JOB:
					return new AbortJobCmd(cmdLine);

				default:
					return new UnknownCmd(cmdLine);
				}
			}
		}

		public class AbortJobCmd extends Command {
			public AbortJobCmd(String args) {
				super(args);
			}

			@Override
			public void handle(LocalJob localJob, Socket s) throws IOException {
				// The exception leaves the receive loop and passes out of receive, whose finally
				// closes the connection.
				throw new IOException("Job reception aborted.");
			}
		}
	}
}
