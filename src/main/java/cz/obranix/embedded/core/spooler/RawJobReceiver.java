/*
 * Receives a raw print job by tagging it with the queue type fixed at construction, then passing
 * the client socket's input stream to the job with a size cap.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.InvalidParameterException;

/**
 * RAW job reception and its storage within MyQ 
 *
 */
public class RawJobReceiver extends JobReceiver 
{
	private final int queueType;
	
	public RawJobReceiver(int newQueueType) 
	{
		// An invalid queue type aborts construction, so a receiver only exists with a valid one.
		if (SiteJob.isQueueValid(newQueueType))
			this.queueType = newQueueType;
		else
			throw new InvalidParameterException("Supplied queue type invalid.");
	}

	/**
	 * Receives RAW job data from the given socket.
	 */
	@Override
	public void receive(LocalJob job, Socket clientSocket) throws IOException	
	{
		job.setQueue(queueType);

		InputStream is = null;
		try
		{
			is = clientSocket.getInputStream();
			job.receiveData(is, LocalJobManager.MAX_JOB_SIZE);
		}
		finally
		{
			// Runs whether or not reception throws.
			Utils.close(is);
		}
	}
}
