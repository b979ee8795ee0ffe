package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.netlogger.LogMessage;
import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.Download;
import gov.rallaren.dsd.scishare.api.TransferHandle;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.scishare.services.sciftp.ScishareFTPDescription;
import gov.rallaren.dsd.scishare.services.sciftp.ScishareFTPService;
import gov.rallaren.dsd.scishare.services.sciftp.TransferInfo;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;
import gov.rallaren.dsd.util.NoopHandleObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Starts, stops, pauses and resumes downloads only for handles this instance created; membership
 * is checked against currentHandles, and DownloadHandle does not override equals, so the check is
 * by identity.
 */
public class ScishareDownload implements Download, ScishareConstants 
{
    /* The list of Download Handles. */
    protected List currentHandles = new ArrayList();

    /**
     * @see Download#createHandle(Item)
     */
    public TransferHandle createHandle(Item item) 
    {
        // A null observer is replaced by the no-op observer inside DownloadHandle.
        return createHandle(item, null);
    }

    /**
     * @see Download#createHandle(Item, HandleObserver)
     */
    public TransferHandle createHandle(Item item, HandleObserver obs) 
    {
        ScishareLog.debug(this, "Creating transfer handle (with handle observer = " + obs + ") for ", item, null);
        DownloadHandle handle = new DownloadHandle(item, obs);
        // The handle is kept until a successful stop; only that path removes it.
        currentHandles.add(handle);
        return handle;
    }

    /** 
     * @see Download#getCurrentDownloadHandles()
     */
    public TransferHandle[] getCurrentDownloadHandles() 
    {
        // The result is a new array, so later changes to currentHandles do not show up in it.
        return (TransferHandle[]) currentHandles.toArray(new TransferHandle[currentHandles.size()]);
    }

    /**
     * @see Download#saveState(String)
     */
    public void saveState(String stableStorageRoot) throws IOException 
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * @see Download#loadState(String)
     */
    public void loadState(String stableStorageRoot) throws IOException 
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /** 
     * @see Download#start(Handle)
     */
    public void start(Handle handle) throws InvalidHandleException 
    {
        ScishareLog.debug(this, "Starting handle ", handle, null);

        if (currentHandles.contains(handle)) 
        {
            // The cast holds because currentHandles only ever receives DownloadHandle instances.
            ScishareFTPService service = (((DownloadHandle) handle).getService());

            // A second start on a connected handle restarts the transfer instead of opening
            // another connection.
            if (service.isConnected()) 
            {
                ScishareLog.debug(this, "Already started -- restarting handle ", handle, null);
                service.restart();
            } 
            else 
            {
                try 
                {
                    service.connect();
                } 
                catch (IOException ioe) 
                {
                    ScishareLog.fatal(this, "This should never hapen: ", "", ioe);
                    // The IOException is rethrown as an Error because the method may only declare
                    // InvalidHandleException.
                    throw new Error("Problem starting handle", ioe);
                }
            }
        } 
        else 
        {
            ScishareLog.info(this, "couldn't start download", handle, null);
            throw new InvalidHandleException("The provided handle is not in my list of current handles");
        }
    }

    /** 
     * @see Download#stop(Handle)
     */
    public void stop(Handle handle) throws InvalidHandleException 
    {
        ScishareLog.debug(this, "Stopping handle ", handle, null);

        if (currentHandles.contains(handle)) 
        {
            ScishareFTPService service = (((DownloadHandle) handle).getService());

            if (service.isConnected()) 
            {
                try 
                {
                    // The handle is removed only after disconnect returns normally. A handle that
                    // was never connected stays in the list and can be started again.
                    service.disconnect();
                    currentHandles.remove(handle);
                } 
                catch (IOException e) 
                {
                    ScishareLog.fatal(this, "This should never hapen ", handle, e);
                    throw new Error("Problem stopping handle", e);
                }
            } 
            else 
            {
                ScishareLog.debug(this, "Already stopped -- doing nothing for ", handle, null);
            }
        } 
        else 
        {
            ScishareLog.info(this, "couldn't stop downloading ", handle, null);
            throw new InvalidHandleException("The provided handle is not in my list of current handles");
        }
    }

    /** 
     * @see Download#pause(Handle)
     */
    public void pause(Handle handle) throws InvalidHandleException 
    {
        ScishareLog.debug(this, "Pausing handle ", handle, null);

        if (currentHandles.contains(handle)) 
        {
            ((DownloadHandle) handle).getService().pause();
        } 
        else 
        {
            ScishareLog.info(this, "couldn't pause ", handle, null);
            throw new InvalidHandleException("The provided handle is not in my list of current handles");
        }
    }

    /**
     * @see Download#resume(Handle)
     */
    public void resume(Handle handle) throws InvalidHandleException 
    {
        ScishareLog.debug(this, "Resuming handle ", handle, null);

        if (currentHandles.contains(handle)) 
        {
            ((DownloadHandle) handle).getService().resume();
        } 
        else 
        {
            ScishareLog.info(this, "couldn't resume downloading ", handle, null);
            throw new InvalidHandleException("The provided handle is not in my list of current handles");
        }
    }

