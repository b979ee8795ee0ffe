/*
 * Callbacks a key exchange uses to send messages and report completion.
 */
package gov.rallaren.dsd.rsgc.sgl.interfaces;

public interface KeyExchangeWrapper 
{
	public void keyExchangeFinished();
	public void sendKeyExchangeMessage(byte[] data);
}
