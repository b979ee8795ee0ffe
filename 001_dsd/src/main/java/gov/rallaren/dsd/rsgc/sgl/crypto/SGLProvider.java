/*
 * Registers the SGL provider, mapping KeyPairGenerator GDH and KeyManagerFactory SGLX509 to this
 * package's implementation classes.
 */
package gov.rallaren.dsd.rsgc.sgl.crypto;

import java.security.Provider;

/**
 * A SGL crypto provider.
 */
public class SGLProvider extends Provider {
    public SGLProvider() {
	super("SGL", 1.0, "SGL Provider");
	put("KeyPairGenerator.GDH", "gov.rallaren.dsd.rsgc.sgl.crypto.GDHKeyPairGeneratorSpi");
	put("KeyManagerFactory.SGLX509", "gov.rallaren.dsd.rsgc.sgl.crypto.SGLX509KeyManagerFactorySpi");
    }
}