    /** 
     * Representation of a Download Handle.
     */
    protected class DownloadHandle implements TransferHandle, Observer 
    {
        /* The Item associated with this Download. */
        private Item item;

        /* The HandleObserver for this Download. */
        private HandleObserver obs;

        /* The TransferInfo for this Download. */
        private TransferInfo info;

        /* The ScishareFTPService for this Download. */
        private ScishareFTPService service;

        /**
         * Creates a Download Handle from the given Item.
         *
         * @param item The given Item.
         */
        DownloadHandle(Item item) 
        {
            this(item, NoopHandleObserver.getInstance());
        }
        
        /**
         * Creates a Download Handle from the given Item and the given HandleObserver.
         *
         * @param item The given Item.
         * @param obs The given HandleObserver.
         */
        DownloadHandle(Item item, HandleObserver obs) 
        {
            this.item = (Item) item.clone();
            // fall back to a no-op observer so notifications never hit null
            this.obs = (obs != null) ? obs : NoopHandleObserver.getInstance();

            ServiceDescription sd = createSFTPDescription(this.item);
            // This reads the caller's Item, not the clone, and passes any missing-block state on
            // to the service description.
            if (item.getAttribute("MISSING_BLOCKS") != null)
            {
        	sd.addAttribute(item.getAttribute("MISSING_BLOCKS"));
            }
            // Until the service first notifies this handle, the getters report this placeholder:
            // offset 0, nothing read, status READY.
            info = new FakeTransferInfo(item, sd);

            try 
            {
                // The service registers this handle as its observer, and its notifications replace
                // info through update.
                service = ScishareFTPService.getInstance(sd);
                service.addObserver(this);
            } 
            catch (ServiceException e) 
            {
                ScishareLog.fatal(this, "This should never happen ", "", e);
                throw new Error("Couldn't create handle", e);
            }
        }

        /**
         * Creates an SFTP Service Description from a given Item.
         *
         * @param item The given Item.
         * @return An SFTP Service Description.
         */
        private ServiceDescription createSFTPDescription(Item item) 
        {
            /* TODO:  Creating a ScishareFTPDescription when the network
                service isn't sftp is ok, but you may want to think about the
                possible security implications. */

            ScishareFTPDescription sd = new ScishareFTPDescription();

            sd.setProtocol("sftp"); // TODO:  need to have current info.

            // The address is set to "static" and the port to 0 on purpose; the description is not
            // meant to point at a real endpoint.
            sd.setAddress("static"); // will check if "static" when creating a
                                     // service instance
            sd.setPort(0); // won't be checked in this use scenario...
            // The item's hash value becomes the resource name.
            sd.setResource(item.getItemDescription().getValue("hash")); /*
                         * HACK ALERT: I assume we
                         * will use the Item hash
                         * for the resource to place properly...
                         */

            /* We must add all of the File's service descriptions to this
                ScishareFTPDescription in case the connection attempt with
                the original service description fails. */
            Iterator it = item.getItemDescription().serviceDescriptions();

            while (it.hasNext()) 
            {
                // Every service description of the item is added as a location, so the service has
                // alternative sources to try.
                sd.addLocation((ServiceDescription) it.next());
            }

            // Add the LOCAL_FILE name
            sd.addAttribute(new Attribute("LOCAL_FILE", item.getResourceName()));

            // Add the byte length of the file
            sd.addAttribute(new Attribute("LENGTH", item.getItemDescription()
                    .getValue("length")));

            // LOCAL_FILE and LENGTH are stored as attributes on the returned description; LENGTH
            // stays the raw string from the item description.
            return sd;
        }

        /**
         * When notified, updates this Download Handle's TransferInfo.
         * @param o The notifier.
         * @param arg The notification.
         */
        public void update(Observable o, Object arg) 
        {
            ScishareLog.debug(this, "observer called ", "", null);
            // The argument must be a TransferInfo; anything else throws ClassCastException here.
            info = (TransferInfo) arg;    // should have new transfer info
                                          // here, from networking guys

            // first remove the old attribute, then set the
            // new one
            Attribute attr = item.getAttribute("MISSING_BLOCKS");
            // The old attribute is removed before the new one is added, so the item keeps only one
            // MISSING_BLOCKS value.
            if (attr != null)
                item.removeAttribute(attr);
            item.addAttribute(new Attribute("MISSING_BLOCKS", info.getServiceDescription().getValue("MISSING_BLOCKS")));
            
            // set the user identity and trusted attributes of the item
            if (info.getUserIdentity() != null)
            {
        	// USER IDENTITY and TRUSTED are refreshed only when the new info carries an identity.
        	// Otherwise the values from earlier updates stay on the item.
        	attr = item.getAttribute("USER IDENTITY");
        	if (attr != null)
        	    item.removeAttribute(attr);
        	item.addAttribute(new Attribute(
        		"USER IDENTITY", info.getUserIdentity()));
        	
        	attr = item.getAttribute("TRUSTED");
        	if (attr != null)
        	    item.removeAttribute(attr);
        	item.addAttribute(new Attribute(
        		"TRUSTED", Boolean.toString(info.isTrusted())));
            }
            
            // The observer is told only after the item attributes are rewritten, so it sees the
            // new values.
            getHandleObserver().update(this);
        }

