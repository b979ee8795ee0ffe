/*
 * Read-only view of one transfer's progress, timing, status, source description and peer identity
 * and trust; it can also be written as a NetLogger message.
 */
package gov.rallaren.dsd.scishare.services.sciftp;

import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.util.Netloggable;

public interface TransferInfo extends Netloggable
{
	String getFileName();
	int getOffset();
	int getLength();
	int getBytesRead();
	long getTransferTime();
	long getTimeRemaining();
	TransferStatus getTransferStatus();
	ServiceDescription getServiceDescription();
	String getUserIdentity();
	boolean isTrusted();
}
