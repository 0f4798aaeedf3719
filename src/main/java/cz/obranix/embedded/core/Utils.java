/*
 * Collects the static helpers used across the terminal code: a persisted 64-bit UID sequence,
 * random numbers, string splitting and highlighting, little-endian byte packing, stream and file
 * copying through Storage, JSON persistence optionally encrypted with CiphV2, version-number
 * packing, condition waiting and tree walking. One private lock, utilsLock, guards the shared
 * mutable state: the SecureRandom instance, the UID counters with their padding buffer, and the
 * rolling int counter. getUid loads its starting point lazily from the lastuid file or its backup
 * on the first call. After that it tries to write the value back once UID_SAVE_INTERVAL new values
 * have been issued, so a restart normally starts above every UID already handed out. Most overload
 * families of split, escape, copy, combine and close fill in defaults and delegate to one
 * full-parameter version, which is the place to change behaviour.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.cipher.CiphRecord;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.HddStorageSecure;
import cz.obranix.embedded.core.device.Storage;
import cz.obranix.embedded.core.gui.GuiManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Miscellaneous static functions.
 */
public abstract class Utils {

    /** Size of saved UID sequence reserve. */
    private static final int UID_SAVE_INTERVAL = 100;

    /**
     * Equals getVersionInt("10.2"), which packs one byte per component: 10 << 24 plus 2 << 16
     * gives 0x0A020000. hashPin compares the server version integer against this value to choose
     * between the two PIN hash formats.
     */
    public static final int VERSION_10_2 = 0xA020000; // = Utils.getVersionInt( "10.2" );

    /** Characters to be escaped from URIs. */
    private static final String URI_RESTRICTED = "!#$&'()*+,/:;=?@[] \"%-.<>\\^_`{|}~";

    /** File length maximum. */
    public static long STORAGE_FILE_LEN_MAX = 4000000000l;

    /** General copy() method chunk size. */
    public static int COPY_CHUNK_SIZE = 16384;

    /** Map of base 16 characters. */
    private static final char HEX_CHARS[] = new char[] { '0', '1', '2', '3',
                                                         '4', '5', '6', '7',
                                                         '8', '9', 'A', 'B',
                                                         'C', 'D', 'E', 'F' };

    /** File holding the last saved UID value. */
    private static final String LAST_UID_FN = "lastuid";

    /** Backup of the file holding the last saved UID value. */
    private static final String LAST_UID_BAK_FN = "lastuid.bak";

    /** Placeholder salt used when hashing PINs. */
    private static final String PIN_HASH_SALT = "$5$saltplaceholder";

    /** Secure singleton random number generator to use for RNG calls from all parts of code. */
    private static SecureRandom random;