        /**
         * Gets the ScishareFTPService associated with this Download Handle.
         *
         * @return The ScishareFTPService associated with this Download Handle.
         */
        ScishareFTPService getService() 
        {
            return service;
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getItem()
         */
        public Item getItem()
        {
            return item;
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getFileName()
         */
        public String getFileName() 
        {
            return info.getFileName();
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getOffset()
         */
        public int getOffset() 
        {
            return info.getOffset();
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getLength()
         */
        public int getLength() 
        {
            return info.getLength();
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getBytesRead()
         */
        public int getBytesRead() 
        {
            return info.getBytesRead();
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getTransferTime()
         */
        public long getTransferTime() 
        {
            return info.getTransferTime();
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getTimeRemaining()
         */
        public long getTimeRemaining() 
        {
            return info.getTimeRemaining();
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getTransferStatus()
         */
        public TransferStatus getTransferStatus() 
        {
            return info.getTransferStatus();
        }

        /**
         * @see gov.rallaren.dsd.scishare.api.TransferHandle#getHandleObserver()
         */
        public HandleObserver getHandleObserver() 
        {
            return obs;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() 
        {
            // This builds the NetLogger message from the current info on every call.
            return new StringBuffer().append("Item = ").append(item).append(" -- ").append(
                    "Transfer Info (NL) = ").append(info.getNetloggerMessage()).toString();
        }

        /**
         * A dummy class representing information about a transfer of an Item
         * between two or more endpoints.
         */
        private class FakeTransferInfo implements TransferInfo 
        {
            /**
             * These fields hold the caller's original Item and the description built for the
             * service.
             */
            private final Item item;
            private final ServiceDescription sd;

            /**
             * Creates a Fake Transfer Information instance for the given Item
             * and ServiceDescription.
             *
             * @param item The given Item.
             * @param sd The given ServiceDescription.
             */
            public FakeTransferInfo(Item item, ServiceDescription sd) 
            {
                this.item = item;
                this.sd = sd;
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getFileName()
             */
            public String getFileName() 
            {
                return item.getResourceName();
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getOffset()
             */
            public int getOffset() 
            {
                return 0;
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getLength()
             */
            public int getLength() 
            {
                // A missing or non-numeric "length" throws NumberFormatException, and the value
                // must fit in an int.
                return Integer.parseInt(item.getItemDescription().getValue(
                        "length"));
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getBytesRead()
             */
            public int getBytesRead() 
            {
                return 0;
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getTransferTime()
             */
            public long getTransferTime() 
            {
                return 0;
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getTimeRemaining()
             */
            public long getTimeRemaining() 
            {
                return 0;
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getTransferStatus()
             */
            public TransferStatus getTransferStatus() 
            {
                return TransferStatus.READY;
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getServiceDescription()
             */
            public ServiceDescription getServiceDescription() 
            {
                return sd;
            }

            /**
             * @see java.lang.Object#toString()
             */
            public String toString() 
            {
                return getNetloggerMessage().toString();
            }

            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getUserIdentity()
             */
            public String getUserIdentity()
            {
        	return info.getUserIdentity();
            }
            
            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#isTrusted()
             */
            public boolean isTrusted()
            {
        	return info.isTrusted();
            }
            
            /**
             * @see gov.rallaren.dsd.scishare.services.sciftp.TransferInfo#getNetloggerMessage()
             */
            public LogMessage getNetloggerMessage() 
            {
                LogMessage msg = new LogMessage("ScishareDownloadStatus");

                msg.add("FILE_NAME", getFileName());
                msg.add("OFFSET", getOffset());
                msg.add("LENGTH", getLength());
                msg.add("READ", getBytesRead());
                // This is a fraction, not a percentage: 512 read of 2048 gives 0.25. With the
                // fixed zero here the value is 0, or NaN if the length is 0.
                msg.add("PERCENT_COMPLETE", (float) getBytesRead() / (float) getLength());
                msg.add("RUNNING_TIME", getTransferTime());
                msg.add("TIME_REMAINING", getTimeRemaining());
                // This is bytes read per unit of transfer time, multiplied by 8000; 1000 bytes
                // over 500 gives 16000. Float division means a zero time yields NaN or Infinity
                // rather than an exception.
                msg.add("TRANSFER_RATE", (((float) getBytesRead() / (float) getTransferTime()) * 8000));    
                msg.add("STATUS", getTransferStatus().toString());

                return msg;
            }
        }
    }
}
