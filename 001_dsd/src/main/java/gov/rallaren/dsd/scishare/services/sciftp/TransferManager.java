/*
 * Lifecycle controls for a transfer: starting, halting and continuing it.
 */
package gov.rallaren.dsd.scishare.services.sciftp;

public interface TransferManager
{
	void pause();
	void start();
	void restart();
	void resume();
	void stop();
}
