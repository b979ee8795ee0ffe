package gov.rallaren.dsd.scishare.services.sciftp;

import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.netlogger.LogMessage;
import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * This class represents a parallel sftp service.
 * 
 */
public class ParallelSFTP extends ScishareFTPService implements ScishareConstants {

    /**
     * The maximum number of allowable parallel transfers.
     */
    static int MAX_PARALLEL = 3;

    /**
     * Largest number of bytes handed to one piece transfer; a bigger pending block is split at
     * this size before it is started.
     */
    static int BLOCK_SIZE = 100000;

    /**
     * The attribute specifying the name of the local file in the service
     * description.
     * <p/>
     * The value of this attribute is the fully qualified name of the file on
     * the local machine.
     */
    static String LOCAL_FILE = "LOCAL_FILE";

    /**
     * Key of the attribute holding the remote file length in bytes as a decimal string; it is
     * parsed again on every use.
     */
    static String LENGTH = "LENGTH";

    /**
     * Key of the attribute holding the still-missing ranges in the "low,high:low,high" form; it is
     * rewritten after each completed piece.
     */
    static String MISSING_BLOCKS = "MISSING_BLOCKS";

    ServiceDescription sftpDesc;

    /**
     * Sources that have a piece in progress; chooseServer moves a source here from readySources.
     */
    Map /*ServiceDescription maps to TransferEntry*/ activeSources;

    Map /*ServiceDescription maps to TransferEntry*/ readySources;

    private Map /*ServiceDescription maps to TransferEntry*/ failedSources;

    PSFTPStatus status = new PSFTPStatus();

    /**
     * Number of pieces that have finished or been given up since the worker last read it; the
     * worker subtracts it from its own running count.
     */
    int count;

    private int numBytesRead;

    /**
     * Number of tenth-of-file progress reports sent so far.
     */
    int numReport;

    /**
     * Guards the source maps, count, threadRunning and the status; every wait and notifyAll in
     * this class uses it.
     */
    Object lock = new Object();

    /**
     * Set while a worker thread runs; doStart waits on it so that only one worker exists at a
     * time.
     */
    boolean threadRunning = false;

    PendingBlocks pending;

    private String userIdentity;

    private boolean isTrusted;

    ParallelSFTP() {
        super();
    }

    /**
     * Initializes the ParallelSFTP with the given ServiceDescription.
     * <p/>
     * The ServiceDescription MUST contain a protocol of sftp. If it is not,
     * then the method throws an <code>IllegalArgumentException</code>.
     * <p/>
     * A ParallelSFTP may be initialized with an existing <code>PendingBlock</code>
     * list if the ServiceDescription contains attributes with the key
     * <code>ParallelSFTP.MISSING_BLOCKS</code> and
     * <code>ParallelSFTP.LENGTH</code>. The <code>LENGTH</code> attribute is
     * a String representation of the remote file length in bytes. The missing
     * blocks value is a String representation of the missing blocks. The missing
     * block format is: lower,high:lower2,high2... lower and high are offsets
     * in bytes, and the colon separates bytes ranges.
     * <p/>
     * The ServiceDescription is treated as a <code>ScishareFTPDescription</code>
     * and a TransferEntry is created for each location it lists. These instances
     * are placed in the <code>readySources</code> map.
     * <p/>
     * Lastly, the PendingBlocks list is either initialized with the portion of
     * the file is missing or left as a PendingBlocks list with an entire file
     * null block left in it.
     * 
     * @param sd the ServiceDescription of this service.
     */
    protected void init(ServiceDescription sd) {
        if (!sd.getProtocol().equalsIgnoreCase("sftp")) {
            ScishareLog.info(this, "illegal protocol - expected sftp - got ", sd
                    .getProtocol(), null);
            throw new IllegalArgumentException("illegal protocol - expected sftp - got "
                    + sd.getProtocol());
        }

        sftpDesc = sd;

        // Assumes sd is a ScishareFTPDescription; any other kind throws ClassCastException here.
        List lar = ((ScishareFTPDescription) sd).getLocationsList();

        activeSources = new HashMap(lar.size());
        readySources = new HashMap(lar.size());
        failedSources = new HashMap(lar.size());

        for (Iterator iter = lar.iterator(); iter.hasNext();) {
            readySources.put(iter.next(), new TransferEntry());
        }

        // Without a missing-blocks list the whole file, 0 to LENGTH, is pending; with one, the
        // bytes already held are LENGTH minus the listed sizes.
        if (sftpDesc.getValue(MISSING_BLOCKS) == null) {
            pending = new PendingBlocks(Integer.parseInt(sftpDesc.getValue(LENGTH)));
            numBytesRead = 0;
        } else {
            pending = new PendingBlocks(sftpDesc.getValue(MISSING_BLOCKS));
            numBytesRead = pending.getBytesReceived(Integer.parseInt(sftpDesc
                    .getValue(LENGTH)));
        }

        ScishareLog.debug(this, "readySources\n", readySources, null);
    }

