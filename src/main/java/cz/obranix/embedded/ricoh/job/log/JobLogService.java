/*
 * Background Android service that polls the device job log through a REST client and reports
 * finished jobs to registered listeners. onStartCommand creates the client once and starts init on
 * a worker thread when none is running. init waits on the service monitor for up to 60 s, then
 * queries entries newest first to record a starting log id. On its first successful query it hands
 * over to processJobLog, which queries entries in ascending order from that id and sorts them into
 * completed and failed lists. Both loops share isRunning, jobLogFrequence and lastUsedLogId, and
 * they switch to a 30 s interval while the REST call returns null. The listener manager is static,
 * so registrations outlive any single service instance.
 */
package cz.obranix.embedded.ricoh.job.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.ricoh.backend.RestClient;
import cz.obranix.embedded.ricoh.backend.RestClientFactory;
import cz.obranix.embedded.ricoh.job.log.dto.JobLog;
import cz.obranix.embedded.ricoh.job.log.dto.MachineLog;
import cz.obranix.embedded.ricoh.listener.GenericState;
import cz.obranix.embedded.ricoh.listener.GenericStateManager;

import java.util.LinkedList;
import java.util.List;

public class JobLogService
    extends Service
{

    /**
     * Interface for listeners on job logs list
     */
    public interface JobsListener
        extends GenericState<List<MachineLog>>
    {
        /**
         * Receives only entries whose finish state is "ended-incomplete"; those same entries also
         * reach onCompletedJob.
         */
        void onFailedJob(List<MachineLog> failedJobs);

        void onCompletedJob(List<MachineLog> completedJobs);
    }

    /**
     * Static, so the static register/remove methods work before the service starts and across its
     * restarts.
     */
    private static final GenericStateManager<JobsListener, List<MachineLog>> stateManager = new GenericStateManager<>();

    /**
     * How long we should wait before querying the JobLog
     */
    public static final int JOB_LOG_FREQUENCY = 10000; // ms

    /**
     * Starting id for processJobLog's ascending query; null when the initial descending query
     * returned no entries.
     */
    private String lastUsedLogId;

    /**
     * Volatile because onStartCommand and onDestroy write it on the main thread while the worker
     * thread reads it.
     */
    private volatile boolean isRunning;

    private RestClient restClient;

    /**
     * Current poll interval: 10 s normally, 30 s after a null REST result, and back to 10 s on the
     * next non-null result.
     */
    private int jobLogFrequence = JOB_LOG_FREQUENCY;

    /**
     * How long we should wait after a failed getJobLog call
     */
    public static final int JOB_LOG_FREQUENCY_AFTER_FAIL = 30 * 1000; // ms

    /**
     * How many attempts to read the JobLog should we attempt
     * before giving up
     */
    public static final int NUMBER_OF_FAILS = 30;

    /**
     * Synchronized so that wait can be called; wait releases the monitor while it sleeps.
     */
    private synchronized void init()
    {
        Logger.finer("JobLog service waiting 60s to be initialized...");
        try
        {
            wait(60000);
        }
        catch (InterruptedException e1)
        {
            // An interrupt during the first wait is only logged, and initialization carries on.
            Logger.finer("JobLog service initialization interrupted", e1);
        }
        Logger.finer("JobLog service being initialized...");
        int failCount = 0;
        // onDestroy may have cleared the flag during the 60 s wait.
        if (!isRunning)
        {
            return;
        }
        while (isRunning && failCount < NUMBER_OF_FAILS)
        {
            try
            {
                wait(jobLogFrequence);

                if (!isRunning)
                {
                    Logger.debug("JobLog service initialization stopped...");
                    break;
                }

                // No starting id, newest entries first; the result is used only to pick the
                // starting id.
                final JobLog jobLog = restClient.getJobLog(null, "descending", null, 0, 0,
                        false, true);

                // A null result does not count as a failure, so repeated nulls never end the loop;
                // the info line is logged once for each outage, when the interval first switches
                // to 30 s.
                if( jobLog == null )
                {
                    if( jobLogFrequence != JOB_LOG_FREQUENCY_AFTER_FAIL )
                    {
                        Logger.info("JobLog failed; unknown machine admin credentials or " +
                                "system busy; will wait and retry; this message will not be logged " +
                                "again until the JobLog system is responsive again");

                        jobLogFrequence = JOB_LOG_FREQUENCY_AFTER_FAIL;
                    }
                    continue;
                }

                if( jobLogFrequence != JOB_LOG_FREQUENCY )
                {
                    Logger.info("JobLog responsive again");

                    jobLogFrequence = JOB_LOG_FREQUENCY;
                }

                final MachineLog[] machineLog = jobLog.getMachineLog();
                if( machineLog != null && machineLog.length > 0 )
                {
                    Logger.warning("That many job log entries got marked as sent but were not really processed: " + machineLog.length);
                    // The first entry of the descending list becomes the id that ascending polling
                    // starts from.
                    lastUsedLogId = machineLog[ 0 ].getLogProperty().getLogId();
                }
                else
                {
                    lastUsedLogId = null;
                }

                failCount = 0;
                // processJobLog re-enters the monitor already held by this thread. It clears
                // isRunning when it returns, so this loop ends and never retries initialization.
                processJobLog();

            }
            catch(InterruptedException ie )
            {
                Logger.finer("Job log thread interrupted", ie);
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
                break;
            }
            catch (Exception e)
            {
                Logger.finer("JobLog Service exception", e);
                failCount++;
                // Only consecutive exceptions count, because each success resets failCount. At the
                // 10 s interval, 30 failures take about 300 s of waiting.
                if (failCount >= NUMBER_OF_FAILS)
                {
                    Logger.error("Can't initialize JobLog collecting thread", e);
                    break;
                }
            }
        }
        // Clearing the flag lets a later onStartCommand start a new worker thread.
        isRunning = false;
    }

    private synchronized void processJobLog()
    {

        Logger.debug("JobLog service started...");
        int failCount = 0;

        while (isRunning && failCount < NUMBER_OF_FAILS )
        {
            try
            {
                // Waiting on the monitor, rather than sleeping, keeps the interval paced while
                // still letting a notify wake the thread.
                wait(jobLogFrequence);

                if (!isRunning)
                {
                    // continue re-checks the loop condition, which is now false, so the loop
                    // exits.
                    continue;
                }

                // Entries from lastUsedLogId onward, oldest first. This loop never changes
                // lastUsedLogId.
                final JobLog jobLog = restClient.getJobLog(lastUsedLogId, "ascending",
                        null, 0, 0, true, true);

                if( jobLog == null )
                {
                    if( jobLogFrequence != JOB_LOG_FREQUENCY_AFTER_FAIL )
                    {
                        Logger.info("JobLog failed; unknown machine admin credentials or " +
                                "system busy; will wait and retry; this message will not be logged " +
                                "again until the JobLog system is responsive again");

                        jobLogFrequence = JOB_LOG_FREQUENCY_AFTER_FAIL;
                    }
                    continue;
                }

                if( jobLogFrequence != JOB_LOG_FREQUENCY )
                {
                    Logger.info("JobLog responsive again");

                    jobLogFrequence = JOB_LOG_FREQUENCY;
                }

                final MachineLog[] rawMachineLogs = jobLog.getMachineLog();
                if( rawMachineLogs != null && rawMachineLogs.length > 0 )
                {
                    final List<MachineLog> failedJobs = new LinkedList<>();
                    final List<MachineLog> completedJobs = new LinkedList<>();

                    // Categorize the jobs
                    for( final MachineLog rawMachineLog : rawMachineLogs )
                    {

                        final String machineState = rawMachineLog.getFinishState();
                        // An entry without a finish state goes to neither list.
                        if( machineState == null )
                        {
                            Logger.finer("Ignoring the log entry without finish state: " + rawMachineLog);
                            continue;
                        }

                        switch( machineState )
                        {
                            // Falls through on purpose: an "ended-incomplete" entry is added to
                            // failedJobs and also to completedJobs. For example, the states
                            // [completed, ended-incomplete] give two completed entries and one
                            // failed entry.
                            case "ended-incomplete":
                                failedJobs.add(rawMachineLog);
                                // Fall through
                            case "completed":
                                completedJobs.add( rawMachineLog );
                                break;
                            // This continue moves on to the next log entry; other states are
                            // ignored.
                            default:
                                Logger.finer("Ignoring the log entry with finish state: " + machineState + ": " + rawMachineLog);
                                continue;
                        }
                    }

                    // Invoke the listeners
                    invokeCompletedJobsListener( completedJobs );
                    // Completed listeners run for every response that has entries, even when every
                    // entry was ignored and the list is empty. Failed listeners run only when at
                    // least one entry failed.
                    if( !failedJobs.isEmpty() )
                    {
                        Logger.warning("These jobs did not finish correctly; please, verify: " + failedJobs);
                        invokeFailedJobsListeners( failedJobs );
                    }
                }
                failCount = 0;
            }
            catch(InterruptedException ie )
            {
                Logger.finer("Job log thread interrupted", ie);
                Thread.currentThread().interrupt();
                break;
            }
            catch (Exception e)
            {
                Logger.finer("JobLog Service exception", e);
                // There is no break here; the while condition ends the loop once 30 exceptions
                // have happened in a row.
                failCount++;
            }
        }

        isRunning = false;
        Logger.debug("JobLog Service stopped...");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Start-only service; returning null means clients cannot bind to it.
        return null;
    }

    public static void registerJobsListener(JobsListener listener)
    {
        stateManager.registerListener( listener );
    }

    public static void removeJobsListener(JobsListener listener)
    {
        stateManager.removeListener( listener );
    }

    public void invokeAllJobsListeners(List<MachineLog> currentJobs)
    {
        // Delivered as onChange(null, currentJobs) through the manager.
        stateManager.invokeListeners( currentJobs );
    }

    public void invokeCompletedJobsListener(List<MachineLog> currentJobs)
    {
        // Each listener's exception is logged, so the listeners after it still run.
        for( JobsListener listener : stateManager.getListeners() )
        {
            try
            {
                listener.onCompletedJob( currentJobs );
            }
            catch (Exception e)
            {
                Logger.error("Exception", e);
            }
        }
    }

    public void invokeFailedJobsListeners(List<MachineLog> currentJobs)
    {
        for( JobsListener listener : stateManager.getListeners() )
        {
            try
            {
                listener.onFailedJob( currentJobs );
            }
            catch (Exception e)
            {
                Logger.error("Exception", e);
            }
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The worker thread sees the cleared flag only after its current wait ends, which takes up
        // to 30 s.
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // The client is created once for each service instance and reused by both loops.
        if (restClient == null)
        {
            restClient = RestClientFactory.getRestClient();
        }
        // Repeated start commands do not start a second polling thread.
        if (!isRunning)
        {
            isRunning = true;
            Utils.runAsync( this::init, "JobLog");
        }
        // START_NOT_STICKY: the system does not restart the service if it kills the process.
        return Service.START_NOT_STICKY;
    }
}
