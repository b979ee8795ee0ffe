package gov.rallaren.dsd.rsgc.sgl;

import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;
import gov.rallaren.dsd.rsgc.sgl.crypto.SGLX509KeyManager;
import gov.rallaren.dsd.rsgc.sgl.extensions.Extension;
import gov.rallaren.dsd.rsgc.sgl.extensions.X509CertificateExtension;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2ChannelFactory;

import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * SGLContext is a class that represents an SGLProtocol context.
 * <br>
 * It is comparable to a normal java.net.Socket basic context.
 * <br>
 *
 * @see java.net.Socket
 */
public class SGLContext {

  private CipherSuite[] enabledCipherSuites;
  private KeyManager[] keyManagers;
  private String protocol;
  private Provider provider;
  private SecureRandom random;
  private CipherSuite[] supportedCipherSuites;
  private TrustManager[] trustManagers;

  /**
   * getInstance.
   *
   * @param String protocol
   * @return SGLContext
   */
  public static SGLContext getInstance(String protocol) {
    // No provider is set; getProvider returns null for contexts made this way.
    return new SGLContext(null, protocol);
  }

  /**
   * SGLContext CONSTRUCTOR
   *
   * @param Provider provider
   * @param String protocol
   */
  protected SGLContext(Provider provider, String protocol) {
    this.provider = provider;
    this.protocol = protocol;
    // Both arrays are shared with SGL's static fields, not copied, so changing their elements
    // affects every context.
    supportedCipherSuites = SGL.SUPPORTED_CIPHERSUITES;
    enabledCipherSuites = SGL.ENABLED_CIPHERSUITES;
  }

  /**
   * getRandom.
   *
   * @return SecureRandom
   */
  public SecureRandom getRandom() {
    // Null until init is called.
    return random;
  }

  /**
   * getKeyManagers.
   *
   * @return KeyManager[]
   */
  public KeyManager[] getKeyManagers(){
    return keyManagers;
  }

  /**
   * getTrustManagers.
   *
   * @return TrustManager[]
   */
  public TrustManager[] getTrustManagers(){
    return trustManagers;
  }

  /**
   * getProtocol.
   *
   * @return String
   */
  public String getProtocol() {
    return protocol;
  }

  public ChannelFactory getChannelFactory() {
    // Only "SGLv2", in any letter case, is accepted; a null protocol throws NullPointerException.
    if(protocol.equalsIgnoreCase("SGLv2")) {
      return (new SGLv2ChannelFactory(this, IGChannelFactory.getFactory()));
    }
    throw new IllegalArgumentException("Protocol not supported");
  }

  /**
   * getProvider.
   *
   * @return Provider
   */
  public Provider getProvider() {
    return provider;
  }

  /**
   * getEnabledCipherSuites.
   *
   * @return CipherSuite[]
   */
  public CipherSuite[] getEnabledCipherSuites() {
    return enabledCipherSuites;
  }

  /**
   * getSupportedCipherSuites.
   *
   * @return CipherSuite[]
   */
  public CipherSuite[] getSupportedCipherSuites() {
    return supportedCipherSuites;
  }

  /**
   * init.
   *
   * @param KeyManager[] kms
   * @param TrustManager[] tms
   * @param SecureRandom random
   */
  public void init(KeyManager[] kms, TrustManager[] tms, SecureRandom random) {
    // The arrays are stored as given, without copies or null checks.
    keyManagers = kms;
    trustManagers = tms;
    this.random = random;
  }

  /**
   * setEnabledCipherSuites.
   *
   * @param ciphers CipherSuite[]
   */
  public void setEnabledCipherSuites(CipherSuite[] ciphers) {
    enabledCipherSuites = ciphers;
  }

  /**
   * setSupportedCipherSuites.
   *
   * @param ciphers CipherSuite[]
   */
  public void setSupportedCipherSuites(CipherSuite[] ciphers) {
    supportedCipherSuites = ciphers;
  }

  /**
   * getExtensionsToSend.
   *
   * @return Extension[]
   */
  public Extension[] getExtensionsToSend() {
    // Always one slot; it stays null unless some RSA suite is enabled and an SGLX509KeyManager is
    // present.
    Extension[] extensions = new Extension[1];
    for(int i=0; i<enabledCipherSuites.length; i++) {
      // Fails with NullPointerException if a suite's authentification name is null.
      if(enabledCipherSuites[i].getAuthentification().equalsIgnoreCase("RSA")) {
    // Needs init to have set keyManagers; otherwise this throws NullPointerException.
    for(int j=0; j<this.keyManagers.length; j++) {
      if(keyManagers[j] instanceof SGLX509KeyManager) {
        // With several matching key managers the last one wins, and repeated RSA suites rebuild
        // the same extension.
        extensions[0] = new X509CertificateExtension(((SGLX509KeyManager)keyManagers[j]).getCertificateChain());
      }
    }
      }
    }
    return extensions;
  }

}
