// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/** A certificate directory, named by URL; only file: URLs can be read. */
public class Directory {
    private final String url;

    public Directory(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /** The local folder this directory names. */
    public File toFile() throws MalformedURLException {
        URL u = new URL(url);
        if (!"file".equals(u.getProtocol())) {
            throw new MalformedURLException("not a local directory: " + url);
        }
        return new File(u.getFile());
    }

    public String toString() {
        return url;
    }
}
