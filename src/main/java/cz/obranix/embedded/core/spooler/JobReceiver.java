/*
 * Accepts TCP connections and creates one Receiver per client socket. For each one it reads the
 * job data into a new LocalJob through the subclass's receive method, then parses it. A job that
 * passes validation is handed to LocalJobManager; otherwise its stored data is deleted.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.net.TcpServer;

import java.io.IOException;
import java.net.Socket;

public abstract class JobReceiver extends TcpServer {
	
	public class Receiver extends TcpWorkItem {

		public Receiver(Socket socket) throws IOException {
			super(socket);
		}
		
		public void payload() throws InterruptedException {
			LocalJob titusJob = new LocalJob();
			
			try {				
				titusJob.setOwnerHost(socket.getInetAddress().getHostAddress());
				log.finer("reception started");
				receive(titusJob, socket);

				// The primary parser is chosen per job and reads the stored data file. normalize
				// runs after each parse, before validity is checked.
				Spooler.getInstance().getPrimaryParser(titusJob).parse(titusJob.getDataPath(), titusJob);
				titusJob.normalize();

				// Only when this first validity check fails is the fallback parser run on the same
				// data.
				if (!titusJob.isValid(false, true)) {
					titusJob.log.debug("primary parser did not detect all the required job fields, " +
							"invoking a fallback parser");

					Spooler.getInstance().getFallbackParser(titusJob).parse(titusJob.getDataPath(), titusJob);
					titusJob.normalize();
				}

				// A job that fails the second check is deleted from storage and never reaches
				// LocalJobManager.
				if (!titusJob.isValid(true, true)) {					
					titusJob.wipeFromStorage();					
					return;
				}

				LocalJobManager.getInstance().jobReceivedCallback(titusJob);				 
			} catch (IOException e) {				
				// On a reception or parsing error the partial job is deleted. A failure while
				// deleting is ignored so the worker still ends normally.
				log.error("error during job reception or parsing, deleting", e);
				try {
					titusJob.wipeFromStorage();
				} catch (IOException ioEx) {
				}
			}
		}
	}

	public TcpWorkItem getTcpWorkItem(Socket clientSocket) throws IOException {
		return new Receiver(clientSocket);
	}
	
	public abstract void receive(LocalJob titusJob, Socket clientSocket) throws IOException;

}