    /** Formatter for ISO 8601 date-time. */
    private static final SafeDateFormat iso8601DateFormat   = new SafeDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );

    /** Formatter for ISO 8601 date-time with milliseconds and time zone. */
    private static final SafeDateFormat iso8601MsZDateFormat = new SafeDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ" );

    /** Synchronization lock for Utils methods. */
    private static final Object utilsLock = new Object();

    /** Last used 64-bit UID value. */
    private static long lastUid = 0;

    /** Last UID that has been saved. */
    private static long lastSavedUid = 0;

    /** Increment Integer value. */
    private static int uintCounter = 0;

    /** Condition that is never fulfilled. */
    public static final Condition falseCondition = new Condition()
    {
        // The test always answers false, so spinWait(falseCondition, t) waits out the whole
        // timeout and returns false. In effect it is a sleep that ends early only by throwing
        // InterruptedException when the application stops running.
        @Override
        public boolean test()
        {
            return false;
        }
    };

    /**
     * Runs once when the class loads and prefers the SHA1PRNG algorithm; if the JVM has no
     * provider for it, the default SecureRandom is used instead. Every random helper below reads
     * this single instance while holding utilsLock.
     */
    static
    {
        try
        {
            random = SecureRandom.getInstance( "SHA1PRNG" );
        }
        catch ( NoSuchAlgorithmException e )
        {
            random = new SecureRandom();
        }
    }

    /**
     * HashSet implementation that is case-insensitive. Non-string objects
     * are not converted to lower case.
     */
    public static class CaseInsensitiveHashSet extends HashSet
    {
        /**
         * String elements are stored lower-cased with English rules, so that locale-specific case
         * mappings cannot change the stored form. For example, add("Foo") followed by
         * contains("FOO") answers true, but iterating the set yields "foo", not the original
         * spelling. Non-string elements are stored and compared unchanged.
         */
        @Override
        public boolean add( Object o )
        {
            if ( o instanceof String )
            {
                return super.add( ((String) o).toLowerCase( Locale.ENGLISH ));
            }

            return super.add( o );
        }

        /**
         * Lowers the argument the same way add did; otherwise a mixed-case query would never find
         * the stored lower-case element.
         */
        @Override
        public boolean contains( Object o )
        {
            if ( o instanceof String )
            {
                return super.contains( ((String) o).toLowerCase( Locale.ENGLISH ));
            }

            return super.contains( o );
        }

        /**
         * Removal must lower the argument too, because only the lower-cased form exists in the
         * underlying set.
         */
        @Override
        public boolean remove( Object o )
        {
            if ( o instanceof String )
            {
                return super.remove( ((String) o).toLowerCase( Locale.ENGLISH ));
            }

            return super.remove( o );
        }
    }

    /**
     * HashMap implementation that is case-insensitive. Non-string keys
     * are not converted to lower case.
     */
    public static class CaseInsensitiveHashMap extends HashMap
    {
        /**
         * String keys are looked up in lower case, matching how put stores them, so get("Key") and
         * get("KEY") reach the same entry. keySet and entrySet come from HashMap unchanged, so
         * they show the lowered keys.
         */
        @Override
        public Object get( Object key )
        {
            if ( key instanceof String )
            {
                return super.get( ((String) key).toLowerCase( Locale.ENGLISH ));
            }

            return super.get( key );
        }

        /**
         * The key is lowered before storing. Putting "A" and then "a" therefore overwrites a
         * single entry, and the previous value is returned.
         */
        @Override
        public Object put( Object key, Object value )
        {
            if ( key instanceof String )
            {
                return super.put( ((String) key).toLowerCase( Locale.ENGLISH ), value );
            }

            return super.put( key, value );
        }

        @Override
        public Object remove( Object key )
        {
            if ( key instanceof String )
            {
                return super.remove( ((String) key).toLowerCase( Locale.ENGLISH ));
            }

            return super.remove( key );
        }

        /**
         * Lowers the key exactly like get; containsValue is not overridden and compares values as
         * stored.
         */
        @Override
        public boolean containsKey( Object key )
        {
            if ( key instanceof String )
            {
                return super.containsKey( ((String) key).toLowerCase( Locale.ENGLISH ));
            }

            return super.containsKey( key );
        }

        /**
         * Routes each entry of the source map through this class's put, so that every string key
         * coming from the other map is lowered too. If two source keys differ only in case, the
         * one iterated last wins.
         */
        @Override
        public void putAll( Map m )
        {
            for ( Iterator it = m.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) it.next();
                put( entry.getKey(), entry.getValue() );
            }
        }
    }

    /**
     * Depth-first iterator over a tree.
     */
    public static class TreeIterator implements Iterator
    {
        /**
         * The node most recently returned by next, or the start node before the first call; it
         * becomes null once the walk has run past the last node.
         */
        private Tree current;

        /**
         * True until the first next(). This lets the start node itself be returned first instead
         * of its successor.
         */
        public boolean first;

        public TreeIterator( Tree current )
        {
            this.current = current;
            first = true;
        }

        /**
         * Finds the pre-order successor: the first child when descending is allowed, otherwise the
         * next sibling, otherwise the parent's next sibling, found by climbing. For a root R with
         * children A (which has child A1) and B, the successor of A is A1, and the successor of A1
         * is B, reached by climbing to A. The walk is not limited to the start node's subtree:
         * after its last descendant it continues with following siblings of the start node and of
         * its ancestors.
         */
        private Tree getNext( Tree tree, boolean descend )
        {
            if ( descend )
            {
                Tree fstChild = tree.getFstChild();
                if ( fstChild != null )
                {
                    return fstChild;
                }
            }

            Tree next = tree.getNext();
            if ( next != null )
            {
                return next;
            }

            // Climbing passes descend=false so the parent's children are not visited a second
            // time; only its siblings or higher ancestors are considered.
            if ( tree.hasParent())
            {
                return getNext( tree.getParent(), false );
            }

            return null;
        }

        /**
         * Mirrors getNext step by step without moving, so hasNext answers true exactly when
         * getNext would return a node.
         */
        private boolean hasNext( Tree tree, boolean descend )
        {
            if ( descend && tree.getFstChild() != null )
            {
                return true;
            }

            if ( tree.getNext() != null )
            {
                return true;
            }

            if ( tree.hasParent())
            {
                return hasNext( tree.getParent(), false );
            }

            return false;
        }

        @Override
        public Object next()
        {
            // The first call returns the start node as given; later calls advance by pre-order
            // before returning.
            if ( first )
            {
                first = false;
            }
            else
            {
                current = getNext( current, true );
            }

            // A null here means the walk had no further node, or the iterator was built with a
            // null start node.
            if ( current == null )
            {
                throw new NoSuchElementException();
            }

            return current;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException( "remove" );
        }

        @Override
        public boolean hasNext()
        {
            // Before the first next(), the only question is whether a start node exists;
            // descendants are not examined yet.
            if ( first )
            {
                return current != null;
            }

            return hasNext( current, true );
        }
    }

    /**
     * Base class for worker threads.
     */
    public static abstract class MyqThread extends Thread
    {
        /**
         * Shared counter used only for default ".workerN" names; runAsync(task) increments it
         * after starting a thread, inside its synchronized block.
         */
        private static long myqThreadId = 0;

        /** Exception that aborted worker thread execution. */
        private Exception exception = null;

        public MyqThread()
        {
            super();
        }

        public MyqThread( String name )
        {
            super( name );
        }

        /**
         * Hook for subclasses, called on the worker thread after the exception has been logged and
         * stored in the exception field.
         */
        public void onException( Exception e )
        {
            // do nothing
        }

        /**
         * Hook called after payload() either returns or throws. It is not reached when run() exits
         * early because the application is not running.
         */
        public void onFinally()
        {
            // do nothing
        }

        /**
         * Returns null while the thread is still running and also when payload() completed
         * normally; only a thrown Exception is recorded, other Throwables are not caught.
         */
        public Exception getException()
        {
            return exception;
        }

        public abstract void payload() throws Exception;

        /**
         * Fixed order: wait for the application lock, check that the application is running, log
         * the start, run payload, and finally run the onFinally hook.
         */
        @Override
        public void run()
        {
            /*
             * Wait until the application lock is free.
             */
            synchronized ( Terminal.appLock )
            {
            }

            // A worker started while the application is not running leaves before the try block,
            // so neither payload nor onException nor onFinally is called.
            if ( !AppState.isRunning())
            {
                return;
            }

            if ( Logger.isDebug())
            {
                Logger.debug( getName() + " worker thread started." );
            }

            try
            {
                payload();
            }
            catch ( Exception e )
            {
                // The exception is logged before it is stored and handed to onException, so the
                // error is logged even when a subclass ignores the hook.
                Logger.error( "Exception in the worker thread.", e );
                exception = e;
                onException( e );
            }
            finally
            {
                // any post-processing to be run
                onFinally();

                if ( Logger.isDebug())
                {
                    Logger.debug( "The " + getName() + " worker thread is terminating." );
                }
            }
        }

        /**
         * Renames the thread so that it carries the name of the thread starting it. For example,
         * thread "main" starting a worker named "sync" produces "main.sync"; if getName() returns
         * null, ".worker" plus the shared counter is appended instead. The daemon flag means the
         * worker does not keep the JVM alive.
         */
        @Override
        public void start()
        {
            setName(
                Thread.currentThread().getName() +
                        (getName() == null ? ( ".worker" + myqThreadId ) : ( "." + getName() ) )
            );
            setDaemon( true );
            super.start();
        }
    }

    /** Interface for executing a payload function asynchronously. */
    public interface AsyncRunnable {
        public void payload() throws Exception;
    }

    /**
     * Run payload in a MyqThread.
     */
    public static synchronized MyqThread runAsync( AsyncRunnable task ) {
        // Synchronized on the Utils class, so concurrent calls start and count their threads one
        // at a time. The anonymous MyqThread simply forwards payload to the task, which inherits
        // MyqThread's logging, exception capture and application-state checks.
        Thread t = new MyqThread () {
            @Override
            public void payload() throws Exception {
                task.payload();
            }
        };

        t.start();
        // The counter moves only after start() has read it for naming, so each unnamed worker
        // started here sees a different number.
        MyqThread.myqThreadId++;

        return (MyqThread) t;
    }

    /**
     * Run payload in a MyqThread with a given name.
     */
    public static synchronized MyqThread runAsync( AsyncRunnable task, String name ) {
        // The given name becomes the thread name before start() prefixes the creator's name; the
        // shared counter is neither read for naming nor incremented here.
        Thread t = new MyqThread ( name ) {
            @Override
            public void payload() throws Exception {
                task.payload();
            }
        };

        t.start();

        return (MyqThread) t;
    }

    /**
     * Writes the whole srcBuff into dstBuff starting at dstBuffStartIndex; System.arraycopy throws
     * IndexOutOfBoundsException if it does not fit. dstBuff is returned so calls can be chained.
     * The double, Object and byte overloads below work the same way.
     */
    public static int[] copy( int[] srcBuff, int[] dstBuff, int dstBuffStartIndex )
    {
        System.arraycopy( srcBuff, 0, dstBuff, dstBuffStartIndex, srcBuff.length );
        return dstBuff;
    }

    public static double[] copy( double[] srcBuff, double[] dstBuff, int dstBuffStartIndex )
    {
        System.arraycopy( srcBuff, 0, dstBuff, dstBuffStartIndex, srcBuff.length );
        return dstBuff;
    }

    public static Object[] copy( Object[] srcBuff, Object[] dstBuff, int dstBuffStartIndex )
    {
        System.arraycopy( srcBuff, 0, dstBuff, dstBuffStartIndex, srcBuff.length );
        return dstBuff;
    }

    public static byte[] copy( byte[] srcBuff, byte[] dstBuff, int dstBuffStartIndex )
    {
        System.arraycopy( srcBuff, 0, dstBuff, dstBuffStartIndex, srcBuff.length );
        return dstBuff;
    }

    /**
     * Return a copy of the array with the given length, zero padded or truncated.
     */
    public static byte[] copyOf( byte[] array, int length )
    {
        // Pads with zeros or truncates. For example, a 3-byte array with length 5 gives the 3
        // bytes followed by two zeros, and with length 2 gives its first two bytes.
        byte[] ret = new byte[ length ];
        System.arraycopy( array, 0, ret, 0, Math.min( array.length, length ));
        return ret;
    }

    /**
     * Return ISO8601 string representation of given time. Time is formatted as in local time zone.
     *
     * @param time
     */
    public static String formatIso8601DateTime( Date time )
    {
        // Null passes through as null, so callers can format optional dates without checking
        // first.
        if ( time == null )
        {
            return null;
        }

        // The pattern has no zone field, so the text shows local wall-clock time;
        // parseIso8601DateTime reads it back in the same local zone.
        return iso8601DateFormat.format( time );
    }

    public static String formatIso8601MsZDateTime( Date time )
    {
        if ( time == null )
        {
            return null;
        }

        // Adds milliseconds and a numeric zone offset, for example a trailing "+0100", so the text
        // identifies one instant independent of the reader's zone.
        return iso8601MsZDateFormat.format( time );
    }

    /**
     * Return ISO8601 string representation of given time. Time is formatted as in local time zone.
     *
     * @param time
     */
    public static String formatIso8601MsZDateTime( long time )
    {
        return formatIso8601MsZDateTime( new Date( time ) );
    }

    /**
     * Parse ISO8601 string representation of time and return as Date.
     *
     * @param time
     * @throws ParseException
     */
    public static Date parseIso8601DateTime( String time ) throws ParseException
    {
        // Accepts only the second-precision pattern without a zone; text produced by
        // formatIso8601MsZDateTime is not the format this pattern describes.
        return iso8601DateFormat.parse( time );
    }

    /**
     * Parse ISO8601 string representation of time and return as long value.
     *
     * @param iso8601 time
     * @return time as Date.getTime() long
     */
    public static long parseIso8601DateTimeToLong( String iso8601 )
    {
        try
        {
            return parseIso8601DateTime( iso8601 ).getTime();
        }
        catch ( ParseException e )
        {
            // Returns 0, the epoch, on a parse error, so callers cannot tell a bad string from a
            // genuine epoch time stamp.
            Logger.error( "Unable to parse date '" + iso8601 + "', returning time '0'.", e );
            return 0l;
        }
    }

    /**
     * Parse a time stamp in the given date format.
     */
    public static long timestampFromString( String time, String format ) throws ParseException
    {
        // A new SimpleDateFormat is built on every call. The English locale keeps month and day
        // names parseable regardless of the default locale, while the default time zone still
        // applies.
        return new SimpleDateFormat( format, Locale.ENGLISH ).parse( time ).getTime();
    }

    public static long timestampFromString( String time ) throws ParseException
    {
        return timestampFromString( time, "yyyy-MM-dd" );
    }

    public static int nextCounterValue()
    {
        // Counts 1, 2, … up to Integer.MAX_VALUE - 1 and then restarts at 1, so the value is never
        // 0, never negative and never MAX_VALUE. The first call returns 1.
        synchronized ( utilsLock )
        {
            if ( Integer.MAX_VALUE == ++uintCounter )
            {
                uintCounter= 1;
            }

            return uintCounter;
        }
    }

    /**
     * Load the last saved UID value from hdd.
     *
     * If no UID value is stored, the current time is used. If the value
     * can't be read, the backup copy is used.
     *
     * @return last saved UID, 0 on failure
     */
    private static long loadUid()
    {
        // Opened inside the try so that the finally block can close whichever stream is still open
        // on every path.
        InputStream in= null;

        try
        {
            // The clock time seeds a new sequence when no file exists, and is the reference for
            // the backwards-clock warning below.
            long now= System.currentTimeMillis();

            Storage storage= HddStorage.getInstance();

            /*
             * Look for UID value. If not found, check backup.
             */
            if ( !storage.exists( LAST_UID_FN ))
            {
                // saveUid renames the main file to the backup before writing a new one, so a crash
                // between those two steps leaves only the backup. It is promoted back here so the
                // read below finds it.
                if ( storage.exists( LAST_UID_BAK_FN ))
                {
                    storage.rename( LAST_UID_BAK_FN, LAST_UID_FN );
                }
                else
                {
                    // With neither file present the sequence starts from the current time in
                    // milliseconds; getUid still adds its reserve on top.
                    return now;
                }
            }

            try
            {
                in= storage.openRead( LAST_UID_FN );
                long ret= readLong( in );

                // A stored value ahead of the clock means the time went backwards; the stored
                // value is still used, keeping the sequence increasing.
                if ( now < ret )
                {
                    Logger.warning( "The system clock has moved backwards, UID sequence may not be unique among terminal reinstalls." );
                }

                return ret;
            }
            catch ( IOException e )
            {
                /*
                 * Check for UID backup existence. If not found, simply rethrow
                 * the original exception. If backup is found, log error and use
                 * that.
                 */
                if ( !storage.exists( LAST_UID_BAK_FN ))
                {
                    // Without a backup the original read error propagates to the outer catch,
                    // which reports the failure.
                    throw e;
                }

                Logger.severe( "Unable to read the last saved UID value, using backup.", e );
                storage.rename( LAST_UID_BAK_FN, LAST_UID_FN );

                // The stream that failed to read is closed before the promoted backup is reopened
                // into the same variable; the finally block then closes the new one.
                close( in );
                in= storage.openRead( LAST_UID_FN );
                return readLong( in );
            }
        }
        catch ( IOException e )
        {
            // Failure is reported through Terminal.fail. If that call returns, the method falls
            // through and returns 0, and getUid then starts the sequence at 2 * UID_SAVE_INTERVAL
            // + 1.
            Terminal.getInstance().fail( "Unable to access the last saved UID value.", e );
        }
        finally
        {
            close( in );
        }

        return 0l;
    }

    /**
     * Save given UID value to hdd.
     * @param uid
     * @param forced the value is saved because the save-interval is exceeded
     * @return true if successfully saved
     */
    private static boolean saveUid( long uid, boolean forced )
    {
        OutputStream out= null;

        try
        {
            // Uses the plain HDD storage, the same store loadUid reads from.
            Storage storage= HddStorage.getInstance();
            /*
             * If the specified file already exists, it is renamed as backup to
             * prevent total data loss in case of failure.
             */
            if ( storage.exists( LAST_UID_FN ))
            {
                // Keeps the previous value as a backup so that a failed write never leaves the
                // store without any UID file.
                storage.rename( LAST_UID_FN, LAST_UID_BAK_FN );
            }
            // Writes eight little-endian bytes through writeLong(OutputStream, long), matching
            // readLong(InputStream) in loadUid.
            out= storage.openWrite( LAST_UID_FN );
            writeLong( out, uid );

            Logger.debug( "The last used UID value " + uid + " saved." );

            return true;
        }
        catch ( IOException ex )
        {
            // Failures of routine saves are not logged because getUid retries on every following
            // call; only a forced save, which means the reserve is used up, logs an error.
            if ( forced )
            {
                Logger.error( "Saving the last used UID value " + uid + " failed.", ex );
            }
        }
        finally
        {
            // close flushes before closing, so the eight bytes reach the storage stream before the
            // method returns.
            Utils.close( out );
        }

        return false;
    }

    /**
     * Return the new value of UID.
     *
     * @return UID
     */
    public static long getUid()
    {
        synchronized ( utilsLock )
        {
            // The first call loads the last saved value and jumps 2 * UID_SAVE_INTERVAL ahead.
            // Saves are attempted once lastUid is UID_SAVE_INTERVAL past the last saved value and
            // become forced at twice that. So after a restart the new start stays above every UID
            // issued while saving kept working. For example, a saved 5000 makes the first UID
            // 5201.
            if ( 0 == lastUid )
            {
                lastUid= loadUid() + 2 * UID_SAVE_INTERVAL;
                Logger.finer( "UID initialized to " + lastUid + "." );
            }

            // Incremented before use, so the value just loaded plus the reserve is itself never
            // returned.
            lastUid++;

            /*
             * UID is to be saved periodically, with at least UID_SAVE_INTERVAL
             * counts reserve (interval of non-storing new UIDs).
             */
            if ( lastSavedUid + UID_SAVE_INTERVAL <= lastUid )
            {
                // Forced once the unsaved run reaches two intervals. With lastSavedUid 5201, a
                // failed save at 5301 is retried silently on later calls, and only the attempt at
                // 5401 counts as forced. The first call after loading is always forced, because
                // lastSavedUid starts at 0.
                boolean forced= lastSavedUid + 2 * UID_SAVE_INTERVAL <= lastUid;

                if ( saveUid( lastUid, forced ))
                {
                    // Only a successful save moves the mark; after a failure the condition above
                    // stays true, so the very next call tries again.
                    lastSavedUid = lastUid;
                }
                else if ( forced )
                {
                    // Past this point a restart would load a value less than two intervals below
                    // UIDs already issued, so values could repeat.
                    Logger.severe( "If the system is now restarted, duplicate UIDs will be generated." );
                }
            }

            return lastUid;
        }
    }

    /** 16 char string buffer for padding of UID in ASCII. */
    private static final StringBuffer uidStringBuffer =
        new StringBuffer( "0000000000000000" );

    /**
     * Return UID value as hex string in ASCII.
     *
     * @param pad determines whether to pad the resulting UID with leading
     *            zeros to 16 chars fixed length
     * @return UID value in ASCII
     */
    public static String getUidAsAscii( boolean pad )
    {
        // Also guards uidStringBuffer, which all callers share. getUid locks the same object
        // again, which works because Java monitors are reentrant.
        synchronized ( utilsLock )
        {
            String ret = Long.toHexString( getUid() );

            if ( !pad )
            {
                return ret;
            }

            // The buffer always starts with sixteen zeros, and setLength(16) drops the previous
            // call's digits. For example, ret "1a2b" makes "0000000000000000" + "1a2b", and
            // substring(4) keeps the last sixteen characters "0000000000001a2b". Digits come out
            // lower case from Long.toHexString.
            uidStringBuffer.setLength( 16 );
            uidStringBuffer.append( ret );

            return uidStringBuffer.substring( ret.length() );
        }
    }

    /**
     * Return UID value as hex string in ASCII, not padded.
     *
     * @return UID value in ASCII
     */
    public static String getUidAsAscii()
    {
        return getUidAsAscii( false );
    }

    /**
     * Close given output stream gracefully.
     */
    public static void close( OutputStream out )
    {
        // Null is ignored. Flush and close are tried separately, so a failing flush does not
        // prevent the close, and every exception from either call is swallowed.
        if ( out == null )
        {
            return;
        }

        try
        {
            out.flush();
        }
        catch ( Exception e )
        {
            // nothing to do here.
        }

        try
        {
            out.close();
        }
        catch ( Exception e )
        {
            // nothing to do here.
        }
    }

    /**
     * Close given input stream, ignoring errors.
     */
    public static void close( InputStream in )
    {
        // Same pattern as for output streams, but with nothing to flush. The Reader, Writer,
        // Socket and ServerSocket overloads below behave identically.
        if ( in == null )
        {
            return;
        }

        try
        {
            in.close();
        }
        catch ( Exception e )
        {
            // nothing to do here.
        }
    }

    public static void close( Reader reader )
    {
        if ( reader == null )
        {
            return;
        }

        try
        {
            reader.close();
        }
        catch ( Exception e )
        {
            // nothing to do here.
        }
    }

    public static void close( Writer writer )
    {
        if ( writer == null )
        {
            return;
        }

        try
        {
            writer.close();
        }
        catch ( Exception e )
        {
            // nothing to do here.
        }
    }

    public static void close( Socket socket )
    {
        if ( socket == null )
        {
            return;
        }

        try
        {
            socket.close();
        }
        catch ( Exception e )
        {
            // nothing to do here.
        }
    }

    public static void close( ServerSocket socket )
    {
        if ( socket == null )
        {
            return;
        }

        try
        {
            socket.close();
        }
        catch ( Exception e )
        {
            // nothing to do here.
        }
    }

    /**
     * Generate a 64-bit random number, positive or negative.
     */
    public static long randLong()
    {
        // All random calls lock utilsLock, so they are serialised with one another and with the
        // UID code.
        synchronized ( utilsLock )
        {
            return random.nextLong();
        }
    }

    /**
     * Generate a 32-bit random number, positive or negative.
     */
    public static int randInt()
    {
        synchronized ( utilsLock )
        {
            return random.nextInt();
        }
    }

    /**
     * Generate a 64-bit random number in range <min,max).
     */
    public static long randLong( long min, long max )
    {
        synchronized ( utilsLock )
        {
            // An empty or inverted range returns min instead of throwing, for example randLong(5,
            // 5) returns 5.
            if ( max <= min )
            {
                return min;
            }

            // floorMod keeps the offset in 0 … max - min - 1 even when nextLong is negative. For
            // example, -7 with a range of 5 gives 3, never -2.
            return Math.floorMod( random.nextLong(), max - min ) + min;
        }
    }

    /**
     * Generate a 32-bit random number in range <min,max).
     */
    public static int randInt( int min, int max )
    {
        synchronized ( utilsLock )
        {
            // The early return also guarantees the positive bound that Random.nextInt(int)
            // requires.
            if ( max <= min )
            {
                return min;
            }

            // The result lies in min … max - 1, so randInt(3, 7) yields 3, 4, 5 or 6.
            return random.nextInt( max - min ) + min;
        }
    }

    /** Interface for executing an onSleepStart() payload function. */
    public interface LongConsumer {
        /**
         * Receives the chosen sleep length in seconds, for example to log or display it before the
         * thread blocks.
         */
        public void accept(long v);
    }

    /**
     * Sleep for given number of seconds up to +50%.
     *
     * @param seconds
     */
    public static void randomSleep( final int seconds ) throws InterruptedException
    {
        randomSleep( seconds, null );
    }

    /**
     * Sleep for given number of seconds up to +50%.
     *
     * @param seconds
     * @param onSleepStart optional callback to execute when the sleep starts
     */
    public static void randomSleep( final int seconds, final LongConsumer onSleepStart )  throws InterruptedException
    {
        // The upper bound is seconds + seconds / 2 with integer division, and it is exclusive. 10
        // gives a sleep of 10 to 14 seconds; for 1 the bound is also 1, so the sleep is exactly
        // one second.
        randomSleep( seconds, seconds / 2 + seconds, onSleepStart );
    }

    /**
     * Sleep for given number of random seconds in <min,max).
     */
    public static void randomSleep( final int min, final int max ) throws InterruptedException
    {
        randomSleep( min, max, null );
    }

    /**
     * Sleep for given number of random seconds in <min,max).
     *
     * @param onSleepStart optional callback to execute when the sleep starts
     */
    public static void randomSleep( final int min, final int max, final LongConsumer onSleepStart )  throws InterruptedException
    {
        // The range is in whole seconds; an empty range sleeps exactly min seconds.
        final long seconds = randInt( min, max );

        if ( null != onSleepStart )
        {
            // The callback runs on the calling thread before sleeping, so a slow callback delays
            // the start of the sleep.
            onSleepStart.accept( seconds );
        }

        // Converted to milliseconds for Thread.sleep; an interrupt ends the sleep early with
        // InterruptedException.
        Thread.sleep( seconds * 1000 );
    }

    /**
     * Generate secure random bytes, of given size.
     *
     * @param size
     * @return bytes
     */
    public static byte[] randBytes( int size )
    {
        // The array is allocated and filled while holding the lock; size 0 returns an empty array.
        synchronized ( utilsLock )
        {
            byte[] ret= new byte[ size ];
            random.nextBytes( ret );

            return ret;
        }
    }

    /**
     * Split string by delimiter, dropping empty entries.
     *
     * @param string
     * @param delimiters
     * @return
     */
    static public String[] split( String string, final String delimiters )
    {
        // Limit 0 means unlimited, and empty pieces are dropped: "a,,b" split by "," gives "a" and
        // "b".
        return split( string, delimiters, 0, false );
    }

    static public String[] splitIgnoreCase( String string, final String delimiters )
    {
        return splitIgnoreCase( string, delimiters, 0, false );
    }

    /**
     * Split until maxArraySize is reached (0 or less means unlimited).
     *
     * If the string ends with a delimiter in keepEmptyEntries mode,
     * an empty last item is added.
     */
    static public String[] split(
        String string, final String delimiters, int maxArraySize,
        boolean keepEmptyEntries )
    {
        // A null or empty input yields an empty array, not an array holding one empty string.
        if ( isNullOrEmpty( string ))
        {
            return new String[0];
        }

        // Without a delimiter the whole input comes back as the only item.
        if ( isNullOrEmpty( delimiters ))
        {
            return new String[] { string };
        }

        // The length divided by the delimiter length bounds how many delimiters the text can
        // contain, which sizes the work array.
        int arrayItemCapacity= string.length() / delimiters.length();

        // With a positive limit, at most maxArraySize delimiters are split, so up to maxArraySize
        // + 1 items result and the last one keeps the rest unsplit. For example, "a,b,c,d" with
        // limit 2 gives "a", "b" and "c,d".
        if ( 0 < maxArraySize &&
             arrayItemCapacity >= maxArraySize )
        {
            arrayItemCapacity= maxArraySize;
        }

        int arrayItemIndex= 0;
        int delimCount= 0;
        // The extra slot holds the final remainder after the last delimiter, or the unsplit rest
        // when the limit is reached.
        String tmpArray[] = new String[ arrayItemCapacity+1 ];   // +1 because of end-of-string or overflow

        for ( int i= 0; i < string.length(); )
        {
            int nextIndexOf= string.indexOf( delimiters, i );
            // Running out of delimiters, or passing the limit, makes the piece extend to the end
            // of the text.
            if ( -1 == nextIndexOf ||
                 ++delimCount > arrayItemCapacity )
            {
                /*
                 * If end of string or array capacity is reached.
                 */
                nextIndexOf= string.length();
            }

            // Empty pieces, from adjacent delimiters or a leading one, are kept only in
            // keepEmptyEntries mode. "a,b,,c" gives four items with it and three without.
            if ( keepEmptyEntries || ( i != nextIndexOf ) )
            {
                tmpArray[ arrayItemIndex++ ]= string.substring( i, nextIndexOf );
            }

            // Skips over the delimiter itself; after the final piece i passes the end of the text
            // and the loop stops.
            i= nextIndexOf + delimiters.length();

            /*
             * String ending with the delimiter gets an empty last item.
             */
            if ( keepEmptyEntries &&
                 i == string.length() )
            {
                // Keeps a trailing delimiter visible: "a," in keepEmptyEntries mode gives "a" and
                // "", without it only "a".
                tmpArray[ arrayItemIndex++ ]= "";
            }
        }

        // Copies out just the filled slots, so the returned array has no null entries.
        String array[] = new String[ arrayItemIndex ];
        System.arraycopy( tmpArray, 0, array, 0, arrayItemIndex );

        return array;
    }

    static public String[] splitIgnoreCase(
        String string, final String delimiters, int maxArraySize,
        boolean keepEmptyEntries )
        {
            /*
             * Split the lower case copies to get positions, then take
             * the items from the original string.
             */
            final String[] positions =
                split( string.toLowerCase( Locale.ENGLISH ), delimiters.toLowerCase( Locale.ENGLISH ), maxArraySize, true );

            String array[]= new String[ positions.length ];

            int arrayItemIndex= 0;
            int posBegin= 0;

            // posBegin walks the original text. For "aXbxc" split by "x" the lower-case pieces
            // "a", "b", "c" give ranges 0–1, 2–3 and 4–5, so the original letters come back with
            // their case.
            for ( int i= 0; i< positions.length; i++ )
            {
                int posEnd= positions[ i ].length() + posBegin;
                // Non-empty pieces are always copied; empty ones become "" only when the caller
                // asked for empty entries.
                if ( posBegin < posEnd )
                {
                    array[ arrayItemIndex++ ]=  string.substring( posBegin, posEnd );
                    posBegin= posEnd;
                }
                else if ( keepEmptyEntries )
                    array[ arrayItemIndex++ ]= "";

                // Step over the delimiter, whose length is the same in the original text.
                posBegin+= delimiters.length();
            }

            // Trims unused slots left by dropped empty pieces.
            String arrayTrimmed[] = new String[ arrayItemIndex ];
            System.arraycopy( array, 0, arrayTrimmed, 0, arrayItemIndex );

            return arrayTrimmed;
        }

    /**
     * Split string by delimiter from the back, returning at most
     * maxArraySize + 1 items; the first item holds the unsplit remainder.
     *
     * @param string
     * @param delimiter
     * @param maxArraySize
     * @return
     */
    static public String[] backSplit( String string, String delimiter, int maxArraySize )
    {
        // Splits at every delimiter with empty pieces kept, so piece lengths plus delimiters add
        // up exactly to the input length.
        final String pieces[]= Utils.split( string, delimiter, -1, true );

        // Inputs with at most maxArraySize pieces are returned whole, so the result can be shorter
        // than maxArraySize + 1.
        if ( pieces.length <= maxArraySize )
            return pieces;

        final int size= maxArraySize + 1;

        String backPieces[] = new String[ size ];

        int backSize= 0;

        // Copies the last maxArraySize pieces into the tail slots and adds up their lengths plus
        // one delimiter each.
        for ( int i= 1; i < size; i++ )
        {
            backPieces[ size - i ]= pieces[ pieces.length - i ];
            backSize+= pieces[ pieces.length - i ].length() + delimiter.length();
        }

        // Slot 0 holds everything before them, delimiters included. For example, "a.b.c.d" with
        // "." and limit 2 gives "a.b", "c" and "d".
        backPieces[ 0 ]= string.substring( 0, string.length() - backSize );

        return backPieces;
    }

    /**
     * Return the part of the string before the last separator.
     */
    public static String getHead( String string, String separator )
    {
        // Null gives "". Without the separator the whole string is returned, so getHead("a/b/c",
        // "/") gives "a/b" and getHead("abc", "/") gives "abc".
        if ( string == null )
        {
            return "";
        }

        int index = string.lastIndexOf( separator );

        return -1 != index ? string.substring( 0, index ) : string;
    }

    /**
     * Return the part of the string after the last separator.
     */
    public static String getTail( String string, String separator )
    {
        // Null gives "", and without the separator the whole string is returned; getTail("a/b/c",
        // "/") gives "c".
        if ( string == null )
        {
            return "";
        }

        int index = string.lastIndexOf( separator );

        if ( -1 != index )
        {
            string = string.substring( index + separator.length() );
        }

        return string;
    }

    /**
     * Booleans are used directly; any other value is trimmed and accepted only as "1" or "true" in
     * any case. " TRUE " counts as true, while "yes" and "2" count as false.
     */
    public static boolean parseBool( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }
        if ( obj instanceof Boolean )
        {
            return ( (Boolean) obj ).booleanValue();
        }

        String text= trim( obj.toString() );

        return "1".equals( text ) ||
               "true".equalsIgnoreCase( text );
    }

    /**
     * Maps positive values to 1 and keeps -1, which optIntBool uses for an absent value; 0 and
     * every other negative become 0, so -5 gives 0.
     */
    public static int normalizeIntbool( int val )
    {
        if ( val > 0 )
        {
            return 1;
        }
        else if ( -1 == val )
        {
            return -1;
        }

        return 0;
    }

    /**
     * Looks up only key, and an absent key gives false; the overloads below add alternative keys
     * and a default.
     */
    public static boolean optBool( JSONObject object, String key )
    {
        return optBool( object, key, null, null, false );
    }

    public static boolean optBool( JSONObject object, String key, boolean defaultVal )
    {
        return optBool( object, key, null, null, defaultVal );
    }

    public static boolean optBool( JSONObject object, String key, String altKey )
    {
        return optBool( object, key, altKey, null, false );
    }

    public static boolean optBool( JSONObject object, String key, String altKey, boolean defaultVal )
    {
        return optBool( object, key, altKey, null, defaultVal );
    }

    /**
     * Read a boolean stored either as a number or as a boolean, using the
     * first key present in the object.
     */
    public static boolean optBool( JSONObject object, String key, String altKey, String altKey2, boolean defaultVal )
    {
        // Picks the first key present, in the order key, altKey, altKey2; when none is present the
        // default is returned.
        if ( key == null || !object.has( key ))
        {
            if ( altKey != null && object.has( altKey ))
            {
                key = altKey;
            }
            else if ( altKey2 != null && object.has( altKey2 ))
            {
                key = altKey2;
            }
            else
            {
                key = null;
            }
        }

        if ( key == null )
        {
            return defaultVal;
        }

        // Numeric values count as true when positive, so 0 is false and 3 is true. A stored -1
        // cannot be told apart from the not-a-number fallback and goes through optBoolean.
        int intVal = object.optInt( key, -1 );
        if ( -1 != intVal )
        {
            return intVal > 0;
        }

        // Non-numeric values such as true or "false" are read as JSON booleans, with defaultVal
        // for anything else.
        return object.optBoolean( key, defaultVal );
    }

    /**
     * Return 1 or 0 for a present boolean value, -1 when not present.
     */
    public static int optIntBool( JSONObject object, String key )
    {
        // Returns 1 or 0 when the key is present and -1 when it is absent or null, so callers can
        // tell "false" from "unset".
        if ( key != null && object.has( key ))
        {
            return optBool( object, key, false ) ? 1 : 0;
        }

        return -1;
    }

    /**
     * Return head-most fields of a version string.
     *
     * @param version
     * @param level number of version segments
     * @return
     */
    public static String getVersionHead(String version, int level) {
        // The level is clamped to 1 … 4, so 0 behaves like 1 and 7 like 4.
        if (level < 1) {
            level = 1;
        }

        // version has max 4 segments only.
        if (level > 4) {
            level = 4;
        }

        // version is split into segments.
        String[] segments = Utils.split(version, ".");

        int maxLevel = Math.min(level, segments.length);
        StringBuffer versionBuffer = new StringBuffer();

        for (int i = 0; i<maxLevel; i++) {
            if (0 != i) {
                versionBuffer.append(".");
            }
            versionBuffer.append(segments[i]);
        }

        return versionBuffer.toString();
    }

    /**
     * Convert a dotted version string to an int, one byte per component.
     *
     * @param version
     * @return
     */
    public static int getVersionInt( String version )
    {
        // One byte per component, highest first. "1.2.3" gives 0x01020300; missing components
        // count as 0, non-numeric ones also count as 0, and components past the fourth are
        // ignored.
        int[] bits = new int[]{ 8, 8, 8, 8 };

        String[] segments = Utils.split( version, "." );

        int versionOut = 0;

        for ( int i= 0; i < bits.length; i++ )
        {
            // Shifts the value built so far left by 8 and adds the next component.
            versionOut = ( versionOut << bits[ i ] ) +

                ( i < segments.length
                    ? toInt( segments[ i ], 0 )
                    : 0 );
        }

        return versionOut;
    }

    /**
     * Convert integer version to string "10.1.4".
     *
     * @param version
     * @return
     */
    public static String versionToString( int version )
    {
        return Utils.versionToString( version, ( version & 0x7ff ) == 0 ? 3 : 4 );
    }

    /**
     * The count is clamped to 1 … 4. The layout is the one parseVersion produces: 6 bits at offset
     * 26, 6 bits at 20, 9 bits at 11 and 11 bits at 0.
     */
    public static String versionToString( int version, int components )
    {
        if ( components < 1 )
        {
            components= 1;
        }
        if ( components > 4 )
        {
            components= 4;
        }

        /*
         * Version components are stored at given bit offsets with given masks.
         */
        int[] bits = new int[]{ 26, 20, 11, 0 };
        int[] masks = new int[]{ 63, 63, 511, 2047 };

        StringBuffer ret = new StringBuffer();

        for ( int i= 0; i < components; i++ )
        {
            if ( i != 0 )
            {
                ret.append( "." );
            }

            // Each component is shifted down to bit 0 and masked to its own field width, so
            // neighbouring fields cannot leak in.
            ret.append( ( version >> bits[ i ] ) & masks[ i ] );
        }

        return ret.toString();
    }


    /**
     * Big-endian, so the most significant byte comes first: 255 gives "000000FF". Always eight
     * upper-case hex digits.
     */
    public static String intToHexString( int n )
    {
        byte[] b;
        b = new byte[4];

        b[0] = (byte) ( ( n >> 24 ) & 0xff );
        b[1] = (byte) ( ( n >> 16 ) & 0xff );
        b[2] = (byte) ( ( n >> 8 ) & 0xff );
        b[3] = (byte) ( n & 0xff );
        return byteArrayToHexString( b );
    }

    /**
     * Only the low 16 bits are used: 0x12345 gives "2345". Always four digits.
     */
    public static String shortToHexString( int n )
    {
        byte[] b;
        b = new byte[2];

        b[0] = (byte) ( ( n >> 8 ) & 0xff );
        b[1] = (byte) ( n & 0xff );
        return byteArrayToHexString( b );
    }

    /**
     * Little-endian: bytes 01 02 00 00 give 0x0201, which is 513. Masking each byte with 0xFF
     * stops sign extension from setting the high bits.
     */
    public static int readInt( byte[] b, int start )
    {
        int ret = 0;
        ret |= b[start] & 0xFF;
        ret |= ( b[start + 1] & 0xFF ) << 8;
        ret |= ( b[start + 2] & 0xFF ) << 16;
        ret |= ( b[start + 3] & 0xFF ) << 24;

        return ret;
    }

    /**
     * Writes four little-endian bytes through writeInt(int, byte[], int), matching
     * readInt(InputStream).
     */
    public static void writeInt( OutputStream out, int val ) throws IOException
    {
        byte[] buff = new byte[ 4 ];
        Utils.writeInt( val, buff, 0 );
        out.write( buff );
    }

    /**
     * Throws IOException unless both bytes arrive; readBuff loops over short reads first.
     */
    public static short readShort( InputStream in ) throws IOException
    {
        byte[] b = new byte[ 2 ];
        if ( b.length != Utils.readBuff( in, b ))
        {
            throw new IOException( "End of stream reached." );
        }

        return readShort( b, 0 );
    }

    /**
     * Little-endian: bytes FF 7F give 0x7FFF. The cast to short keeps the sign of the high byte.
     */
    public static short readShort( byte[] b, int start )
    {
        int ret = 0;
        ret |= b[ start ] & 0xFF;
        ret |= ( b[ start + 1 ] & 0xFF ) << 8;

        return (short) ret;
    }

    public static void set( int b[], int val )
    {
        Arrays.fill( b, val );
    }

    public static void set( byte[] b, byte val )
    {
        Arrays.fill( b, val );
    }

    /**
     * Fills len slots starting at start; a range past the array end throws
     * ArrayIndexOutOfBoundsException after the slots before it have been written.
     */
    public static void set(int[] b, int val, int start, int len )
    {
        for ( int i= start; i< start+len; i++ )
        {
            b[i]= val;
        }
    }

    public static void set( byte[] b, byte val, int start, int len )
    {
        for ( int i= start; i< start+len; i++ )
        {
            b[i]= val;
        }
    }

    /**
     * Adds bytes as signed values, so {0x7F, 0xFF} sums to 126; usum below gives 382 for the same
     * bytes.
     */
    public static int sum( byte[] b, int start, int len )
    {
        int ret= 0;
        for ( int i= start; i< start+len; i++ )
        {
            ret+= b[i];
        }

        return ret;
    }

    /**
     * Masks each byte with 0xFF, so every byte counts as 0 … 255.
     */
    public static int usum( byte[] b, int start, int len )
    {
        int ret= 0;
        for ( int i= start; i< start+len; i++ )
        {
            ret+= (0xFF & b[i]);
        }

        return ret;
    }

    public static int usum( byte[] b )
    {
        return usum( b, 0, b.length );
    }

    /**
     * Sums into a long, so adding many large ints does not overflow the way an int sum would.
     */
    public static long sum( int[] b, int start, int len )
    {
        long ret= 0;
        for ( int i= start; i< start+len; i++ )
        {
            ret+= b[i];
        }

        return ret;
    }

    public static long sum( int[] b )
    {
        return sum( b, 0, b.length );
    }

    public static int sum( byte[] b )
    {
        return sum( b, 0, b.length );
    }

    /**
     * Reverse the order of len bytes starting at start.
     */
    public static void swap( byte[] b, int start, int len )
    {
        // Reverses the range in place by swapping from both ends towards the middle: [1, 2, 3, 4]
        // becomes [4, 3, 2, 1]. Used on a 4- or 8-byte field this switches its byte order.
        int end = start + len - 1;

        while ( start < end )
        {
            byte tmp = b[ start ];
            b[ start ] = b[ end ];
            b[ end ] = tmp;
            start++;
            end--;
        }
    }

    /**
     * The low 32 bits come from the first four bytes. Both halves are masked to 0xFFFFFFFF,
     * because a half read as -1 would otherwise set all upper bits when widened to long.
     */
    public static long readLong( byte[] b, int start )
    {
        long ret= readInt( b, start ) & 0xFFFFFFFFl;
        ret |= ( readInt( b, start + 4 ) & 0xFFFFFFFFl ) << 32;

        return ret;
    }

    /**
     * Stores the low byte first, the inverse of readInt(byte[], int).
     */
    public static void writeInt( int val, byte[] b, int start )
    {
        b[start + 0]= (byte) val;
        b[start + 1]= (byte) ( val >> 8 );
        b[start + 2]= (byte) ( val >> 16 );
        b[start + 3]= (byte) ( val >> 24 );
    }

    public static void writeLong( long val, byte[] b, int start )
    {
        writeLong( val, b, start, 8 );
    }

    /**
     * Writes the lowest length bytes, low byte first, and drops the higher ones: 0x123456 with
     * length 3 gives 56 34 12.
     */
    public static void writeLong( long val, byte[] b, int start, int length )
    {
        for ( int i= 0; i< length; i++ )
        {
            b[ start+i ]= (byte) ( val >> ( i*8 ));
        }
    }

    /**
     * Always eight bytes, the layout readLong(InputStream) expects and the lastuid file uses.
     */
    public static void writeLong( OutputStream out, long val ) throws IOException
    {
        byte[] buff = new byte[ 8 ];
        Utils.writeLong( val, buff, 0 );
        out.write( buff );
    }

    /**
     * Low byte first, the inverse of readShort(byte[], int).
     */
    public static void writeShort( short val, byte[] b, int start )
    {
        b[start + 0]= (byte) val;
        b[start + 1]= (byte) ( val >> 8 );
    }

    public static void writeShort( OutputStream out, short val ) throws IOException
    {
        byte[] buff = new byte[ 2 ];
        Utils.writeShort( val, buff, 0 );
        out.write( buff );
    }

    public static byte[] getBytes( int val )
    {
        byte[] ret= new byte[4];
        writeInt( val, ret, 0 );

        return ret;
    }

    public static byte[] getBytes( short val )
    {
        byte[] ret= new byte[2];
        writeShort( val, ret, 0 );

        return ret;
    }

    public static byte[] getBytes( long val )
    {
        return getBytes( val, 8 );
    }

    /**
     * Little-endian with the length chosen by the caller, so getBytes(300L, 2) gives 2C 01.
     */
    public static byte[] getBytes( long val, int byteLength )
    {
        byte[] ret= new byte[byteLength];
        writeLong( val, ret, 0, byteLength );

        return ret;
    }

    /**
     * Return UTF-8 bytes of the string, empty array if not supported.
     */
    public static byte[] getBytes( String text )
    {
        // Null text throws NullPointerException. A JVM without UTF-8 support would give an empty
        // array instead of an error.
        try
        {
            return text.getBytes( "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            return new byte[0];
        }
    }

    /**
     * Null or empty text gives an empty array; an unsupported encoding is reported as a terminal
     * failure.
     */
    public static byte[] stringToUtf8( String text )
    {
        try
        {
            return !isNullOrEmpty( text ) ? text.getBytes( "UTF-8" ) : new byte[0];
        }
        catch ( UnsupportedEncodingException e )
        {
            Terminal.getInstance().fail( "UTF-8 encoding not supported by the JVM.", e );
            return new byte[0];
        }
    }

    /**
     * Requires all eight bytes, otherwise it throws IOException; a short read never yields a
     * partial value.
     */
    public static long readLong( InputStream in ) throws IOException
    {
        byte[] b = new byte[8];
        if ( b.length != Utils.readBuff( in, b ))
        {
            throw new IOException( "End of stream reached." );
        }

        return readLong( b, 0 );
    }

    public static int readInt( InputStream in ) throws IOException
    {
        byte[] b = new byte[4];
        if ( b.length != Utils.readBuff( in, b ))
        {
            throw new IOException( "End of stream reached." );
        }

        return readInt( b, 0 );
    }

    /** Read max buff.length bytes into buff from stream. */
    public static int readBuff( InputStream in, byte[] buff ) throws IOException
    {
        return readBuff( in, buff, 0 );
    }

    /**
     * Fills buff from offset to its end, looping because InputStream.read may return fewer bytes
     * than asked. It stops early only when read returns 0 or -1 and reports the bytes added. For
     * example, a 10-byte buffer with offset 4 reads at most 6 bytes.
     */
    public static int readBuff( InputStream in, byte[] buff, int offset ) throws IOException
    {
        int totalNumRead = offset;
        int numRead = 0;

        while ( totalNumRead < buff.length &&
            0 < ( numRead = in.read( buff, totalNumRead, buff.length - totalNumRead )) )
        {
            totalNumRead += numRead;
        }

        return totalNumRead - offset;
    }

    /** Read max buff.length chars into buff from reader. */
    public static int readBuff( InputStreamReader in, char[] buff ) throws IOException
    {
        return readBuff( in, buff, 0 );
    }

    /**
     * Same loop as the byte version, but counting chars from the reader.
     */
    public static int readBuff( InputStreamReader in, char[] buff, int offset ) throws IOException
    {
        int totalNumRead = offset;
        int numRead = 0;

        while ( totalNumRead < buff.length &&
            0 < ( numRead = in.read( buff, totalNumRead, buff.length - totalNumRead )) )
        {
            totalNumRead += numRead;
        }

        return totalNumRead - offset;
    }

    /**
     * Read the whole stream as UTF-8 text.
     */
    public static String readString( InputStream in ) throws IOException
    {
        // All bytes are collected before decoding, so a multi-byte UTF-8 character split across
        // two 4096-byte chunks still decodes correctly.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[ 4096 ];

        while ( true )
        {
            // readBuff fills the whole chunk unless the stream ends, so a short chunk is followed
            // by a zero read that ends the loop.
            int numRead = readBuff( in, chunk );
            if ( numRead <= 0 )
            {
                return bytes.toString( "UTF-8" );
            }

            bytes.write( chunk, 0, numRead );
        }
    }

    /**
     * Decodes exactly len bytes; a range outside data throws IndexOutOfBoundsException.
     */
    public static String readString( byte[] data, int start, int len )
    {
        try
        {
            return new String( data, start, len, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            Terminal.getInstance().fail( "UTF-8 encoding not supported by the JVM.", e );
            return "";
        }
    }

    /**
     * Read a zero-terminated UTF-8 string of at most maxLen bytes.
     */
    public static String readZTString( byte[] data, int start, int maxLen )
    {
        // The scan is limited both by maxLen and by the bytes left after start, so a buffer
        // without a terminating zero yields its remaining bytes.
        int limit = Math.min( maxLen, data.length - start );
        int len;

        // Counts bytes up to the first zero, which is excluded from the string.
        for ( len = 0; len < limit && data[ start + len ] != 0; len++ )
        {
        }

        try
        {
            return new String( data, start, len, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            Terminal.getInstance().fail( "UTF-8 encoding not supported by the JVM.", e );
            return "";
        }
    }

    /**
     * Copy up to maxLines lines from reader to writer, using CRLF line ends.
     *
     * @return number of lines copied
     */
    public static int copyLines( BufferedReader reader, Writer writer, int maxLines ) throws IOException
    {
        // readLine strips the original line ends and each line is rewritten with CRLF, so LF-only
        // input comes out with CRLF. The count is below maxLines only when the reader ran out
        // first.
        int i;
        for ( i = 0; i < maxLines; i++ )
        {
            String line = reader.readLine();
            if ( line == null )
            {
                break;
            }

            writer.write( line );
            writer.write( "\r\n" );
        }

        return i;
    }

    /**
     * Null and an empty container count alike; the overloads for each array type and for String
     * below follow the same rule.
     */
    public static boolean isNullOrEmpty( List list )
    {
        return list == null || 0 == list.size();
    }

    public static boolean isNullOrEmpty( byte[] array )
    {
        return array == null || 0 == array.length;
    }

    public static boolean isNullOrEmpty( short[] array )
    {
        return array == null || 0 == array.length;
    }

    public static boolean isNullOrEmpty( int[] array )
    {
        return array == null || 0 == array.length;
    }

    public static boolean isNullOrEmpty( long[] array )
    {
        return array == null || 0 == array.length;
    }

    public static boolean isNullOrEmpty( Object[] array )
    {
        return array == null || 0 == array.length;
    }

    public static boolean isNullOrEmpty( String string )
    {
        return string == null || 0 == string.length();
    }

    /**
     * Any lookup failure, including a missing class or a failing static initializer, is logged at
     * debug level and returns null.
     */
    public static Class getClassForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( Exception e )
        {
            Logger.debug( "Can't get the type object for class name '" + className + "'.", e );
            return null;
        }
    }

    /**
     * Finds public methods only, inherited ones included; failures are logged at debug level and
     * return null.
     */
    public static Method getPublicMethod( Class clazz, String name, Class[] paramTypes )
    {
        try
        {
            return clazz.getMethod( name, paramTypes );
        }
        catch ( Exception e )
        {
            Logger.debug( "Can't get method '" + name + "' of class '" + clazz.getName() + "'.", e );
            return null;
        }
    }

    public static boolean isPrimitiveOrPrimitiveWrapperOrString( Class clazz )
    {
        // Matches the primitive types except void, their wrapper classes, and String.
        return clazz.isPrimitive() && clazz != void.class || clazz == Double.class || clazz == Float.class
                || clazz == Long.class || clazz == Integer.class || clazz == Short.class
                || clazz == Character.class || clazz == Byte.class || clazz == Boolean.class
                || clazz == String.class;
    }

    public static boolean isWrappedPrimitive( Object obj )
    {
        // Null gives false; only the eight wrapper classes themselves match, not subclasses of
        // Number.
        return obj != null && isWrappedPrimitiveType( obj.getClass() );
    }

    public static boolean isWrappedPrimitiveType( Class clazz )
    {
        if ( clazz == null )
        {
            return false;
        }

        return clazz.equals( Boolean.class ) || clazz.equals( Integer.class ) || clazz.equals( Character.class )
                || clazz.equals( Byte.class ) || clazz.equals( Short.class ) || clazz.equals( Double.class )
                || clazz.equals( Long.class ) || clazz.equals( Float.class );
    }

    /**
     * Return the primitive type for a wrapper type, other types unchanged.
     */
    public static Class unwrapPrimitiveType( Class clazz )
    {
        // Null maps to void.class, wrapper classes map to their primitive type, and anything else
        // is returned unchanged, so String.class stays String.class.
        if ( clazz == null )
        {
            return void.class;
        }
        if ( clazz.equals( Boolean.class ))
        {
            return boolean.class;
        }
        if ( clazz.equals( Integer.class ))
        {
            return int.class;
        }
        if ( clazz.equals( Character.class ))
        {
            return char.class;
        }
        if ( clazz.equals( Byte.class ))
        {
            return byte.class;
        }
        if ( clazz.equals( Short.class ))
        {
            return short.class;
        }
        if ( clazz.equals( Double.class ))
        {
            return double.class;
        }
        if ( clazz.equals( Long.class ))
        {
            return long.class;
        }

        return clazz.equals( Float.class ) ? float.class : clazz;
    }

    /**
     * Joins with exactly one slash: "a/" with "/b", "a" with "b", and "a/" with "b" all give
     * "a/b". Both paths must be non-empty, because their edge characters are read directly.
     */
    public static String combinePaths( String path1, String path2 )
    {
        int endLength = 0;

        if ( path1.charAt( path1.length() - 1 ) == '/' )
        {
            endLength = path1.length() - 1;
        }
        else
        {
            endLength = path1.length();
        }

        int startIndex = 0;
        if ( path2.charAt( 0 ) != '/' )
        {
            startIndex = 0;
        }
        else
        {
            startIndex = 1;
        }

        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer
            .append( path1.substring( 0, endLength ) )
            .append( "/" )
            .append( path2.substring( startIndex ) );

        return resultBuffer.toString();
    }

    public static byte[] hexStringToByteArray( String str )
    {
        if ( null == str )
        {
            return null;
        }

        final int strLen = str.length();

        // Two hex digits per byte, with an odd leading digit getting a byte of its own: "ABC"
        // gives 0x0A and 0xBC.
        final byte[] toReturn = new byte[ ( strLen + 1 ) / 2 ];

        String src = str;

        int fpos = 0;
        int spos = 0;

        // Handling the odd digit first keeps the remaining digits in pairs, so the loop below
        // always reads two characters.
        if ( 1 == ( strLen & 1 ) )
        {
            // Odd length, the first char forms a byte on its own.
            toReturn[ fpos++ ]= (byte) Character.digit( src.charAt( spos++ ), 16 );
        }

        // Each byte is the high digit shifted left by 4 plus the low digit.
        for ( ; spos < strLen; fpos++ )
        {
            toReturn[ fpos ] = (byte) (
                ( Character.digit( src.charAt( spos++ ), 16 ) << 4 ) +
                Character.digit( src.charAt( spos++ ), 16 )
            );
        }

        return toReturn;
    }

    public static String byteArrayToHexString( byte[] array, int offset, int length )
    {
        // Clips the length to the bytes available after offset, so an oversized length does not
        // read past the array.
        final int numBytesToConvert = Math.min( length, array.length- offset );
        final char[] retChars = new char[ 2 * numBytesToConvert ];
        int retIndex = 0;

        for ( int index = offset;
              index < offset + numBytesToConvert; index++ )
        {
          // The byte widens to int with sign extension, but both nibble masks keep only the low
          // eight bits, so 0xFF still prints "FF".
          final int bVal = array[ index ];

          // high nibble as first hex digit
          retChars[ retIndex++ ] =
            ( HEX_CHARS[ ( bVal & 0xF0 ) >>> 4 ] );

          // low nibble as second hex digit
          retChars[ retIndex++ ] =
            ( HEX_CHARS[ bVal & 0x0F ] );
        }

        return new String( retChars );
    }

    public static String byteArrayToHexString( byte[] array )
    {
        if ( array == null )
            return null;

        return byteArrayToHexString( array, 0, array.length );
    }

    /**
     * Null gives null; an array whose length InetAddress rejects gives "<invalid>" instead of
     * throwing.
     */
    public static String ipv4ToString( byte[] address )
    {
        if ( address == null )
        {
            return null;
        }

        try
        {
            return Inet4Address.getByAddress( address ).getHostAddress();
        }
        catch ( UnknownHostException e )
        {
            return "<invalid>";
        }
    }

    /**
     * Null or empty data gives null instead of an empty object; malformed JSON text throws
     * JSONException.
     */
    public static JSONObject byteArrayToJson( byte[] data ) throws JSONException
    {
        String text = null;

        if ( data != null && data.length != 0 )
        {
            try
            {
                text = new String( data, "UTF-8" );
            }
            catch ( UnsupportedEncodingException e )
            {
            }

            return new JSONObject( text );
        }

        return null;
    }

    /**
     * Null gives null; otherwise the JSON text is encoded as UTF-8.
     */
    public static byte[] jsonToByteArray( JSONObject object ) throws JSONException
    {
        byte[] ret = null;

        if ( object == null )
        {
            return null;
        }

        try
        {
            ret = object.toString().getBytes( "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
        }

        return ret;
    }

    /**
     * Every element is read with getString, so the list holds strings only; null input gives null.
     */
    public static List jsonArrayToList( JSONArray array ) throws JSONException
    {
        if ( array == null )
        {
            return null;
        }

        ArrayList list = new ArrayList();
        int length = array.length();

        for ( int i = 0; i < length; i++ )
        {
            list.add( array.getString( i ));
        }

        return list;
    }

    /**
     * The defaults read an encrypted record from the secure storage.
     */
    public static JSONObject loadJson( String path ) throws IOException, JSONException
    {
        return loadJson( path, true, true );
    }

    public static JSONObject loadJson( String path, boolean encrypted, boolean secure ) throws IOException, JSONException
    {
        // The secure flag selects HddStorageSecure over HddStorage, and key type 1 is the one
        // saveJson uses for encrypted files.
        return loadJson( secure ? HddStorageSecure.getInstance() : HddStorage.getInstance(), path, (byte) 1, encrypted );
    }

    public static JSONObject loadJson( Storage storage, String path, byte keyType, boolean encrypted ) throws IOException, JSONException
    {
        if ( encrypted )
        {
            // Decryption goes through CiphV2, and a null record becomes an IOException, so callers
            // never get a null object from this path.
            CiphRecord record = CiphV2.getInstance().readRecord( storage, path, keyType );
            if ( record == null )
            {
                throw new IOException( "Decription failed." );
            }

            return record.getBodyAsJson();
        }

        // A missing plain file makes loadString return null, which is passed on to the JSONObject
        // constructor.
        return new JSONObject( loadString( storage, path ));
    }

    public static void saveJson( JSONObject object, String path ) throws IOException
    {
        saveJson( object, path, true, true );
    }

    public static void saveJson( JSONObject object, String path, boolean encrypted, boolean secure ) throws IOException
    {
        // Key type 1 when encrypted, -1 for plain text; the IV type is CiphV2's default.
        saveJson( object, secure ? HddStorageSecure.getInstance() : HddStorage.getInstance(), path,
                  encrypted ? (byte) 1 : (byte) -1, CiphV2.getInstance().getDefaultIVType() );
    }

    /**
     * Save JSON object, as plain text when keyType is -1, encrypted otherwise.
     */
    public static void saveJson( JSONObject object, Storage storage, String path, byte keyType, byte ivType ) throws IOException
    {
        // -1 is the plain-text marker: the JSON text is written as UTF-8 with no record wrapper.
        if ( -1 == keyType )
        {
            saveString( object.toString(), storage, path );
            return;
        }

        // Other key types wrap the object in a CiphRecord and write it through CiphV2.
        CiphRecord record = new CiphRecord( (byte) 0, null, object, keyType, ivType );
        CiphV2.getInstance().writeRecord( record, storage, path, false );
    }

    public static String loadString( String path ) throws IOException
    {
        return loadString( HddStorage.getInstance(), path );
    }

    /**
     * Load UTF-8 text file, null if it doesn't exist.
     */
    public static String loadString( Storage storage, String path ) throws IOException
    {
        // A missing file gives null, not an exception.
        if ( !storage.exists( path ))
        {
            return null;
        }

        int length = (int) storage.getFileLen( path );
        // Sizes under 2 or over 10,000,000 bytes are rejected before any buffer is allocated, so a
        // corrupt length cannot force a huge allocation.
        if ( length < 2 || 10000000 < length )
        {
            throw new IOException( "Stored object file length invalid." );
        }

        byte[] data = new byte[ length ];
        // readFile throws unless the whole file was read, so no partial text is ever decoded.
        readFile( storage, path, data );

        return new String( data, "UTF-8" );
    }

    public static void saveString( String text, String path ) throws IOException
    {
        saveString( text, HddStorage.getInstance(), path );
    }

    public static void saveString( String text, Storage storage, String path ) throws IOException
    {
        OutputStream out = null;

        try
        {
            out = storage.openWrite( path );
            // The file is fully rewritten with the UTF-8 bytes; close() in finally flushes it even
            // when write throws.
            out.write( text.getBytes( "UTF-8" ));
        }
        finally
        {
            close( out );
        }
    }

    public static long saveStream( InputStream in, String path ) throws IOException
    {
        return saveStream( in, HddStorage.getInstance(), path );
    }

    /**
     * Save the stream into a temporary file, then rename it to the given path.
     *
     * @return number of bytes saved
     */
    public static long saveStream( InputStream in, Storage storage, String path ) throws IOException
    {
        OutputStream out = null;
        String tmpPath = null;
        long copied;

        try
        {
            // Writes to a temporary file first, so the target path sees only a complete copy.
            tmpPath = storage.getTmpFile().getPath();
            out = storage.openWrite( tmpPath );
            // Copying one byte more than the limit makes an oversized stream detectable: more than
            // STORAGE_FILE_LEN_MAX copied bytes means the input was too long.
            copied = copy( in, out, STORAGE_FILE_LEN_MAX + 1 );

            if ( STORAGE_FILE_LEN_MAX < copied )
            {
                throw new IOException( "Maximum storage file size exceeded, input stream too long." );
            }

            // The rename happens only after the size check, so a rejected or failed stream never
            // replaces the target.
            storage.rename( tmpPath, path );
        }
        finally
        {
            // Closes the caller's input stream as well as the output, then tries to delete the
            // temporary path, which removes the partial file when copying or the size check
            // failed.
            close( in );
            close( out );

            if ( tmpPath != null )
            {
                storage.tryDelete( tmpPath );
            }
        }

        return copied;
    }

    public static void copyFile( String srcPath, String dstPath ) throws IOException
    {
        copyFile( HddStorage.getInstance(), srcPath, dstPath );
    }

    public static void copyFile( Storage storage, String srcPath, String dstPath ) throws IOException
    {
        copyFile( storage, srcPath, storage, dstPath );
    }

    public static void copyFile( Storage srcStorage, String srcPath, Storage dstStorage, String dstPath ) throws IOException
    {
        OutputStream out = null;
        InputStream in = null;

        try
        {
            in = srcStorage.openRead( srcPath );
            // The destination is opened only after the source opened successfully.
            out = dstStorage.openWrite( dstPath );

            // Uses the source length as the copy limit, so extra bytes in the stream are not
            // copied.
            long fileLen = srcStorage.getFileLen( srcPath );
            long copied = copy( in, out, fileLen );

            // A shorter copy than the stored length means the stream ended early; this throws
            // instead of leaving a silently truncated destination.
            if ( fileLen != copied )
            {
                throw new IOException( "Input stream ended prematurely (copied " + copied + " bytes, expected "
                        + fileLen + " bytes)." );
            }
        }
        finally
        {
            close( in );
            close( out );
        }
    }

    public static int readFile( String path, byte[] buff ) throws IOException
    {
        return readFile( HddStorage.getInstance(), path, buff, 0 );
    }

    public static int readFile( Storage storage, String path, byte[] buff ) throws IOException
    {
        return readFile( storage, path, buff, 0 );
    }

    /**
     * Read the whole file into buff starting at offset.
     *
     * @return number of bytes read
     */
    public static int readFile( Storage storage, String path, byte[] buff, int offset ) throws IOException
    {
        // The size check happens before the file is opened, so a buffer too small fails without
        // any read.
        long fileLen = storage.getFileLen( path );

        if ( buff.length - offset < fileLen )
        {
            throw new IOException( "File" + path + " read failed, input buffer too small." );
        }

        InputStream in = null;
        int numRead;

        try
        {
            in = storage.openRead( path );
            // readBuff loops over short reads and fills from offset; the comparison below confirms
            // the whole file arrived.
            numRead = readBuff( in, buff, offset );

            if ( fileLen != numRead )
            {
                throw new IOException( "File" + path + " read failed, read " + numRead + " out of " + fileLen + " bytes." );
            }
        }
        finally
        {
            close( in );
        }

        return numRead;
    }

    public static void writeFile( byte[] data, String path ) throws IOException
    {
        writeFile( data, HddStorage.getInstance(), path );
    }

    public static void writeFile( byte[] data, Storage storage, String path ) throws IOException
    {
        writeFile( data, 0, data.length, storage, path );
    }

    /**
     * Writes exactly the given range; close() in finally flushes it even on error.
     */
    public static void writeFile( byte[] data, int offset, int length, Storage storage, String path ) throws IOException
    {
        OutputStream out = null;

        try
        {
            out = storage.openWrite( path );
            out.write( data, offset, length );
        }
        finally
        {
            close( out );
        }
    }

    public static String encodePath( String path )
    {
        if ( null == path )
        {
            return "";
        }

        try
        {
            // Percent-encodes the characters that are not allowed in a URI path, using UTF-8, with
            // Commons HttpClient's URIUtil; null input and encoding errors give "".
            return URIUtil.encodePath( path, "UTF-8" );
        }
        catch ( URIException e )
        {
            Logger.error( "URI encode failed, returning an empty string.", e );
            return "";
        }
    }

    public static String htmlFormEncode( String value )
    {
        if ( value == null )
        {
            return "";
        }

        try {
            // Form encoding: spaces become "+" and other reserved characters become %XX in UTF-8.
            // Null gives "".
            return URLEncoder.encode( value, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e ) {
            Logger.error( "URL encode failed, returning an empty string.", e );
            return "";
        }
    }

    public static String urlDecode( String value )
    {
        if ( value == null )
        {
            return "";
        }

        try {
            // Reverses form encoding, so "+" becomes a space; null gives "".
            return URLDecoder.decode( value, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e ) {
            Logger.error( "URL decode failed, returning an empty string.", e );
            return "";
        }
    }

    public static String replace( String text, String fromString, String toString )
    {
        if ( text == null )
        {
            return null;
        }

        // Null text stays null; the replacement is done by the StringBuffer overload.
        return replace( new StringBuffer( text ), fromString, toString ).toString();
    }

    public static StringBuffer replace( StringBuffer text, String fromString, String toString )
    {
        if ( text == null || fromString == null )
        {
            return text;
        }

        if ( toString == null )
        {
            toString = "";
        }

        // Null toString means deletion. The search restarts after the inserted text, so a
        // replacement that contains fromString is not replaced again: replacing "a" by "aa" in
        // "aa" gives "aaaa".
        int replIndex = text.indexOf( fromString );

        while ( -1 != replIndex )
        {
            text.replace( replIndex, replIndex + fromString.length(), toString );
            replIndex = text.indexOf( fromString, replIndex + toString.length() );
        }

        return text;
    }

    public static StringBuffer replaceFirst( StringBuffer text, String fromString, String toString )
    {
        if ( text == null || fromString == null )
        {
            return text;
        }

        if ( toString == null )
        {
            toString = "";
        }

        // Replaces only the first occurrence, with the same null rules as replace.
        int replIndex = text.indexOf( fromString );

        if ( -1 != replIndex )
        {
            text.replace( replIndex, replIndex + fromString.length(), toString );
        }

        return text;
    }

    /**
     * Unescape backslash sequences (\b, \f, \n, \r, \t, \xHH, \\uHHHH).
     */
    public static String unescape( String text )
    {
        StringBuffer sb = new StringBuffer( text.length() );
        int i = 0;

        while ( i < text.length() )
        {
            char c = text.charAt( i++ );

            if ( '\\' != c )
            {
                sb.append( c );
                continue;
            }

            char escaped = text.charAt( i++ );

            switch ( escaped )
            {
                case 'b':
                    sb.append( '\b' );
                    break;
                case 'f':
                    sb.append( '\f' );
                    break;
                case 'n':
                    sb.append( '\n' );
                    break;
                case 'r':
                    sb.append( '\r' );
                    break;
                case 't':
                    sb.append( '\t' );
                    break;
                case 'x':
                    sb.append( (char) Integer.parseInt( text.substring( i, i + 2 ), 16 ));
                    i += 2;
                    break;
                case 'u':
                    sb.append( (char) Integer.parseInt( text.substring( i, i + 4 ), 16 ));
                    i += 4;
                    break;
                default:
                    sb.append( escaped );
                    break;
            }
        }

        return sb.toString();
    }

    public static URL buildUrl(String baseUrl, String path, String queryString) throws MalformedURLException {
        // A null path is trimmed to "", so only baseUrl needs to be non-null unless it is empty.
        path = trim(path);

        // With no base, the path itself serves as the base and no second part is appended.
        if (isNullOrEmpty(baseUrl)) {
            baseUrl = path;
            path = "";
        }

        // Removing the base's trailing slash and adding a leading slash to the path leaves exactly
        // one slash between them.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        if ((0 < path.length()) &&
            (!path.startsWith("/"))) {
            path = "/" + path;
        }

        StringBuilder urlSpec = new StringBuilder();
        urlSpec.append(baseUrl).append(path);

        if (!isNullOrEmpty(queryString)) {

            if (-1 != urlSpec.indexOf("?")) {
                urlSpec.append("&");
            } else {
                urlSpec.append("?");
            }

            urlSpec.append(queryString);
        }

        return new URL(urlSpec.toString());
    }

    /**
     * Return URL of the string, null if it is empty or malformed.
     *
     * @param url_string
     * @return
     */
    public static URL tryGetUrl( String url_string )
    {
        try {
            // Empty or null strings and malformed URLs both give null instead of an exception.
            return isNullOrEmpty( url_string )
                ? null
                : new URL( url_string );
        } catch ( MalformedURLException e ) {
            return null;
        }
    }

    public static URL tryGetUrl(String protocol, String host, int port, String file) {
        try {
            // Builds from parts without reporting why it failed; a malformed combination gives
            // null.
            return new URL(protocol, host, port, file);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static boolean isMailAddrValid( String mailAddr )
    {
        if ( null == mailAddr )
        {
            return false;
        }

        // Leading and trailing whitespace is ignored for every check below.
        mailAddr= mailAddr.trim();

        final int mailAddrLen= mailAddr.length();

        int atPos = mailAddr.indexOf( "@" );

        if ( 0 >= mailAddrLen ||
             1200 <= mailAddrLen ||
             atPos <= 0 ||
             atPos >= mailAddrLen -1 ||
             -1 != mailAddr.indexOf( ".." ) ||
             '.' == mailAddr.charAt( atPos - 1 ) ||  // just before "@"
             '.' == mailAddr.charAt( atPos + 1 ) ||  // just after "@"
             atPos != mailAddr.lastIndexOf( "@" ) ||
             mailAddr.lastIndexOf( "." ) >= mailAddrLen -2 )
        {
            return false;
        }

        return true;
    }

    /**
     * Wrap the head of srcStr matching desStr in the given start and end tags.
     * If desStr is null or empty, nothing is wrapped.
     *
     * @param srcStr      source text
     * @param desStr      text to look for at the beginning of srcStr
     * @param srcStartTag code to insert before the match
     * @param srcEndTag   code to insert after the match
     * @param sanitization whether to sanitize the text parts
     * @param ignoreCase  whether the match is case-insensitive
     * @return text with the head wrapped, sanitized also if needed
     */
    public static String escapeHead(
            String srcStr,
            String desStr,
            String srcStartTag,
            String srcEndTag,
            boolean sanitization,
            boolean ignoreCase
        )
    {
        // Empty or null source gives "" even when tags are given.
        if ( isNullOrEmpty( srcStr ) )
        {
            return "";
        }

        GuiManager guiInstance = GuiManager.getInstance();

        // With sanitization, the fall-back result is the whole source passed through
        // GuiManager.sanitize; otherwise it is the source unchanged.
        String redrawnSrc = (sanitization ? guiInstance.sanitize( srcStr ) : srcStr);

        // Nothing is wrapped when the match text is empty or longer than the source.
        if ( isNullOrEmpty( desStr ) ||
             srcStr.length() < desStr.length() )
        {
            return redrawnSrc;
        }

        String srcHead = srcStr.substring( 0, desStr.length() );

        // An exact match always counts; a match differing only in case counts only when ignoreCase
        // is set.
        if ( !( ignoreCase && srcHead.equalsIgnoreCase( desStr ) ) &&
             !( srcHead.equals( desStr ) ) )
        {
            return redrawnSrc;
        }

        // The head and tail are cut from the raw source and sanitized separately, so the tags
        // themselves are never sanitized. For example, "Prague" matched with "pr" ignoring case,
        // with tags "<b>" and "</b>", gives "<b>Pr</b>ague".
        String srcTail = srcStr.substring( desStr.length() );
        if ( sanitization )
        {
            srcHead = guiInstance.sanitize( srcHead );
        }
        if ( sanitization )
        {
            srcTail = guiInstance.sanitize( srcTail );
        }

        return srcStartTag + srcHead + srcEndTag + srcTail;
    }

    /**
     * Apply escapeHead() to each space-separated word of srcStr.
     * If desStr contains a space, the whole srcStr is processed at once.
     *
     * @param srcStr      source text
     * @param desStr      text to look for at the beginning of each word
     * @param srcStartTag code to insert before the match
     * @param srcEndTag   code to insert after the match
     * @param sanitization whether to sanitize the text parts
     * @param ignoreCase  whether the match is case-insensitive
     * @return text with the matches wrapped, sanitized also if needed
     */
    public static String escapeWords(
            String srcStr,
            String desStr,
            String srcStartTag,
            String srcEndTag,
            boolean sanitization,
            boolean ignoreCase
        )
    {
        if ( isNullOrEmpty( srcStr ) )
        {
            return "";
        }

        // A match text containing a space cannot fit inside one word, so the whole source is
        // matched once at its head.
        if ( isNullOrEmpty( desStr ) ||
             -1 != desStr.indexOf( " " ) )
        {
            return escapeHead( srcStr, desStr, srcStartTag, srcEndTag, sanitization, ignoreCase );
        }

        // Keeps empty pieces so that runs of spaces survive the rejoin: "a  b" keeps both spaces.
        String srcParts[] = Utils.split( srcStr, " ", 0, true );
        StringBuffer sb = new StringBuffer();

        // Every word but the last is followed by the single space it was split on; the last is
        // appended after the loop with no trailing space.
        for ( int i = 0; i < srcParts.length - 1; i++ )
        {
            sb.append( escapeHead( srcParts[i], desStr, srcStartTag, srcEndTag, sanitization, ignoreCase ) );
            sb.append( " " );
        }

        sb.append( escapeHead( srcParts[ srcParts.length - 1 ], desStr, srcStartTag, srcEndTag, sanitization, ignoreCase ) );

        return sb.toString();
    }

    /**
     * Wrap every occurrence of desStr in srcStr in the given delimiters.
     *
     * @param srcStr
     * @param desStr
     * @param startDelim
     * @param endDelim
     * @return
     */
    public static String escape(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim
        )
    {
        // Defaults to sanitized output and no split limit.
        return escape( srcStr, desStr, startDelim, endDelim, true );
    }

    public static String escape(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization
        )
    {
        return escape( srcStr, desStr, startDelim, endDelim, sanitization, 0 ).toString();
    }

    public static StringBuffer escape(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            StringBuffer out
        )
    {
        return escape( srcStr, desStr, startDelim, endDelim, true, out );
    }

    public static StringBuffer escape(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization,
            StringBuffer out
        )
    {
        return escape( srcStr, desStr, startDelim, endDelim, sanitization, 0, out );
    }

    public static String escape(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization,
            int fieldCount
        )
    {
        return escape( srcStr, desStr, startDelim, endDelim, sanitization, fieldCount, new StringBuffer() ).toString();
    }

    public static StringBuffer escape(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization,
            int fieldCount,
            StringBuffer out
        )
    {
        // Case-sensitive entry to the shared private implementation.
        return escape( srcStr, desStr, startDelim, endDelim, sanitization, false, fieldCount, out );
    }

    public static String escapeIgnoreCase(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim
        )
    {
        return escapeIgnoreCase( srcStr, desStr, startDelim, endDelim, true );
    }

    public static String escapeIgnoreCase(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization
        )
    {
        return escapeIgnoreCase( srcStr, desStr, startDelim, endDelim, sanitization, 0 ).toString();
    }

    public static StringBuffer escapeIgnoreCase(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            StringBuffer out
        )
    {
        return escapeIgnoreCase( srcStr, desStr, startDelim, endDelim, true, out );
    }

    public static StringBuffer escapeIgnoreCase(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization,
            StringBuffer out
        )
    {
        return escapeIgnoreCase( srcStr, desStr, startDelim, endDelim, sanitization, 0, out );
    }

    public static String escapeIgnoreCase(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization,
            int fieldCount
        )
    {
        return escapeIgnoreCase( srcStr, desStr, startDelim, endDelim, sanitization, fieldCount, new StringBuffer() ).toString();
    }

    public static StringBuffer escapeIgnoreCase(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization,
            int fieldCount,
            StringBuffer out
        )
    {
        // Case-insensitive entry: matches are found ignoring case but output in their original
        // case.
        return escape( srcStr, desStr, startDelim, endDelim, sanitization, true, fieldCount, out );
    }

    private static StringBuffer escape(
            String srcStr,
            String desStr,
            String startDelim,
            String endDelim,
            boolean sanitization,
            boolean caseInsensitive,
            int fieldCount,
            StringBuffer out
        )
    {
        // Null or empty source or match text appends nothing and returns out unchanged.
        if ( isNullOrEmpty( srcStr ) ||
             isNullOrEmpty( desStr ) )
        {
            return out;
        }

        // Empty pieces are kept so that piece lengths plus match lengths add up exactly to
        // positions in srcStr. fieldCount limits the number of matches wrapped, and the rest stays
        // inside the last piece.
        String srcParts[] =
            caseInsensitive
                ? Utils.splitIgnoreCase( srcStr, desStr, fieldCount, true )
                : Utils.split( srcStr, desStr, fieldCount, true );
        String desOriginalStr;

        int desStartIndex = 0;
        int desLength = desStr.length();

        for ( int i = 0; i < srcParts.length - 1; i++ )
        {
            out.append( sanitization
                ? GuiManager.getInstance().sanitize( srcParts[i] )
                : srcParts[i]
            );

            // Advances to where the match starts in the original text. The match is cut from
            // srcStr, not from desStr, so the ignore-case mode keeps its original case: "AxbXc"
            // with "x" and delimiters "<", ">" gives "A<x>b<X>c".
            desStartIndex += srcParts[i].length();
            desOriginalStr = srcStr.substring( desStartIndex, desStartIndex + desLength );

            // The delimiters are appended as given and never sanitized; only the text pieces and
            // matches go through sanitize.
            out.append( startDelim );
            out.append( sanitization
                ? GuiManager.getInstance().sanitize( desOriginalStr )
                : desOriginalStr
            );
            out.append( endDelim );

            // Skips over the match so the next piece starts right after it.
            desStartIndex += desLength;
        }

        // The last piece holds the text after the final match, or the unsplit remainder when
        // fieldCount was reached. With fieldCount 1, "a-b-c" and "-" give "a[-]b-c".
        out.append( sanitization
            ? GuiManager.getInstance().sanitize( srcParts[srcParts.length - 1] )
            : srcParts[srcParts.length - 1]
        );

        return out;
    }

    /**
     * Truncate string after given number of chars.
     *
     * @param value
     * @param noOfChars
     * @return
     */
    public static String truncate( String value, int noOfChars )
    {
        // Uses "..." as the appendix.
        return Utils.truncate( value, noOfChars, "..." );
    }

    public static String truncate( String value, int noOfChars, String appendix )
    {
        if ( value == null )
        {
            return "";
        }

        if ( value.length() > noOfChars )
        {
            // The appendix is added after the first noOfChars characters, so the result can be
            // longer than noOfChars: ("abcdefghij", 8) gives "abcdefgh...". Below 7 characters no
            // appendix is added.
            value = value.substring( 0, noOfChars ) + ( noOfChars < 7 ? "" : appendix );
        }

        return value;
    }

    public static StringBuffer truncate( StringBuffer value, int noOfChars )
    {
        // Shortens the buffer in place and returns the same buffer.
        if ( value.length() <= noOfChars )
        {
            return value;
        }

        if ( noOfChars < 7 )
        {
            return value.delete( noOfChars, Integer.MAX_VALUE );
        }

        // Keeps noOfChars - 4 characters and adds " ...", so the result is exactly noOfChars long:
        // "abcdefghij" with 8 gives "abcd ...". Below 7 it simply cuts.
        return value.delete( noOfChars - 4, Integer.MAX_VALUE ).append( " ..." );
    }

    /**
     * Truncate file path to at most maxlen characters by cutting out
     * part of the path before the file name.
     *
     * @param value
     * @param maxlen
     * @return
     */
    public static String truncatePath( String value, int maxlen )
    {
        // Null or already short values are returned as they are.
        if ( value != null && value.length() > maxlen )
        {
            if ( 1 > maxlen )
            {
                return "";
            }

            if ( 3 > maxlen )
            {
                // Too short for three dots, so a single Unicode ellipsis character stands in for
                // the whole path.
                return "" + (char)0x2026; // Unicode ellipsis
            }

            // The path may use either "\" or "/" separators.
            int tailPathPos = value.lastIndexOf( '\\' );
            if ( -1 == tailPathPos )
            {
                tailPathPos = value.lastIndexOf( '/' );
            }

            // Take into account the three dots.
            int fixNumCharsBeforeTail = maxlen - 3;

            // Number of characters of the head that can stay before "..." and the tail starting at
            // the last separator. For "/home/user/docs/file.txt" (24 characters) with maxlen 16,
            // the tail "/file.txt" is 9 characters, giving 16 - 3 - 9 = 4.
            int newTailBeginning = fixNumCharsBeforeTail - ( value.length() - tailPathPos );

            char[] chars = value.toCharArray();

            // When even the tail does not fit, or there is no separator at all, only "..." and the
            // last maxlen - 3 characters are kept.
            if ( 0 > newTailBeginning )
            {
                return "..." +
                    value.substring(
                        value.length() - fixNumCharsBeforeTail
                    );
            }

            // Fill-in the ellipsis.
            chars[ newTailBeginning++ ] = '.';
            // After the three dots, the tail from the last separator is copied down over the
            // dropped middle. The example above becomes "/hom.../file.txt", exactly 16 characters.
            chars[ newTailBeginning++ ] = '.';
            chars[ newTailBeginning++ ] = '.';

            int newTailCursor = newTailBeginning;

            for ( ; tailPathPos < value.length(); tailPathPos++ )
            {
                chars[ newTailCursor++ ] = chars[ tailPathPos ];
            }

            // Only the rebuilt prefix of the array is used, leaving the copied-over characters
            // behind it unused.
            value = new String( chars, 0, newTailCursor );
        }

        return value;
    }

    /**
     * Escape any restricted URI character as "%" followed by its hex code.
     *
     * @param url
     * @return
     */
    public static String uriEscape( String url )
    {
        // Null or empty input gives "".
        if ( isNullOrEmpty( url ) )
        {
            return "";
        }

        StringBuffer srcStr = new StringBuffer();
        int srcLength = url.length();

        for ( int i = 0; i < srcLength; i++ )
        {
            char srcChar = url.charAt( i );

            if ( -1 == URI_RESTRICTED.indexOf( srcChar ) )
            {
                srcStr.append( srcChar );
            }
            else
            {
                srcStr.append( "%" );
                // Writes the character code in lower-case hex without padding. Every listed
                // character has a two-digit code, so "a b/c" gives "a%20b%2fc". Note that '.',
                // '-', '_' and '~' are in the list and are escaped too.
                srcStr.append( Integer.toHexString( srcChar ) );
            }
        }

        return srcStr.toString();
    }

    /**
     * Quick-copy input stream to output stream.
     *
     * @param in source stream
     * @param out destination stream
     * @return number of bytes copied
     * @throws IOException
     */
    public static int copy( InputStream in, OutputStream out ) throws IOException
    {
        // No practical limit; copies until the stream ends, or until Integer.MAX_VALUE bytes.
        return copy( in, out, Integer.MAX_VALUE );
    }

    /**
     * Copy input stream to output stream, specifying max. size to be copied.
     *
     * @param in
     * @param out
     * @param maxLengthInt
     * @return number of bytes copied
     * @throws IOException
     */
    public static int copy( InputStream in, OutputStream out, int maxLengthInt ) throws IOException
    {
        int totalCopied = 0;

        byte[] chunk = new byte[ COPY_CHUNK_SIZE ];

        int toCopy;
        int actualCopied;

        // Each round asks for a full chunk or what is left of the limit, whichever is smaller; a
        // limit reached exactly gives 0 and ends the loop.
        while ( 0 < ( toCopy = Math.min( maxLengthInt- totalCopied, chunk.length )))
        {
            actualCopied = 0;

            int numRead = 0;

            // Keeps reading until the chunk part is full or the stream returns no data, so short
            // reads from the stream do not end the copy.
            while ( actualCopied < toCopy &&
                    0 < ( numRead= in.read( chunk, actualCopied, toCopy- actualCopied )) )
            {
                actualCopied += numRead;
            }

            // No bytes at all means end of stream, and nothing is written.
            if ( 0 >= actualCopied )
            {
                break;
            }

            out.write( chunk, 0, actualCopied );
            totalCopied+= actualCopied;

            // A chunk filled less than completely happens only at end of stream or at the limit.
            // For example, a limit of 20000 with 16384-byte chunks copies 16384 and then 3616
            // bytes and stops.
            if ( actualCopied < chunk.length )
            {
                // we're at stream end or at the limit
                break;
            }
        }

        return totalCopied;
    }

    /**
     * Copy input stream to output stream, specifying max. size to be copied.
     *
     * @param in
     * @param out
     * @param maxLengthLong
     * @return number of bytes copied
     * @throws IOException
     */
    public static long copy( InputStream in, OutputStream out, long maxLengthLong ) throws IOException
    {
        // Starts at -1 because the loop first adds the initial chunkCopied of 1, which brings the
        // counter to 0 before any data moves.
        long sizeCopied = -1;
        int chunkCopied = 1;

        for ( ; 0 < chunkCopied;
              chunkCopied= Utils.copy( in, out, (int)Math.min( maxLengthLong - sizeCopied, Integer.MAX_VALUE )) )
        {
            // Each round copies at most Integer.MAX_VALUE bytes with the int overload, and the
            // loop ends when a round copies nothing. A 100-byte stream with a limit of 1000 takes
            // one round of 100 bytes plus a final round of 0.
            sizeCopied += chunkCopied;
        }

        return sizeCopied;
    }

    /**
     * Read given number of bytes from 'data' at given position.
     * Return as new array.
     *
     * @param data
     * @param start
     * @param len
     * @return
     */
    public static byte[] readBytes( byte[] data, int start, int len )
    {
        // Copies len bytes from start into a new array; a range outside data throws
        // ArrayIndexOutOfBoundsException.
        byte[] ret= new byte[len];

        for ( int i= 0; i< len; i++ )
            ret[i]= data[ i+ start ];

        return ret;
    }

    /**
     * Return true if data contains pattern at the given offset.
     */
    public static boolean contains( byte[] data, int offset, byte[] pattern )
    {
        // Null inputs or a pattern running past the end of data give false instead of an
        // exception; an empty pattern within range gives true.
        if ( data != null && pattern != null && data.length >= offset && data.length >= pattern.length + offset )
        {
            for ( int i = 0; i < pattern.length; i++ )
            {
                if ( pattern[i] != data[ i + offset ] )
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Escape "&" and "<" in the buffer for use in HTML.
     *
     * @param buffer
     * @return
     */
    public static StringBuffer quoteHtml( StringBuffer buffer )
    {
        if ( buffer == null )
        {
            return null;
        }

        // "&" is escaped first so that the "&" in the "&lt;" added next is not escaped again. Only
        // these two characters are changed; quotes and ">" stay as they are.
        replace( buffer, "&", "&amp;" );
        replace( buffer, "<", "&lt;" );

        return buffer;
    }

    /**
     * Append the value to the buffer, escaped for use in HTML.
     *
     * @param value
     * @param buffer
     * @return
     */
    public static StringBuffer quoteAppendHtml( String value, StringBuffer buffer )
    {
        if ( value == null ||
             buffer == null )
        {
            return buffer;
        }

        // The value is escaped in a separate buffer before being appended, so earlier content of
        // buffer is not escaped again.
        return buffer.append( quoteHtml( new StringBuffer( value ) ) );
    }

    /**
     * Escape "&" and "<" in the value for use in HTML.
     *
     * @param value
     * @return
     */
    public static String quoteHtml( String value )
    {
        return value == null
            ? null
            : quoteHtml( new StringBuffer( value ) ).toString();
    }

    public static int[] duplicate( int[] array )
    {
        if ( array == null )
        {
            return null;
        }

        // Null gives null; clone makes a shallow copy, so an Object array shares its elements with
        // the original.
        return (int[]) array.clone();
    }

    public static long[] duplicate( long[] array )
    {
        if ( array == null )
        {
            return null;
        }

        return (long[]) array.clone();
    }

    public static byte[] duplicate( byte[] array )
    {
        if ( array == null )
        {
            return null;
        }

        return (byte[]) array.clone();
    }

    public static double[] duplicate( double[] array )
    {
        if ( array == null )
        {
            return null;
        }

        return (double[]) array.clone();
    }

    public static Object[] duplicate( Object[] array )
    {
        if ( array == null )
        {
            return null;
        }

        return (Object[]) array.clone();
    }

    public static byte[] duplicate( byte[] array, int start, int length )
    {
        // An invalid range gives null instead of throwing; a zero length gives an empty array.
        if ( array == null ||
             start < 0 ||
             length < 0 ||
             start + length > array.length )
        {
            return null;
        }

        int j = 0;
        byte[] retval= new byte[ length ];
        for ( int i= start; i< start+length; i++ )
        {
            retval[ j++ ] = array[ i ];
        }

        return retval;
    }

    public static int[] duplicate( int[] array, int start, int length )
    {
        if ( array == null ||
             start < 0 ||
             length < 0 ||
             start + length > array.length )
        {
            return null;
        }

        int j = 0;
        int[] retval= new int[ length ];
        for ( int i= start; i< start+length; i++ )
        {
            retval[ j++ ] = array[ i ];
        }

        return retval;
    }

    /**
     * Format number for display with at most dec fraction digits.
     *
     * @param number value to be formatted for screen
     * @param dec max number of decimal places to display
     */
    public static String format( double number, int dec )
    {
        // Uses the default locale, so grouping and decimal separators follow the system locale;
        // the last kept digit is rounded, not cut.
        NumberFormat dispValueFormat= NumberFormat.getInstance();
        dispValueFormat.setMaximumFractionDigits( dec );
        return dispValueFormat.format( number );
    }

    public static String dblToString( double value )
    {
        return dblToString( value, 3 );
    }

    /**
     * Convert double to string with a dot separator, cutting (not rounding)
     * to at most dec fraction digits. Exponent notation is left as is.
     */
    public static String dblToString( double value, int dec )
    {
        // Double.toString always uses a dot, which keeps the result independent of the locale.
        String text = Double.toString( value ).replace( ',', '.' );
        int dotIndex = text.lastIndexOf( "." );

        // Only plain decimal notation is cut; text such as "1.0E10" is returned unchanged because
        // cutting it would drop the exponent.
        if ( -1 != dotIndex && -1 == text.indexOf( 'E' ) && -1 == text.indexOf( 'e' ))
        {
            // Keeps the dot plus dec digits and cuts without rounding: 3.14159 with 3 gives
            // "3.141". With 0 the dot goes too, so the result is "3". Shorter text such as "2.5"
            // is left alone.
            int cut = dec > 0 ? dec + 1 : dec;
            text = text.substring( 0, Math.min( text.length(), dotIndex + cut ));
        }

        return text;
    }

    /**
     * Format byte count with a binary (or SI) unit prefix.
     *
     * @param bytes
     * @param si true for powers of 1000, false for powers of 1024
     */
    public static String formatByteCount( long bytes, boolean si ) {
        // Below one unit the count is printed as is, for example "512 B".
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent is the integer part of the logarithm to the base of the unit: 1536 with
        // base 1024 gives 1.
        int exp = (int) (Math.log((double)bytes) / Math.log((double)unit));

        double normByteCount = bytes / Math.pow((double)unit, exp);
        // When the normalised value comes out below 1, it is multiplied by 1000 and the exponent
        // lowered by one.
        if ( ((int)normByteCount) == 0 )
        {
            normByteCount *= 1000;
            exp--;
        }
        // Picks the prefix letter for the exponent; binary units add "i", so 1536 gives "1.5 KiB"
        // and 1500 with SI units gives "1.5 kB". One fraction digit, formatted in the default
        // locale.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) +
                (si ? "" : "i");
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits( 1 );
        return nf.format(normByteCount) + " " + pre + "B";
    }

    public static String formatByteCount(long byteCount) {

        return formatByteCount(byteCount, false);
    }

    /**
     * Replace "{0}", "{1}"... in the format by the given arguments.
     */
    public static String formatVocabulary( String format, String []args )
    {
        return formatVocabulary( new StringBuffer( format ), args ).toString();
    }

    /**
     * Replace "{0}", "{1}"... in the format by the given arguments.
     */
    public static StringBuffer formatVocabulary( StringBuffer format, String []args )
    {
        // Null or empty args return the format unchanged.
        if ( isNullOrEmpty( args ))
        {
            return format;
        }

        for ( int i= 0; i< args.length; i++ )
        {
            String arg= args[i];
            if ( arg == null )
            {
                arg= "";
            }

            // Replaces every "{i}" placeholder, with null arguments becoming "": "{0} of {1}" with
            // "3" and "5" gives "3 of 5". Placeholders without a matching argument stay in the
            // text.
            replace( format, "{" + i + "}", arg );
        }

        return format;
    }

    /**
     * Null, empty or unparseable text gives the default; no trimming is done, so " 5" falls back
     * to the default.
     */
    public static int toInt( String value, int defaultVal )
    {
        if ( Utils.isNullOrEmpty( value ))
        {
            return defaultVal;
        }

        try
        {
            return Integer.parseInt( value );
        }
        catch ( Exception e )
        {
        }

        return defaultVal;
    }

    /**
     * Converts any object through toString, so an Integer 7 and the string "7" both give 7.
     */
    public static int toInt( Object value, int defaultValue )
    {
        if ( value == null )
        {
            return defaultValue;
        }
        else
        {
            return Utils.toInt( value.toString(), defaultValue );
        }
    }

    public static int[] toIntArray( List list )
    {
        // A null list gives an empty array. Elements must be Integer; any other type throws
        // ClassCastException.
        int size = list == null ? 0 : list.size();
        int[] ret = new int[ size ];

        for ( int i = 0; i < size; i++ )
        {
            ret[i] = (Integer) list.get( i );
        }

        return ret;
    }

    public static long[] toLongArray( List list )
    {
        int size = list == null ? 0 : list.size();
        long[] ret = new long[ size ];

        for ( int i = 0; i < size; i++ )
        {
            ret[i] = (Long) list.get( i );
        }

        return ret;
    }

    public static int parseInt( Object value )
    {
        return parseInt( value, 0 );
    }

    public static long parseLong( Object obj )
    {
        return parseLong( obj, 0l );
    }

    public static long parseLong( Object obj, long defaultVal )
    {
        // Numbers are converted with longValue, which drops any fraction. Other objects are
        // trimmed and parsed as decimal, then as hex after a lower-case "0x" prefix: "0x1F" gives
        // 31, while "0X1F" gives the default.
        if ( obj == null )
        {
            return defaultVal;
        }
        else if ( obj instanceof Number )
        {
            return ((Number) obj).longValue();
        }
        else
        {
            String text= trim( obj.toString());
            try
            {
                return Long.parseLong( text );
            }
            catch ( NumberFormatException e )
            {
                if ( text.startsWith( "0x" ))
                {
                    try
                    {
                        return Long.parseLong( text.substring( 2 ), 16 );
                    }
                    catch ( NumberFormatException second )
                    {

                    }
                }

                return defaultVal;
            }
        }
    }

    /**
     * Same rules as parseLong but with int range; a decimal value outside int range falls back to
     * the default.
     */
    public static int parseInt( Object obj, int defaultVal )
    {
        if ( obj == null )
        {
            return defaultVal;
        }
        else if ( obj instanceof Number )
        {
            return ((Number) obj).intValue();
        }
        else
        {
            String text= trim( obj.toString());
            try
            {
                return Integer.parseInt( text );
            }
            catch ( NumberFormatException e )
            {
                if ( text.startsWith( "0x" ))
                {
                    try
                    {
                        return Integer.parseInt( text.substring( 2 ), 16 );
                    }
                    catch ( NumberFormatException second )
                    {
                        return defaultVal;
                    }
                }
                else
                {
                    return defaultVal;
                }
            }
        }
    }

    /**
     * Hash a PIN in the form expected by the server version.
     *
     * @param text
     * @return
     */
    public static String hashPin( String text )
    {
        // Servers at or above VERSION_10_2 expect the SHA-256 crypt of the MD5; older ones expect
        // the plain MD5 hex.
        if ( PropManager.getInstance().getServerVersionInt() >= VERSION_10_2 )
        {
            return hashMd5Sha256( text );
        }
        else
        {
            return md5( text );
        }
    }

    /**
     * Return SHA-256 crypt of the uppercase MD5 of a given string.
     *
     * @param text string to hash
     */
    public static String hashMd5Sha256( String text )
    {
        // Empty or null text gives "" without hashing.
        if ( isNullOrEmpty( text ) )
        {
            return "";
        }

        try
        {
            // The MD5 hex is upper-cased before hashing. PIN_HASH_SALT is passed as the crypt
            // salt, so the same PIN always produces the same result.
            return Crypt.crypt( md5( text ).toUpperCase( Locale.ENGLISH ).getBytes( "UTF-8" ), PIN_HASH_SALT );
        }
        catch ( Exception e )
        {
            Logger.error( "Error creating SHA256 of string.", e );
            // On any error the input text itself is returned after logging.
            return text;
        }
    }

    /**
     * Return MD5 of a given string as 32 char lower case hex.
     */
    public static String md5( String text )
    {
        if ( Utils.isNullOrEmpty( text ) )
        {
            return "";
        }

        try
        {
            // The digest is taken over the UTF-8 bytes of the text.
            MessageDigest algorithm= MessageDigest.getInstance( "MD5" );
            algorithm.update( text.getBytes( "UTF-8" ));

            // BigInteger with sign 1 treats the digest as positive, but toString(16) drops leading
            // zeros, so a digest starting with 0x0A gives only 31 digits.
            final String hash = new BigInteger( 1, algorithm.digest() ).toString( 16 );

            // Pads back to 32 lower-case digits by prefixing zeros and keeping the last 32
            // characters.
            return hash.length() < 32
                ? new StringBuffer( "00000000000000000000000000000000" ).append( hash ).substring( hash.length() )
                : hash;
        }
        catch ( Exception e )
        {
            Logger.error( "Error creating MD5 of string.", e );
            return text;
        }
    }

    /**
     * Null prints as "null". Elements are joined by commas without spaces; a null element throws
     * NullPointerException.
     */
    public static String arrayToString( Object []array )
    {
        if ( array == null )
        {
            return "null";
        }

        StringBuffer sb= new StringBuffer();
        sb.append( "[" );
        for ( int i= 0; i< array.length; i++ )
        {
            if ( i!= 0 )
            {
                sb.append( "," );
            }

            sb.append( array[i].toString() );
        }
        sb.append( "]" );

        return sb.toString();
    }

    public static String arrayToString( byte []array )
    {
        if ( array == null )
        {
            return "null";
        }

        StringBuffer sb= new StringBuffer();
        sb.append( "[" );
        for ( int i= 0; i< array.length; i++ )
        {
            if ( i!= 0 )
            {
                sb.append( "," );
            }

            // Bytes are printed as unsigned values, so (byte) 0xFF shows as 255.
            sb.append( 0xFF & array[i] );
        }
        sb.append( "]" );

        return sb.toString();
    }

    public static String arrayToString( int[] array )
    {
        if ( array == null )
        {
            return "null";
        }

        StringBuffer sb= new StringBuffer();
        sb.append( "[" );
        for ( int i= 0; i< array.length; i++ )
        {
            if ( i!= 0 )
            {
                sb.append( "," );
            }

            sb.append( array[i] );
        }
        sb.append( "]" );

        return sb.toString();
    }

    /**
     * Tests the lowest bit, which also works for negative values: -3 is odd.
     */
    public static boolean isOdd( long a )
    {
        return 0l != ( a & 1l );
    }

    public static boolean isOdd( int a )
    {
        return 0 != ( a & 1 );
    }

    public static boolean isEven( long a )
    {
        return 0l == ( a & 1l );
    }

    public static boolean isEven( int a )
    {
        return 0 == ( a & 1 );
    }

    /**
     * True only when every bit of flags is set in mask: mask 0b0110 with flags 0b0010 gives true,
     * with flags 0b0011 false. Flags 0 always give true.
     */
    public static boolean isAllFlagsSet( int mask, int flags )
    {
        return flags == ( mask & flags );
    }

    /**
     * True when mask and flags share at least one bit; flags 0 always give false.
     */
    public static boolean isAnyFlagSet( int mask, int flags )
    {
        return 0 != ( mask & flags );
    }

    /**
     * Constant true.
     */
    public static boolean wtf()
    {
        return true;
    }

    /**
     * Trim the given string, null gives an empty string.
     *
     * @param string
     * @return
     */
    public static String trim( String string )
    {
        // Null gives "", so callers can trim without checking for null.
        if ( string == null )
        {
            return "";
        }

        return string.trim();
    }

    public static boolean matchGlob( String checked, String glob )
    {
        // Splits the glob at "*" with empty pieces kept, so a leading or trailing star shows up as
        // an empty piece.
        String parts[]= Utils.split( glob, "*", 0, true );
        for ( int i= 0; i< parts.length; i++ )
        {
            // Each literal piece must sit at the front of what is left of the checked text.
            if ( !checked.startsWith( parts[i] ))
            {
                return false;
            }

            // The matched piece is consumed; the remainder becomes empty once it is used up.
            if ( checked.length() > parts[i].length() )
            {
                checked= checked.substring( parts[i].length() );
            }
            else
            {
                checked= "";
            }

            if ( i < parts.length-1 )
            {
                // Jumps ahead to the next literal: the first occurrence for middle pieces, the
                // last one for the final piece, so the final literal lines up with the end of the
                // text. "abc" against "a*c" leaves "bc" and then jumps to "c".
                int nextMatch= i+1 < parts.length-1 ? checked.indexOf( parts[i+1] ) : checked.lastIndexOf( parts[i+1] );
                // A position of 0 needs no jump, and -1 is left for the startsWith check above to
                // reject.
                if ( 0 < nextMatch )
                {
                    checked= checked.substring( nextMatch );
                }
            }
        }

        // Matches only when the whole text was consumed: "abc" matches "a*c" and "ab*", but "abcd"
        // does not match "a*c".
        return 0 == checked.length();
    }

    public static boolean matchGlobIgnoreCase( String checked, String glob )
    {
        // Lowers both sides with English rules before matching.
        return matchGlob( checked.toLowerCase(Locale.ENGLISH), glob.toLowerCase(Locale.ENGLISH) );
    }

    public static boolean valueEquals(byte[] array1, byte[] array2) {
        // Compares only the first array2.length elements; compare() checks the lengths first.
        for (int cnt = 0; cnt < array2.length; cnt++) {
            if (array1[cnt] != array2[cnt]) {
                return false;
            }
        }

        return true;
    }

    public static boolean valueEquals(int[] array1, int[] array2) {
        for (int cnt = 0; cnt < array2.length; cnt++) {
            if (array1[cnt] != array2[cnt]) {
                return false;
            }
        }

        return true;
    }

    public static boolean compare(byte[] array1, byte[] array2) {
        // Two nulls are equal, one null is not. Different lengths are unequal before any element
        // is compared.
        if (array1 == null || array2 == null) {
            return array1 == null && array2 == null;
        }

        if (array1.length != array2.length) {
            return false;
        }

        return valueEquals(array1, array2);
    }

    public static boolean compare(int[] array1, int[] array2) {
        if (array1 == null || array2 == null) {
            return array1 == null && array2 == null;
        }

        if (array1.length != array2.length) {
            return false;
        }

        return valueEquals(array1, array2);
    }

    public static boolean compare(String val1, String val2) {
        // Null and "" count as equal; otherwise it is an exact, case-sensitive comparison.
        if (Utils.isNullOrEmpty(val1)) {
            return Utils.isNullOrEmpty(val2);
        }

        return val1.equals(val2);
    }

    /**
     * Compare two object values.
     *
     * @return true when values are both null or are equals.
     */
    public static boolean compare(Object obj1, Object obj2) {
        // Two nulls are equal; otherwise the first object's equals decides.
        if (obj1 == null) {
            return obj2 == null;
        }

        return obj1.equals(obj2);
    }

    public static boolean compare(InetAddress address, byte[] ipAddr) {
        // Compares the raw address bytes, so an IPv4 address never equals a 16-byte array.
        return (address == null)? ipAddr == null : compare(address.getAddress(), ipAddr);
    }

    /**
     * Subtract array sub from array from, element by element.
     */
    public static void sub( int[] sub, int[] from )
    {
        // Modifies from in place. sub must have at least from.length elements.
        for ( int i= 0; i< from.length; i++ )
        {
            from[i] -= sub[i];
        }
    }

    /**
     * Subtract array sub from array from, starting at given index of from.
     */
    public static void sub( int[] sub, int[] from, int start )
    {
        // Starts at index start of from and reads sub from index 0: from [5, 5, 5] with sub [1, 2]
        // and start 1 becomes [5, 4, 3].
        for ( int i= start; i< from.length; i++ )
        {
            from[i] -= sub[ i - start ];
        }
    }

    /**
     * Add array add to array to, element by element.
     */
    public static void add( int[] add, int[] to )
    {
        // Adds in place into to; add must be at least as long.
        for ( int i= 0; i< to.length; i++ )
        {
            to[i] += add[i];
        }
    }

    /**
     * Add array add to array to, starting at given index of to.
     */
    public static void add( int[] add, int[] to, int start )
    {
        // Offset version: to[i] += add[i - start] for i from start to the end of to.
        for ( int i= start; i< to.length; i++ )
        {
            to[i] += add[ i - start ];
        }
    }

    /**
     * The length of vec1 decides how many terms are summed; vec2 must be at least as long.
     */
    public static double dot( double[] vec1, double[] vec2 )
    {
        double ret = 0;
        for ( int i= 0; i< vec1.length; i++ )
        {
            ret += vec1[i] * vec2[i];
        }

        return ret;
    }

    public static long dot( int[] vec1, int[] vec2 )
    {
        long ret= 0l;
        for ( int i= 0; i< vec1.length; i++ )
        {
            // Each product is computed in long, so large int pairs do not overflow before they are
            // summed.
            ret += (long) vec1[i] * vec2[i];
        }

        return ret;
    }

    public static double dot( int[] vec1, double[] vec2 )
    {
        double ret= 0;
        for ( int i= 0; i< vec1.length; i++ )
        {
            ret += vec1[i] * vec2[i];
        }

        return ret;
    }

    public static String getCharsetEncoding( byte[] bytes )
    {
        return getCharsetEncoding( bytes, 0, bytes.length );
    }

    /**
     * Detect the charset of the data, UTF-8 if unknown or unsupported.
     *
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static String getCharsetEncoding( byte[] data, final int offset, final int length )
    {
        // UTF-8 is both the fall-back and the result when detection finds nothing.
        String encoding = Constants.CHARSET_UTF_8;

        try
        {
            UniversalDetector encodingDetector= new UniversalDetector( null );

            // Feeds the whole range and then signals the end, which lets the detector settle on
            // its best guess.
            encodingDetector.handleData( data, offset, length );
            encodingDetector.dataEnd();

            String detectedEncoding = encodingDetector.getDetectedCharset();

            if ( isNullOrEmpty( detectedEncoding ))
            {
                return encoding;
            }

            // Encoding an empty string with the detected name checks that the JVM supports it;
            // unsupported names fall back to UTF-8.
            try
            {
                // check the detected charset is supported
                "".getBytes( detectedEncoding );
                return detectedEncoding;
            }
            catch ( UnsupportedEncodingException uee )
            {
            }

            return encoding;
        }
        catch ( Exception iaEx )
        {
            // Any detector error is logged and treated as undetected.
            Logger.error( "There was an error during encoding detection.", iaEx );
            return encoding;
        }
    }

    public static String[] combine( String []array1, String []array2 )
    {
        // A null side returns the other array itself, not a copy, unlike the other combine
        // overloads.
        if ( array1 == null )
        {
            return array2;
        }
        else if ( array2 == null )
        {
            return array1;
        }

        String []combined= new String[ array1.length+ array2.length ];

        int j= 0;
        for ( int i= 0; i< array1.length; i++ )
            combined[ j++ ] = array1[i];
        for ( int i= 0; i< array2.length; i++ )
            combined[ j++ ] = array2[i];

        return combined;
    }

    public static Object[] combine( Object []array1, Object []array2 )
    {
        if ( array1 == null )
        {
            // A null side returns a clone of the other, so the result never shares storage with
            // the caller's array.
            return Utils.duplicate( array2 );
        }
        else if ( array2 == null )
        {
            return Utils.duplicate( array1 );
        }

        // The result has the component type of array1, so two String arrays combine into a
        // String[]; elements of array2 that do not fit that type throw ArrayStoreException.
        Object []combined= (Object[]) Array.newInstance(
            array1.getClass().getComponentType(),
            array1.length+ array2.length
        );

        int j= 0;
        for ( int i= 0; i< array1.length; i++ )
            combined[ j++ ] = array1[i];
        for ( int i= 0; i< array2.length; i++ )
            combined[ j++ ] = array2[i];

        return combined;
    }

    public static byte[] combine( byte []array1, byte []array2 )
    {
        // Uses the full length of each non-null array.
        return combine(
            array1, array2,
            array1 != null ? array1.length : 0,
            array2 != null ? array2.length : 0
        );
    }

    public static byte[] combine( byte []array1, byte []array2,
                                  int len1, int len2 )
    {
        // With one side null, only the first len bytes of the other are copied; a length beyond
        // its end gives null from duplicate.
        if ( array1 == null )
        {
            return Utils.duplicate( array2, 0, len2 );
        }
        else if ( array2 == null )
        {
            return Utils.duplicate( array1, 0, len1 );
        }

        // Takes len1 bytes of array1 followed by len2 bytes of array2.
        byte []combined= new byte[ len1 + len2 ];

        int j= 0;
        for ( int i= 0; i< len1; i++ )
            combined[ j++ ] = array1[i];
        for ( int i= 0; i< len2; i++ )
            combined[ j++ ] = array2[i];

        return combined;
    }

    public static long[] combine( long[] array1, long[] array2 )
    {
        if ( array1 == null )
        {
            return Utils.duplicate( array2 );
        }
        else if ( array2 == null )
        {
            return Utils.duplicate( array1 );
        }

        long []combined= new long[ array1.length + array2.length ];

        int j= 0;
        for ( int i= 0; i< array1.length; i++ )
            combined[ j++ ] = array1[i];
        for ( int i= 0; i< array2.length; i++ )
            combined[ j++ ] = array2[i];

        return combined;
    }

    public static int[] combine( int[] array1, int[] array2 )
    {
        if ( array1 == null )
        {
            return Utils.duplicate( array2 );
        }
        else if ( array2 == null )
        {
            return Utils.duplicate( array1 );
        }

        int []combined= new int[ array1.length + array2.length ];

        int j= 0;
        for ( int i= 0; i< array1.length; i++ )
            combined[ j++ ] = array1[i];
        for ( int i= 0; i< array2.length; i++ )
            combined[ j++ ] = array2[i];

        return combined;
    }

    /**
     * True for an empty array as well.
     */
    public static boolean isZero( byte[] array )
    {
        for ( int i= 0; i< array.length; i++ )
            if ( 0 != array[i] )
                return false;

        return true;
    }

    public static boolean isZero( int[] array )
    {
        for ( int i= 0; i< array.length; i++ )
            if ( 0 != array[i] )
                return false;

        return true;
    }

    public static boolean isZero( double[] array )
    {
        return isZero( array, 0, array.length );
    }

    /**
     * Checks the half-open range start to end - 1; end is an index, not a length.
     */
    public static boolean isZero( double[] array, int start, int end )
    {
        for ( int i= start; i< end; i++ )
            if ( 0.0 != array[i] )
                return false;

        return true;
    }

    /**
     * Parse version string "a.b.c-d" into an int with the components at
     * bit offsets 26, 20, 11 and 0. Components are capped at 255.
     *
     * @param version
     * @return
     */
    public static int parseVersion( String version )
    {
        // Missing components stay 0.
        int[] segments= new int[4];
        for ( int index= 0, dotIndex= -1; index< 4; index++ )
        {
            try
            {
                int startIndex= dotIndex+ 1;

                // Stops parsing once nothing is left after the previous separator.
                if (0 < version.length() - startIndex)
                {
                    // components end with ".", "-", ":" or the end of string
                    dotIndex = version.indexOf( '.', startIndex );
                    // A component ends at the next ".", otherwise at the next "-", otherwise at
                    // the next ":", otherwise at the end of the text. "10.1.4-5" yields 10, 1, 4
                    // and 5.
                    if ( -1 == dotIndex )
                    {
                        dotIndex = version.indexOf( '-', startIndex );
                        if ( -1== dotIndex )
                        {
                            dotIndex = version.indexOf( ':', startIndex );
                            if ( -1 == dotIndex )
                            {
                                dotIndex = version.length();
                            }
                        }
                    }

                    // Each component is capped at 255 before packing.
                    segments[index]= Math.min( Integer.parseInt(
                        version.substring( startIndex, dotIndex )
                    ), 0xFF );

                    // Moves on to the next component; reaching the break below means the end of
                    // the text or a non-numeric component, and the components parsed so far are
                    // kept.
                    continue;
                }
            }
            catch ( NumberFormatException e )
            {
                if ( Logger.isDebug())
                {
                    Logger.debug( "Parsed version '" + version + "' has a non-numeric component.", e );
                }
            }

            break;
        }

        // Packs the components at bit offsets 26, 20, 11 and 0, the layout versionToString
        // unpacks. "10.1.4-5" gives 10 << 26 | 1 << 20 | 4 << 11 | 5.
        return segments[0] << 26 |
               segments[1] << 20 |
               segments[2] << 11 |
               segments[3];
    }

    /**
     * Wait until the condition is fulfilled, notified on the given lock.
     */
    public static boolean eventWait( Condition condition, Object lock ) throws InterruptedException
    {
        // Holds the lock for the whole wait, apart from the lock.wait calls, which release it
        // while waiting.
        synchronized ( lock )
        {
            return eventWait( condition, 0l, lock );
        }
    }

    /**
     * Wait until the condition is fulfilled or the timeout (ms, 0 = forever) elapses.
     */
    public static boolean eventWait( Condition condition, long timeout, Object lock ) throws InterruptedException
    {
        // The wait time is also used as the poll period, so the thread re-tests the condition only
        // when notified on the lock or when the full timeout ends.
        long waitTime = 0l == timeout ? Long.MAX_VALUE : timeout;

        synchronized ( lock )
        {
            return spinWait( condition, waitTime, lock, waitTime );
        }
    }

    /**
     * Without a lock, polls every 330 ms with no timeout until the condition holds or the
     * application stops.
     */
    public static boolean spinWait( Condition condition ) throws InterruptedException
    {
        return spinWait( condition, 0l, null );
    }

    public static boolean spinWait( Condition condition, long timeout ) throws InterruptedException
    {
        return spinWait( condition, timeout, null );
    }

    public static boolean spinWait( Condition condition, long timeout, Object lock ) throws InterruptedException
    {
        // Polls every 330 ms; a notify on the lock makes the next test happen sooner.
        return spinWait( condition, timeout, lock, 330l );
    }

    /**
     * Test the condition periodically until it is fulfilled or the timeout
     * (ms, 0 = forever) elapses.
     *
     * @return true if the condition was fulfilled
     * @throws InterruptedException when the application stops
     */
    public static boolean spinWait( Condition condition, long timeout, Object lock, long period ) throws InterruptedException
    {
        long start = System.currentTimeMillis();

        // A timeout of 0 means wait without limit.
        if ( 0l == timeout )
        {
            timeout = Long.MAX_VALUE;
        }

        // With no lock given, a private object is used, so the wait is a plain timed pause that
        // nothing can notify.
        if ( lock == null )
        {
            lock = new Object();
        }

        // The condition is tested first, so an already fulfilled condition returns true without
        // waiting.
        while ( AppState.isRunning())
        {
            if ( condition.test())
            {
                return true;
            }

            // Remaining time is measured from the start, so time spent in condition.test() counts
            // against the timeout.
            long remaining = timeout - System.currentTimeMillis() + start;
            if ( remaining <= 0l )
            {
                return false;
            }

            synchronized ( lock )
            {
                // Waits the shorter of the remaining time and the period, so the final wait never
                // oversteps the timeout.
                lock.wait( Math.min( remaining, period ));
            }
        }

        // Leaving the loop means the application stopped; this surfaces as InterruptedException
        // instead of a false result.
        throw new InterruptedException( "Application stopped, spin wait interrupted." );
    }

    /**
     * Call the action for each node of the tree, depth first.
     */
    public static void traverse( TreeAction action, Tree tree, int depth )
    {
        // Walks the given node and all of its following siblings, not just one node.
        for ( ; tree != null; tree = tree.getNext())
        {
            action.enteringNode( tree, depth );

            // Nodes with children get enteringSubtree and leavingSubtree calls with the child
            // depth around the recursion. enteringNode and leavingNode use the node's own depth,
            // because depth is restored before leavingNode.
            if ( tree.getChildCount() > 0 )
            {
                depth++;
                action.enteringSubtree( tree, depth );
                traverse( action, tree.getFstChild(), depth );
                action.leavingSubtree( tree, depth );
                depth--;
            }

            action.leavingNode( tree, depth );
        }
    }

    /**
     * No-op implementation of every callback, so callers can override only the ones they need.
     */
    public static class TreeActionImpl implements TreeAction
    {
        @Override
        public void enteringNode( Tree tree, int depth ) {}

        @Override
        public void enteringSubtree( Tree tree, int depth ) {}

        @Override
        public void leavingNode( Tree tree, int depth ) {}

        @Override
        public void leavingSubtree( Tree tree, int depth ) {}
    }

    /**
     * Callbacks for traverse, called in the order enteringNode, then enteringSubtree, the
     * children, leavingSubtree, and finally leavingNode.
     */
    public interface TreeAction {
        void enteringNode( Tree tree, int depth );

        void enteringSubtree( Tree tree, int depth );

        void leavingNode( Tree tree, int depth );

        void leavingSubtree( Tree tree, int depth );
    }

    public interface LongToVoidFn {
        void fn( long value );
    }

    public interface IntToVoidFn {
        void fn( int value );
    }

    public interface BoolToVoidFn {
        void fn( boolean value );
    }

    public interface ObjectToVoidFn {
        public void fn(Object o);
    }

    public interface VoidToVoidFn {
        void fn();
    }

    /**
     * Tested repeatedly by spinWait and eventWait; it should answer quickly and without blocking,
     * since it may run while the wait lock is held.
     */
    public interface Condition {
        boolean test();
    }
}
