/*
 * Keeps job records in two hash maps, one keyed by record id and one by device job id, kept in
 * step because adding and removing go through both. Every repository method locks the instance, so
 * getOrCreateJob looks up and inserts as one step. The snapshot methods copy the values so callers
 * can iterate without holding the lock.
 */
package cz.obranix.embedded.core.job;

import cz.obranix.embedded.core.session.job.JobRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class JobRecordRepository {

    private final HashMap<Object, JobRecord> jobsById = new HashMap<>();
    private final HashMap<String, JobRecord> jobsByDeviceJobId = new HashMap<>();

    public synchronized void addJob(JobRecord job) {
        // A duplicate id or device job id replaces the entry only in its own map, so the other map
        // may keep the older record.
        jobsById          .put(job.getId(),         job);
        jobsByDeviceJobId .put(job.getDeviceJobId(),job);
    }

    public synchronized boolean exists(Object id) {
        return jobsById.containsKey(id);
    }

    public synchronized JobRecord getJobByDeviceJobId(String deviceJobId) {
        return jobsByDeviceJobId.get(deviceJobId);
    }

    public synchronized JobRecord getJobById(Object id) {
        return jobsById.get(id);
    }

    public synchronized JobRecord[] getJobs() {
        return jobsById.values().toArray(new JobRecord[]{});
    }

    public synchronized Collection<JobRecord> getJobsCollection() {
        return new ArrayList<>(jobsById.values());
    }

    public synchronized Iterator<JobRecord> getJobsIterator() {
        // Iterates a copy, so later repository changes cannot break iteration and the iterator's
        // remove leaves the repository untouched.
        return new ArrayList<>(jobsById.values()).iterator();
    }

    public interface JobRecordMaker {
        JobRecord make(String deviceJobId);
    }

    public synchronized JobRecord getOrCreateJob(String deviceJobId, JobRecordMaker jobRecordMaker) {
        JobRecord jobRecord = getJobByDeviceJobId(deviceJobId);
        if (jobRecord == null) {
            // The maker runs only when no record has this device job id, and runs while the lock
            // is held.
            jobRecord = jobRecordMaker.make(deviceJobId);
            addJob(jobRecord);
        }
        return jobRecord;
    }

    public synchronized boolean isEmpty() {
        return jobsById.isEmpty();
    }

    public synchronized void removeJobById(Object id) {
        // The removed record supplies its device job id for clearing the second map.
        JobRecord job = jobsById.remove(id);
        if (job != null) {
            jobsByDeviceJobId.remove( job.getDeviceJobId() );
        }
    }
}
