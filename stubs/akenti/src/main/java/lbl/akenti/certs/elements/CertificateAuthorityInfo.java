// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

import java.security.cert.X509Certificate;

/** A trusted CA: its certificate chain and the directories holding identity certificates. */
public class CertificateAuthorityInfo {
    private final X509Certificate[] chain;
    private final Directory[] directories;

    public CertificateAuthorityInfo(X509Certificate[] chain, Directory[] directories) {
        this.chain = chain;
        this.directories = directories;
    }

    public X509Certificate[] getChain() {
        return chain;
    }

    public Directory[] getDirectories() {
        return directories;
    }
}