    protected void doConnect() throws IOException {
        start();
    }

    protected void doDisconnect() throws IOException {
        stop();
    }

    protected OutputStream doGetOutputStream() throws IOException {
        throw new UnsupportedOperationException("cannot get output stream for this service");
    }

    protected InputStream doGetInputStream() throws IOException {
        throw new UnsupportedOperationException("cannot get input stream for this service");
    }

    protected void doFlush() throws IOException {}

    /**
     * Pauses the transfer of this file.
     * <p/>
     * The pause method will notify observers that the transfer has been
     * paused. The status can be obtained via the <code>TransferInfo</code>
     * received by the observer. While paused, no new pieces are started.
     * A call to <code>resume()</code> or <code>restart()</code> is needed to
     * get the transfer running again. If <code>resume()</code> is called, the
     * transfer continues where it had left off before, and if
     * <code>restart()</code> is called, the transfer of the entire file is
     * restarted.
     * <p/>
     * This method does not actually stop the transfer that each thread
     * is involved in.
     */
    public void pause() {
        synchronized (lock) {
            ScishareLog.debug(this, "pause called", "", null);
            // Only an active transfer can be paused, and pausing twice does nothing.
            if (!status.status.isActive()) return;
            if (status.status.equals(TransferStatus.PAUSED)) return;

            status.currentFinishTime = System.currentTimeMillis();
            status.status = TransferStatus.PAUSED;
            reportChange();

            lock.notifyAll();
        }
    }

    /**
     * Starts the transfer of this file.
     * <p/>
     * This method will start the thread that attempts to transfer this file.
     * The <code>start()</code> method will return almost immediately. To
     * obtain a callback when the operation has completed, call
     * <code>addObserver()</code>.
     */
    public void start() {
        synchronized (lock) {
            ScishareLog.debug(this, "start called", "", null);
            doStart(false);
        }
    }

    /**
     * Waits until any previous worker has finished before resetting state and starting a new one,
     * so two workers never share pending or count.
     */
    private void doStart(final boolean isRestart) {
        synchronized (lock) {
            // A transfer that is already active is left alone, so repeated start calls are
            // ignored.
            if (status.status.isActive()) return;

            while (threadRunning) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    ScishareLog.info(this, "interrupted while waiting on lock", "", e);
                }
            }

            if (isRestart) {
                cleanupForRestart();
            }

