package cz.obranix.embedded.core.spooler;

import org.json.JSONException;
import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.cipher.Ciph;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.net.dto.printjobs.JobDTO;
import cz.obranix.embedded.core.session.job.JobManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalJob extends SiteJob {
	public static int SENDING_FIN_WAIT = 300;

	public static String STORE_PATH = "/spooler/store";
	public static String WORK_PATH = "/spooler/work";

	public LocalJob() {
		this(Utils.getUid());
	}

	public LocalJob(long localUid) {
		super(localUid);
		this.encrypted = false;
	}

	public LocalJob(String hexId) {
		this(Long.parseLong(hexId, 16));
	}

	private String getFilePath(String basePath) {
		StringBuffer buf = new StringBuffer(32);
		buf.append(basePath);
		buf.append('/');
		appendJobId(buf);

		return buf.toString();
	}

	public static LocalJob load(String hexId)
			throws IOException, JsonConverter.JsonParseException, JSONException {
		LocalJob job = new LocalJob(hexId);

		JobDTO jobDto =
				(JobDTO) JsonConverter.fromJson(
						Utils.loadString(job.getInfoPath()),
						JobDTO.class
				);

		job.fromJobDto(jobDto);

		return job;
	}

	public static LocalJob tryLoad(String hexId) {
		LocalJob job = null;

		try {
			job = load(hexId);
		} catch (Exception err) {
			Logger.error("Error loading job info for ID '" + hexId + "'.", err);
		}

		return job;
	}



	private long expandedSize;

	// reservedSize represents how much space this job has requested in the job manager
	private long reservedSize;

	/**
	 * byte offset in the job data where the modified job name PJL is inserted
	 */
	public int pjlBottomInjectionIndex = -1;

	public synchronized void deleteWorkData() throws IOException {
		storeData(true);
	}

	public synchronized void expandData(boolean moveFile) throws IOException {
		if(isExpanded()) {
			log.verbose("data already expanded, expand request ignored");
			return;
		}

		if(!isStored()) {
			log.verbose("no stored data available, expand request ignored");
			return;
		}

		if(!encrypted) {
			log.verbose("data not encrypted, expand request ignored");
			return;
		}

		HddStorage storage = HddStorage.getInstance();

		if(moveFile) {
			log.debug("expanding stored data, invoking file move & decrypt");

			// reserve twice the stored size plus padding before decrypting
			reserveStorageIfLess(storedSize * 2 + 32);

			String storePath = getStorePath();
			Ciph.getInstance().decrypt(storePath, getWorkPath(), null);

			expandedSize = storage.getFileLen(getWorkPath());

			storage.delete(getStorePath());
			storedSize = 0;

			// update reservation
			reserveStorage(expandedSize);
		} else {
			log.debug("expanding stored data, invoking file copy & decrypt");
			// reserve twice the stored size plus padding before decrypting
			reserveStorageIfLess(storedSize * 2 + 32);

			// invoke copy & decrypt
			Ciph.getInstance().decrypt(getStorePath(), getWorkPath(), null);

			expandedSize = storage.getFileLen(getWorkPath());

			// update reservation
			reserveStorage(expandedSize + storedSize);
		}
	}

	@Override
	public void fromJobDto(JobDTO jobDto) throws JSONException {
		super.fromJobDto(jobDto);

		pjlBottomInjectionIndex = jobDto.getPjlBottomInjectionIndex();
	}

	public synchronized String getDataPath() {
		return getFilePath(isExpanded() ? WORK_PATH : STORE_PATH);
	}

	/**
	 * Data size of stored data or, if not available, expanded data.
	 */
	@Override
	public synchronized long getDataSize() {
		return 0 != storedSize ? storedSize : expandedSize;
	}

	public InputStream getDataStream() throws IOException {
		return getDataStream(true);
	}

	/**
	 * @return the expandedSize
	 */
	public synchronized long getExpandedSize() {
		return expandedSize;
	}

	public String getFileName() {
		StringBuffer buf = new StringBuffer();
		appendJobId(buf);

		return buf.toString();
	}

	public String getInfoPath() {
		return getFilePath(INFO_PATH);
	}

	@Override
	public JobManager getManager() {
		return LocalJobManager.getInstance();
	}

	/**
	 * @return the pjlBottomInjectionIndex
	 */
	public int getPjlBottomInjectionIndex() {
		return pjlBottomInjectionIndex;
	}

	/**
	 * @return the reservedSize
	 */
	public synchronized long getReservedSize() {
		return reservedSize;
	}

	public String getStorePath() {
		return getFilePath(STORE_PATH);
	}

	public String getWorkPath() {
		return getFilePath(WORK_PATH);
	}

	public synchronized boolean isExpanded() {
		return expandedSize > 0;
	}

	/**
	 * Is the job ok ? Does not check the job data in the file system.
	 */
	@Override
	public boolean isValid(boolean log) {
		return isValid(false, log);
	}

	@Override
	public synchronized void normalize() {
		super.normalize();

		if(!encrypted || (expandedSize < 0)) {
			expandedSize = 0;
		}

		// make sure the reservation covers the data
		if(reservedSize < (storedSize + expandedSize)) {
			tryReserveStorage(storedSize + expandedSize);
		}
	}

	public void parse(Parser parser) throws IOException {
		expandData(false);
		parser.parse(getDataPath(), this);
	}

	/**
	 * Print the job to a stream.
	 *
	 * @param out
	 *            Output stream to print to
	 * @throws IOException
	 *             Job couldn't have been loaded or IO error on sending data.
	 * @throws InterruptedException
	 */
	public void print(OutputStream out, PjlModifier pjlModifier)
			throws IOException, InterruptedException {
		sendData(out, true, pjlModifier);
		markPrinted();
	}

	/**
	 * Receive job data directly from the supplied stream.
	 *
	 * @param in
	 *            Stream to receive the data from.
	 * @param length
	 *            Receive constraint, at most length bytes.
	 * @throws IOException
	 *             The stream has been closed.
	 */
	public synchronized void receiveData(InputStream in, long length)
			throws IOException {
		long totalLen = 0;

		OutputStream out = null;

		try {
			wipeFromStorage();

			String path =
					encrypted ? getWorkPath() : getStorePath();
			out = HddStorage.getInstance().openWrite(path);

			// increment the file size progressively
			// so we can reserve the amount that is really got written into
			// the storage
			int lenToCopy;
			while(((lenToCopy = (int)Math.min(
					length - totalLen, 32767L
			)) > 0)) {
				// encrypted data will need twice as much space
				long storageReq = lenToCopy + totalLen;
				if(encrypted) {
					storageReq *= 2;
				}

				reserveStorage(storageReq);
				int fileLen = Utils.copy(in, out, lenToCopy);

				totalLen += fileLen;
				if(0 >= fileLen) {
					// the stream has been closed
					break;
				}
			}

			out.close();

			if(encrypted) {
				// the received data stay in the work area as expanded data
				expandedSize = totalLen;

				// reserve twice the size plus padding for the later encryption
				reserveStorage(totalLen * 2 + 32);
			} else {
				// update reservation after operation
				storedSize = totalLen;
				reserveStorage(storedSize);
			}
		} catch(Throwable err) {
			// wipe the incomplete content from the storage and update the
			// reservation accordingly
			if(null != out) {
				log.error("error during data reception; " + totalLen
						+ " bytes received.");

				try {
					out.close();
				} catch(IOException closeErr) {}
				try {
					wipeFromStorage();
				} catch(IOException wipeErr) {}
			}
			throw err;
		}
	}

	public synchronized void reserveStorage(long size) throws IOException {
		long delta = size - reservedSize;
		LocalJobManager.getInstance().alloc(delta);

		reservedSize = size;
	}

	public synchronized void reserveStorageIfLess(long size) throws IOException {
		long delta = size - reservedSize;
		if(0 < delta) {
			reserveStorage(size);
		}
	}

	public synchronized void save() throws IOException {
		normalize();

		JobDTO jobDto = toJobDto();
		String jobDtoData = JsonConverter.toJson(jobDto);

		Utils.saveString(jobDtoData, getInfoPath());
	}

	public void sendData(OutputStream out, boolean decrypt,
			PjlModifier pjlModifier) throws IOException, InterruptedException {
		InputStream in = null;
		try {
			long dataSize = getDataSize();
			in = getDataStream(decrypt);

			if((null != pjlModifier) && (0 < pjlBottomInjectionIndex)) {
				String jobNamePjl = pjlModifier.getModifiedJobNamePjl(this);

				Utils.copy(in, out, pjlBottomInjectionIndex);
				out.write(jobNamePjl.getBytes("UTF-8"));
				Utils.copy(in, out, dataSize - pjlBottomInjectionIndex);
			} else {
				Utils.copy(in, out, dataSize);
			}

			out.flush();
			Thread.sleep(SENDING_FIN_WAIT);
		} finally {
			Utils.close(in);
		}
	}

	/**
	 * @param expandedSize
	 *            the expandedSize to set
	 */
	public synchronized void setExpandedSize(long expandedSize) {
		this.expandedSize = expandedSize;
	}

	/**
	 * @param pjlBottomInjectionIndex
	 *            the pjlBottomInjectionIndex to set
	 */
	public void setPjlBottomInjectionIndex(int pjlBottomInjectionIndex) {
		this.pjlBottomInjectionIndex = pjlBottomInjectionIndex;
	}

	public synchronized void storeData(boolean moveFile) throws IOException {
		if(!isValid()) {
			throw new IOException("invalid job info structure");
		}

		if(isStored()) {
			log.debug("data already stored, store request ignored");
			return;
		}

		if(!isExpanded()) {
			log.debug("no expanded data available, store request ignored");
			return;
		}

		if(!encrypted) {
			// no encryption, just move the file
			log.debug("storing expanded data without encryption, invoking file move");

			// Note that we reserve the whole size of the expanded data, not the
			// difference.
			reserveStorage(expandedSize);
			HddStorage.getInstance().rename(getWorkPath(), getStorePath());

			storedSize = expandedSize;
			expandedSize = 0;

			return;
		}

		HddStorage storage = HddStorage.getInstance();

		if(moveFile) {
			log.debug("storing expanded data, invoking file move & encrypt");
			// try to reserve space: twice the expanded size plus padding
			long requiredAvailFileSpace = expandedSize * 2 + 32;
			reserveStorageIfLess(requiredAvailFileSpace);

			String storePath = getStorePath();

			Ciph.getInstance().encrypt(getWorkPath(), storePath, null);

			storedSize = storage.getFileLen(storePath);

			storage.delete(getWorkPath());

			expandedSize = 0;

			// update reservation to the real value of encrypted file's size
			reserveStorage(storedSize);
		} else {
			log.debug("storing expanded data, invoking file copy & encrypt");
			// reserve twice the expanded size plus padding before encrypting
			reserveStorageIfLess(expandedSize * 2 + 32);

			// invoke copy & encrypt
			Ciph.getInstance().encrypt(getWorkPath(), getStorePath(), null);

			storedSize = storage.getFileLen(getStorePath());

			// update reservation to the encrypted file's size plus the kept expanded data
			reserveStorage(storedSize + expandedSize);
		}
	}

	@Override
	public JobDTO toJobDto() {
		JobDTO jobDto = super.toJobDto();
		jobDto.setPjlBottomInjectionIndex(pjlBottomInjectionIndex);

		return jobDto;
	}

	/**
	 * Prints concise info about the job.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(32);

		buf.append("Local job ");
		appendJobId(buf);

		if(!Utils.isNullOrEmpty(ownerLogin)) {
			buf.append(" owner login '").append(ownerLogin).append("'");
		}

		String queueName = getQueueName();
		if(!Utils.isNullOrEmpty(queueName)) {
			buf.append(" queue ").append(queueName);
		}

		return buf.toString();
	}

	/**
	 * Returns true on success.
	 *
	 * @see #reserveStorage(long)
	 */
	public boolean tryReserveStorage(long size) {
		boolean success = true;

		try {
			reserveStorage(size);
		} catch(IOException err) {
			success = false;
		}

		return success;
	}

	public synchronized boolean trySave() {
		try {
			JobDTO jobDto = toJobDto();
			String jobDtoData = JsonConverter.toJson(jobDto);

			Utils.saveString(jobDtoData, getInfoPath());
		} catch(IOException err) {
			log.error("exception while accessing the data file", err);

			return false;
		}

		return true;
	}

	/**
	 * Deletes the data files and frees up the reservation.
	 *
	 * @return true if the removal didn't throw an error, false otherwise
	 */
	public synchronized boolean tryWipeFromStorage() {
		boolean success = true;

		try {
			wipeFromStorage();
		} catch(IOException err) {
			log.error("Error deleting the local job.", err);
			success = false;
		}

		return success;
	}

	/**
	 * Deletes the data files and frees up the reservation. Fails if the job is
	 * locked.
	 */
	public synchronized void wipeFromStorage() throws IOException {
		if(isLocked()) {
			throw new IOException("The job is locked (lock ref count "
					+ lockCount + ").");
		}

		HddStorage.getInstance().delete(getStorePath());
		HddStorage.getInstance().delete(getWorkPath());
		HddStorage.getInstance().delete(getInfoPath());

		storedSize = 0;
		expandedSize = 0;
		reserveStorage(0);
	}

	public synchronized InputStream getDataStream(boolean decrypt)
			throws IOException {
		InputStream in;

		String filePath = getDataPath();
		InputStream inDataFile = HddStorage.getInstance().openRead(filePath);
		if(encrypted && decrypt && !isExpanded()) {
			in = Ciph.getInstance().getDecStream(inDataFile, null);
		} else {
			in = inDataFile;
		}
		return in;
	}

	public boolean isValid(boolean validFileSizes, boolean log) {
		if(!super.isValid(log)) {
			return false;
		}

		if(expandedSize < 0) {
			if(log) {
				this.log.error("invalid - expanded data size negative");
			}
			return false;
		}

		if(reservedSize < (storedSize + expandedSize)) {
			if(log) {
				this.log.error("invalid - not enough reserved storage space "
						+ reservedSize + "vs data length " + (storedSize
						+ expandedSize));
			}

			return false;
		}

		if(!validFileSizes) {
			return true;
		}

		try {
			if(0 == storedSize && 0 == expandedSize) {
				if(log) {
					this.log.error("invalid - no job data available");
				}

				return false;
			}

			if(0 < storedSize) {
				String storePath = getStorePath();
				long storageFileLen =
						HddStorage.getInstance().getFileLen(storePath);

				if(storedSize != storageFileLen) {
					if(log) {
						this.log.error("invalid - stored and real data sizes differ ("
								+ storedSize + " vs " + storageFileLen + ")");
					}

					return false;
				}
			}

			if(0 < expandedSize) {
				String workPath = getWorkPath();
				long workFileLen =
						HddStorage.getInstance().getFileLen(workPath);

				if(expandedSize != workFileLen) {
					if(log) {
						this.log.error("invalid - invalid expanded data size "
								+ expandedSize + " vs file length " + workFileLen);
					}

					return false;
				}
			}
		} catch(IOException err) {
			this.log.error("invalid - exception while accessing the data file",
					err);

			return false;
		}

		return true;
	}

	@Override
	public boolean isRemote() {
		return false;
	}
}
