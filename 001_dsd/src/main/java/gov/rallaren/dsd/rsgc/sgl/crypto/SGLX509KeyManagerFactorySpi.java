/*
 * Key manager factory that initializes a SunX509 KeyManagerFactory and exposes its first key
 * manager as a single SGLX509KeyManager. Each certificate or key request asks the underlying
 * manager to choose a client alias for RSA or DSA keys, then looks that alias up.
 */
package gov.rallaren.dsd.rsgc.sgl.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

/**
 * Key manager factory for the SGL X509 key managers.
 */
public class SGLX509KeyManagerFactorySpi
    extends KeyManagerFactorySpi {

    private static String[] KEY_TYPES = {"RSA", "DSA"};

    private KeyManagerFactory delegate;

    public SGLX509KeyManagerFactorySpi()
	    throws NoSuchAlgorithmException {
	this.delegate = KeyManagerFactory.getInstance("SunX509");
    }

    protected KeyManager[] engineGetKeyManagers() {
	// Only the first manager the delegate returns is used, and one of the init methods must have
	// run before this is called.
	final X509KeyManager mngr = (X509KeyManager)
	    delegate.getKeyManagers()[0];
	return new KeyManager[] {
	    new SGLX509KeyManager() {
		public X509Certificate[] getCertificateChain() {
		    // Null issuers and a null socket leave the choice to the delegate, and the alias is
		    // chosen again on each call.
		    String alias = mngr.chooseClientAlias(KEY_TYPES, null, null);
		    return mngr.getCertificateChain(alias);
		}

		public PrivateKey getPrivateKey() {
		    String alias = mngr.chooseClientAlias(KEY_TYPES, null, null);
		    return mngr.getPrivateKey(alias);
		}
	    }
	};

    }

    protected void engineInit(KeyStore ks, char[] password)
	throws KeyStoreException,
	       NoSuchAlgorithmException,
	       UnrecoverableKeyException {
	delegate.init(ks, password);
    }

    protected void engineInit(ManagerFactoryParameters spec)
	throws InvalidAlgorithmParameterException {
	delegate.init(spec);
    }
}