            threadRunning = true;
            status.status = TransferStatus.RUNNING;
            reportChange();
        }

        new Thread() {

            public void run() {
                status.currentStartTime = System.currentTimeMillis();

                Block currentBlock;

                int numParallel = 0;
                final int length = Integer.parseInt(sftpDesc.getValue(LENGTH));
                int maxParallel;

                // getBlock returns null only when every pending block is already being
                // transferred, so the loop ends once each remaining range has a piece started.
                while (((currentBlock = pending.getBlock(BLOCK_SIZE)) != null)
                        && !status.status.isStopping()) {

                    // Caps parallel pieces at the smaller of MAX_PARALLEL and the number of known
                    // sources; for example with 5 sources and MAX_PARALLEL 3 at most 3 run at
                    // once.
                    if (MAX_PARALLEL < readySources.size() + activeSources.size()) {
                        maxParallel = MAX_PARALLEL;
                    } else {
                        maxParallel = readySources.size() + activeSources.size();
                    }

                    // check for whether or not we can start another thread
                    synchronized (lock) {
                        while (numParallel - count >= maxParallel) {
                            ScishareLog.debug(this, "numParallel = ", Integer
                                    .toString(numParallel), null);
                            ScishareLog.debug(this,
                                    " - waiting for someone to finish", "", null);

                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                ScishareLog.info(this,
                                        "interrupted while waiting on lock", "", e);
                            }
                            // at this point the some services might be done
                            if (count > 0) {
                                numParallel -= count;
                                count = 0;
                            }
                        }
                    }

                    synchronized (lock) {
                        while (status.status.equals(TransferStatus.PAUSED)) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                ScishareLog.info(this,
                                        "interrupted while waiting on lock", "", e);
                            }
                        }
                    }

                    // The piece length is high - low; for example block (100000,200000) asks for
                    // 100000 bytes from offset 100000.
                    if (startPiece(currentBlock.getLow(), currentBlock.getHigh()
                            - currentBlock.getLow(), length)) {
                        numParallel++;
                    }
                }

                // OK - we have now tried to start all of the services
                // but some of them may not have returned

                synchronized (lock) {
                    while (count < numParallel) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            ScishareLog.info(this,
                                    "interrupted while waiting on lock", "", e);
                        }
                    }
                }
                status.currentFinishTime = System.currentTimeMillis();

                synchronized (lock) {
                    // if we have the whole file every thing is OK
                    if (status.getBytesRead() == status.getLength()
                            - status.getOffset()) {
                        status.status = TransferStatus.COMPLETE;
                        ScishareLog.debug(this, "finished transfer");
                    } else if (status.status.equals(TransferStatus.CANCELLED)) {
                        ScishareLog.debug(this, "stopped before completion");
                    } else if (status.status.equals(TransferStatus.RESTARTING)) {
                        ScishareLog.debug(this, "restarted before completion");
                    } else if (status.status.equals(TransferStatus.FAILED)) {
                        ScishareLog.debug(this, "failed before completion");
                    } else {
                        // we should never reach this point
                        ScishareLog.fatal(this, "how did I get here?");
                    }
                    reportChange();
                    // Cleared and announced under the lock so that a waiting doStart can go on.
                    threadRunning = false;
                    lock.notifyAll();
                }
            }
        }.start();
    }

    /**
     * Returns false when no source is left, in which case chooseServer has already marked the
     * transfer FAILED; the piece then never reaches the observer.
     */
    final boolean startPiece(final int offset, final int numToGet, final int length) {
        ServiceDescription pieceD = createSTPDescription(offset, numToGet);
        if (pieceD == null) return false;

        ScishareLog.debug(this, "starting piece based on\n", pieceD, null);
        Service service = new STPService(pieceD);
        service.addObserver(new Observer() {

            public void update(Observable o, Object arg) {
                final TransferInfo info = (TransferInfo) arg;

                // Each completed callback overwrites these, so the status reports whatever the
                // last piece returned.
                userIdentity = info.getUserIdentity();
                isTrusted = info.isTrusted();

                ScishareLog.info(this, info.getNetloggerMessage().toString());

                TransferStatus ts = info.getTransferStatus();

                if (ts.equals(TransferStatus.COMPLETE)) {
                    synchronized (lock) {
                        // Marks offset up to offset plus bytes read as held, then stores the new
                        // missing list on the description so it can be resumed later.
                        pending.received(new Block(info.getOffset(), info.getOffset()
                                + info.getBytesRead()));

                        Attribute attr = sftpDesc.getAttribute(MISSING_BLOCKS);
                        if (attr != null) {
                            sftpDesc.removeAttribute(attr);
                        }

                        sftpDesc.addAttribute(new Attribute(MISSING_BLOCKS, pending
                                .toString()));

                        numBytesRead += info.getBytesRead();

                        // Sends a progress report each time another tenth of the file is passed;
                        // for example with LENGTH 1000000 the first report comes after 100000
                        // bytes.
                        if (numBytesRead > ((numReport + 1) * length / 10)) {
                            ScishareLog.debug(this, "bytes read = ", Integer
                                    .toString(numBytesRead), null);
                            ScishareLog.debug(this, " numReport = ", Integer
                                    .toString(numReport), null);
                            ScishareLog.debug(this, " length = ", Integer.toString(length),
                                    null);
                            ScishareLog.debug(" percent over = ", Integer
                                    .toString((numReport + 1) * length / 10), "", null);
                            numReport++;
                            reportChange();
                        }

                        // Tells the worker that one slot is free.
                        count++;

                        serverSuccess(info);

                        lock.notifyAll();
                    }

                    try {
                        ((Service) o).disconnect();
                    } catch (IOException e) {
                        ScishareLog.info(this, e.getMessage(), "", e);
                    } finally {
                        o.deleteObserver(this);
                    }
                } else if (ts.equals(TransferStatus.FAILED)
                        || ts.equals(TransferStatus.CANCELLED)) {
                    ScishareLog
                            .debug(this, "failed to fetch portion of file - retrying from another site",
                                    "", null);

                    serverFailure(info);

                    synchronized (lock) {
                        // A failed piece waits out a pause before retrying, so no new transfer
                        // starts while paused.
                        while (status.status.equals(TransferStatus.PAUSED)) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                ScishareLog.info(this,
                                        "interrupted while waiting on lock", "", e);
                            }
                        }

                        // While stopping, the failed piece is counted as done instead of retried,
                        // so the worker's final wait can end.
                        if (status.status.isStopping()) {
                            count++;
                            lock.notifyAll();
                        } else {
                            // Retries the same range from the fastest remaining ready source; the
                            // failed source stays in failedSources until a restart.
                            if (!startPiece(info.getOffset(), info.getLength(), Integer
                                    .parseInt(sftpDesc.getValue(LENGTH)))) {
                                ScishareLog.debug(this,
                                        "think i failed in starting piece", "", null);
                                count++;
                                lock.notifyAll();
                            }
                        }
                    }

                    o.deleteObserver(this);
                }
            }
        });

        try {
            service.connect();
        } catch (IOException e) {
            ScishareLog
                    .fatal(this,
                            "gov.rallaren.dsd.scishare.services.sciftp.STPService connect threw an IOException - this is impossible",
                            "", e);
            return false;
        }

        return true;
    }

    /**
     * Restarts the transfer of this file.
     * <p/>
     * This method will clear the <code>PendingBlocks</code> list and try to
     * transfer the whole file. It will reset all of the statistics for this
     * object and assume that none of the file is correct on the disk.
     */
    public void restart() {
        synchronized (lock) {
            ScishareLog.debug(this, "restart called", "", null);
            // RESTARTING is not active, so the doStart below passes its active check; an old
            // worker sees a stopping state and drains first.
            status.status = TransferStatus.RESTARTING;
            lock.notifyAll();

            reportChange();

            doStart(true);
        }
    }

    /**
     * Resumes the transfer of this file.
     * <p/>
     * This will return immediately, and the threads that were transferring
     * at the time <code>pause()</code> was called will start their transfers
     * again.
     */
    public void resume() {
        synchronized (lock) {
            ScishareLog.debug(this, "resume called", "", null);
            if (!status.status.equals(TransferStatus.PAUSED)) return;

            status.status = TransferStatus.RESUMING;
            reportChange();

            // Adds the time run before the pause, so the transfer time leaves out paused periods.
            status.previousRunningTime += status.currentFinishTime
                    - status.currentStartTime;

            status.currentStartTime = System.currentTimeMillis();
            status.currentFinishTime = 0;

            status.status = TransferStatus.RUNNING;
            reportChange();

            lock.notifyAll();
        }
    }

    /**
     * Stops the transfer of this file.
     * <p/>
     * This marks the transfer as cancelled, so the thread initiated by
     * <code>start</code> starts no further pieces. The entire process
     * may take some time.
     */
    public void stop() {
        synchronized (lock) {
            status.status = TransferStatus.CANCELLED;
            reportChange();
            lock.notifyAll();
        }
    }

    final void reportChange() {
        setChanged();
        notifyObservers(status);
    }

    /**
     * Puts every source back into ready with its measured rate kept, and marks the whole file
     * missing again; runs under the lock before the new worker starts.
     */
    private void cleanupForRestart() {
        count = 0;
        numBytesRead = 0;
        numReport = 0;
        readySources.putAll(activeSources);
        readySources.putAll(failedSources);
        activeSources.clear();
        failedSources.clear();
        status.clear();
        pending = new PendingBlocks(Integer.parseInt(sftpDesc.getValue(LENGTH)));

        Attribute attr = sftpDesc.getAttribute(MISSING_BLOCKS);
        if (attr != null) {
            sftpDesc.removeAttribute(attr);
        }

        sftpDesc.addAttribute(new Attribute(MISSING_BLOCKS, pending.toString()));
    }

    private void serverSuccess(TransferInfo info) {
        synchronized (lock) {
            ServiceDescription server = getServiceDescription(info);
            TransferEntry entry;

            ScishareLog.debug(this, "moving service from active to ready\n", server,
                    null);

            // Only a source that is still active is moved; after a restart has put it back into
            // ready this does nothing.
            if ((entry = (TransferEntry) activeSources.remove(server)) != null) {
                ScishareLog.debug(this, "removed service", "", null);
                entry.updateRate(info.getTransferTime(), info.getBytesRead());
                readySources.put(server, entry);
            }
        }
    }

    private void serverFailure(TransferInfo info) {
        synchronized (lock) {
            ServiceDescription server = getServiceDescription(info);
            Object obj;

            ScishareLog.debug(this, "moving service from active to failed\n", server,
                    null);

            if ((obj = activeSources.remove(server)) != null) {
                ScishareLog.debug(this, "removed service", "", null);
                failedSources.put(server, obj);
            }
        }
    }

    /**
     * Rebuilds the source key from the piece's attributes so it equals the key made from the
     * location list; it must set the same fields as that key.
     */
    private ServiceDescription getServiceDescription(TransferInfo info) {
        ServiceDescription server = new ServiceDescription();

        server.setAddress(info.getServiceDescription().getAddress());
        server.setPort(info.getServiceDescription().getPort());
        server.setProtocol(info.getServiceDescription().getValue(STPService.COMM));
        if (info.getServiceDescription().getValue(STPService.COMM_RESOURCE) != null) {
            server.setResource(info.getServiceDescription().getValue(
                    STPService.COMM_RESOURCE));
        }

        return server;
    }

    private void serverSetEmpty() {
        synchronized (lock) {
            status.status = TransferStatus.FAILED;
            lock.notifyAll();
        }
    }

    // in order to choose a server I must be synchronized on lock
    private ServiceDescription chooseServer() {
        synchronized (lock) {
            // if I have no sources available
            while (readySources.size() == 0) {
                // if I have no sources at all
                if (activeSources.size() == 0) {
                    serverSetEmpty();
                    return null;
                }

                try {
                    // I want to wait unless there are no active sources
                    lock.wait();
                } catch (InterruptedException e) {
                    ScishareLog.info(this, "interrupted while waiting on lock", "", e);
                }
            }

            Object ret = null;
            // Starting at -1 makes a source with rate 0, one that has not finished a piece yet,
            // still selectable.
            float highRate = -1;

            // find the source with the highest rate
            for (Iterator iter = readySources.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();

                if (highRate < ((TransferEntry) entry.getValue()).getRate()) {
                    ret = entry.getKey();
                    highRate = ((TransferEntry) entry.getValue()).getRate();
                }
            }

            Object obj;

            ScishareLog.debug(this, "moving service from ready to active\n", ret, null);

            if ((obj = readySources.remove(ret)) != null) {
                ScishareLog.debug(this, "removed service", "", null);
                activeSources.put(ret, obj);
            }

            return (ServiceDescription) ret;
        }
    }

    /**
     * Blocks in chooseServer until a source is free; returns null once no source is left.
     */
    private ServiceDescription createSTPDescription(final int offset,
                                                    final int numToGet) {
        ServiceDescription server = chooseServer();
        if (server == null) return null;

        ServiceDescription stp = new ServiceDescription();

        stp.setProtocol("stp");
        stp.setAddress(server.getAddress());
        stp.setPort(server.getPort());
        stp.setResource(sftpDesc.getResource());

        stp.addAttribute(new Attribute(STPService.LOCAL_FILE, sftpDesc
                .getValue(LOCAL_FILE)));

        stp.addAttribute(new Attribute(STPService.OFFSET, String.valueOf(offset)));

        stp.addAttribute(new Attribute(STPService.LENGTH, String.valueOf(numToGet)));

        stp.addAttribute(new Attribute(STPService.COMM, server.getProtocol()));

        if (server.getResource() != null) {
            stp.addAttribute(new Attribute(STPService.COMM_RESOURCE, server
                    .getResource()));
        }

        return stp;
    }

    /**
     * Sets the static value representing the maximum number of parallel threads
     * possible.
     * 
     * @param maxParallel the maximum number of parallel threads
     */
    public static void setMaximumParallelTransfers(final int maxParallel) {
        // Static and shared by all instances; a change applies to every transfer's next block.
        ParallelSFTP.MAX_PARALLEL = maxParallel;
    }

    /**
     * Returns the maximum number of parallel threads.
     * <p/>
     * This is the number of parallel threads is across all instances of this
     * class, not for each class.
     * 
     * @return the maximum number of parallel threads
     */
    public static int getMaximumParallelTransfers() {
        return ParallelSFTP.MAX_PARALLEL;
    }

    public static int getBlockSize() {
        return BLOCK_SIZE;
    }

    public static void setBlockSize(final int blockSize) {
        ParallelSFTP.BLOCK_SIZE = blockSize;
    }

    class PSFTPStatus implements TransferInfo {

        long currentStartTime = 0;

        long currentFinishTime = 0;

        private long previousRunningTime = 0;

        TransferStatus status = TransferStatus.READY;

        private PSFTPStatus() {}

        private void clear() {
            currentStartTime = 0;
            currentFinishTime = 0;
            previousRunningTime = 0;
        }

        public String getFileName() {
            return sftpDesc.getValue(LOCAL_FILE);
        }

        public int getOffset() {
            return 0;
        }

        public int getLength() {
            return Integer.parseInt(sftpDesc.getValue(LENGTH));
        }

        public int getBytesRead() {
            return numBytesRead;
        }

        public long getTransferTime() {
            if (currentFinishTime != 0) {
                // Gives running time in milliseconds: the finished or current span plus time from
                // before a pause, and 0 before the first start.
                return currentFinishTime - currentStartTime + previousRunningTime;
            } else if (currentStartTime != 0) {
                return System.currentTimeMillis() - currentStartTime
                        + previousRunningTime;
            } else {
                return 0;
            }
        }

        public long getTimeRemaining() {
            // Assumes the rate so far holds: time so far times bytes left divided by bytes read;
            // -1 when nothing has been read yet.
            return getBytesRead() == 0 ? -1 : getTransferTime()
                    * (getLength() - getBytesRead()) / getBytesRead();
        }

        public TransferStatus getTransferStatus() {
            return status;
        }

        public ServiceDescription getServiceDescription() {
            return sftpDesc;
        }

        public String getUserIdentity() {
            return userIdentity;
        }

        public boolean isTrusted() {
            return isTrusted;
        }

        public LogMessage getNetloggerMessage() {
            LogMessage msg = new LogMessage("ParallelSFTPStatus");
            msg.add("FILE_NAME", getFileName());
            msg.add("OFFSET", getOffset());
            msg.add("LENGTH", getLength());
            msg.add("READ", getBytesRead());
            msg.add("PERCENT_COMPLETE", (float) getBytesRead() / getLength());
            msg.add("RUNNING_TIME", getTransferTime());
            msg.add("TIME_REMAINING", getTimeRemaining());
            // Bytes per millisecond times 8000 gives bits per second.
            msg.add("TRANSFER_RATE", (float) getBytesRead() / getTransferTime()
                    * 8000f);
            msg.add("STATUS", getTransferStatus().toString());

            return msg;
        }
    }

    private class TransferEntry {

        private long timeSoFar = 0;

        private int lenSoFar = 0;

        public float getRate() {
            // Average bytes per millisecond over all pieces this source has finished; 0 until it
            // finishes one.
            return timeSoFar == 0 ? 0 : (float) lenSoFar / timeSoFar;
        }

        public void updateRate(long time, int length) {
            timeSoFar += time;
            lenSoFar += length;
        }

        public String toString() {
            return new StringBuffer().append("rate = ").append(getRate()).toString();
        }
    }
}
