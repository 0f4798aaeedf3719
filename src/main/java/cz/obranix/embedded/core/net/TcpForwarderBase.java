package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * A TCP server that forwards every accepted connection to a destination
 * provided by the work item. <br/>
 * For each connection a socket to the destination is opened and two
 * Forwarder threads copy the data in both directions until either side
 * closes.
 */
public abstract class TcpForwarderBase extends TcpServer {

    public TcpForwarderBase(final String name) {
        super(name);
    }

    public TcpForwarderBase() {
        super();
    }

    /**
     * One item per accepted connection: init() opens the destination socket, payload() copies both
     * ways and returns only after both directions have ended, and cleanup() closes both sockets.
     */
    public abstract class ForwarderWorkItem extends TcpWorkItem {
        /**
         * The input socket which data will be processed.
         */
        public Socket src;
        /**
         * The destination socket which the outData will be written in.
         */
        public Socket dst;
        public String srcDstName;
        public String dstSrcName;

        /**
         * Main constructor, takes the socket for the new connection that needs
         * to be forwarded.
         *
         */
        public ForwarderWorkItem(final Socket soc) throws IOException {
            super(soc);
            src = soc;
        }

        @Override
        public synchronized void cancel() {
            // Closing both sockets makes the blocked reads in both Forwarder threads throw, so
            // payload()'s joins return.
            super.cancel();
            Utils.close(src);
            Utils.close(dst);
        }

        @Override
        public void cleanup() {
            super.cleanup();
            Utils.close(src);
            Utils.close(dst);
            // srcDstName is still null when init() returned before naming the connection.
            log.finer("TCP forwarder " + (srcDstName == null ? "<>" : srcDstName) + " closed");
        }

        /**
         * The sockets are swapped here, so this channel reads from dst and writes to src.
         */
        public Forwarder getDstSrcForwarder(final String name, final Socket src, final Socket dst) {
            return new Forwarder(name, dst, src);
        }

        public Forwarder getSrcDstForwarder(final String name, final Socket src, final Socket dst) {
            return new Forwarder(name, src, dst);
        }

        /**
         * Returns the destination address the connection is forwarded to.
         *
         * @return the destination address.
         */
        public abstract InetAddress getDstAddress();

        /**
         * Returns the destination port the connection is forwarded to.
         *
         * @return the destination port.
         */
        public abstract int getDstPort();

        @Override
        public void init() throws Exception {
            super.init();
            InetAddress targetAddr;
            int targetPort;

            // Address and port are read under the server's monitor, so a change made under the
            // same lock is never seen half-applied.
            synchronized (TcpForwarderBase.this) {
                targetAddr = getDstAddress();
                targetPort = getDstPort();
            }

            if (!Device.getInstance().getThisHostAddress().equals(targetAddr) && !NetUtils.isValidHostAddr(targetAddr, false)) {
                log.error("TCP forwarder destination address invalid, connection refused");
                return;
            }
            srcDstName = src.getInetAddress().getHostAddress() + "->" + targetAddr.getHostAddress();
            dstSrcName = targetAddr.getHostAddress() + "->" + src.getInetAddress().getHostAddress();

            log.finer("opening a TCP forwarder " + srcDstName);

            dst = new Socket(targetAddr, targetPort);
            // 0 means no read timeout: an idle connection stays open until one side closes or the
            // item is cancelled.
            dst.setSoTimeout(0);
            src.setSoTimeout(0);
        }

        @Override
        public void payload() throws Exception {
            if (dst == null) {
                return;
            }
            // Both channels must be started before either join, because each direction blocks
            // until its own end of file.
            final Forwarder forward1 = getSrcDstForwarder(srcDstName, src, dst);
            final Forwarder forward2 = getDstSrcForwarder(dstSrcName, src, dst);
            forward1.start();
            forward2.start();
            forward1.join();
            forward2.join();
        }

    }

    /**
     * This class creates a channel for copying data between socket streams.
     *
     */
    public class Forwarder extends Thread {
        /**
         * The input socket providing the input data.
         */
        public Socket inSocket;
        /**
         * The output socket where the OutputStream of the data should be provided.
         */
        public Socket outSocket;
        /**
         * A name of the channel, used for the thread name and logging.
         */
        public String name;

        /**
         * Copies from in to out; a second instance with the sockets swapped handles the reverse
         * direction.
         */
        public Forwarder(final String chName, final Socket in, final Socket out) {
            name = chName;
            inSocket = in;
            outSocket = out;
        }

        private void logResults(final long startNano, final long trxBytes) {
            log.finer("TCP forwarder channel " + name + " thread terminating" + ", transmitted "
                    + Utils.formatByteCount(trxBytes, true) + " in "
                    + Utils.format((System.currentTimeMillis() - startNano) / 1000.0, 1)
                    + " seconds");
        }

        /**
         * Returns an InputStream for reading data to be forwarded. This method is
         * called once from within the worker thread at the start.
         *
         * @return InputStream, currently returning the inSocket.
         * @throws IOException in case of an input error.
         */
        public InputStream getInputStream() throws IOException {
            return inSocket.getInputStream();
        }

        /**
         * Returns an OutputStream for forwarding data into. This method is called
         * once from within the worker thread at the start.
         *
         * @return OutputStream, currently returning the outSocket.
         * @throws IOException in case of an input error.
         */
        public OutputStream getOutputStream() throws IOException {
            return outSocket.getOutputStream();
        }

        @Override
        public void run() {
            final long start = System.currentTimeMillis();
            long trxBytes = 0;

            try {
                // The empty block only waits until the holder of Terminal.appLock releases it, so
                // no forwarding starts before then.
                synchronized (Terminal.appLock) {
                }
                log.finer("TCP forwarder channel " + name + " thread started");

                final InputStream inStream = getInputStream();
                final OutputStream outStream = getOutputStream();

                final byte[] chunk = new byte[Utils.COPY_CHUNK_SIZE];
                int count;
                // read() returns -1 only at end of stream. Each chunk is flushed at once so small
                // interactive writes are not held back.
                while ((count = inStream.read(chunk)) >= 0) {
                    trxBytes += count;
                    outStream.write(chunk, 0, count);
                    outStream.flush();
                }
                // fully copied the data, shutdown the output socket stream (not for SSL sockets)
                if (!(outSocket instanceof SSLSocket) && !outSocket.isClosed()) {
                    // Half-closes out, so the peer sees end of stream while the other direction
                    // keeps working. SSLSocket does not support shutdownOutput(), hence the check
                    // above.
                    outSocket.shutdownOutput();
                }
            } catch (final Exception e) {
                log.error("Exception in the TCP forwarder channel " + name, e);
                // Closing out also breaks the opposite channel, which reads from this socket, so
                // both threads end.
                Utils.close(outSocket);
            } finally {
                logResults(start, trxBytes);
            }
        }

        /**
         * Simply start our channel forwarding looping thread.
         *
         */
        @Override
        public void start() {
            setName("TcpForwarder." + name);
            // Daemon threads, so open connections never keep the JVM alive.
            setDaemon(true);
            super.start();
        }
    }

}
