// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.policyEngine.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;

import lbl.akenti.certs.AkentiCertificate;
import lbl.akenti.certs.AkentiCertificateFactory;
import lbl.akenti.certs.AttributeCertificate;
import lbl.akenti.certs.PolicyCertificate;
import lbl.akenti.certs.UseCondCertificate;
import lbl.akenti.certs.elements.AkentiPrincipal;
import lbl.akenti.certs.elements.AttributeInfo;
import lbl.akenti.certs.elements.CertificateAuthorityInfo;
import lbl.akenti.certs.elements.Directory;
import lbl.akenti.certs.elements.UseCondIssuerGroup;
import lbl.akenti.util.AkentiMessage;
import lbl.akenti.util.X509CertReader;

/**
 * Decides access to a resource from certificate files. The configuration names the root
 * resource and the folder that holds it ("RootResourceName ROOT /base"); the policy of resource
 * ROOT/a/b is the file /base/ROOT/a/b/htauthority. The root policy lists the trusted CAs, whose
 * chains and directories give the identity certificates that check every signature. Use
 * conditions come from the directories of the policies' use-condition issuer groups. Access is
 * granted when every critical use condition that applies holds and the ones that hold grant at
 * least one action.
 */
public class AkentiEngine {
    private static final String POLICY_FILE = "htauthority";
    private static String rootName;
    private static File base;

    private AkentiMessage message = new AkentiMessage();
    private List<X509Certificate> identities = new ArrayList<X509Certificate>();

    public static boolean init(String confPath, StringBuffer errors) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(confPath));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    StringTokenizer st = new StringTokenizer(line);
                    if (st.countTokens() >= 3 && st.nextToken().equals("RootResourceName")) {
                        String name = st.nextToken();
                        File dir = new File(st.nextToken("").trim());
                        if (!dir.isDirectory()) {
                            errors.append("no folder ").append(dir);
                            return false;
                        }
                        rootName = name;
                        base = dir;
                        return true;
                    }
                }
            } finally {
                in.close();
            }
            errors.append("no RootResourceName in ").append(confPath);
            return false;
        } catch (IOException ex) {
            errors.append(ex.toString());
            return false;
        }
    }

    public AkentiMessage getAkentiMessage() {
        return message;
    }

    public boolean checkAccess(String resource, AkentiPrincipal principal) {
        message = new AkentiMessage();
        if (base == null) {
            return deny("engine not initialised");
        }
        if (!resource.equals(rootName) && !resource.startsWith(rootName + File.separator)) {
            return deny(resource + " is not under " + rootName);
        }
        // The resource and the ones above it, root first.
        List<String> path = new ArrayList<String>();
        String r = rootName;
        path.add(r);
        StringTokenizer st = new StringTokenizer(resource.substring(rootName.length()), File.separator);
        while (st.hasMoreTokens()) {
            path.add(r = r + File.separator + st.nextToken());
        }
        List<PolicyCertificate> policies = new ArrayList<PolicyCertificate>();
        for (int i = 0; i < path.size(); i++) {
            File f = new File(new File(base, path.get(i)), POLICY_FILE);
            if (!f.isFile()) {
                if (i == 0 || i == path.size() - 1) {
                    return deny("no policy for " + path.get(i));
                }
                continue;
            }
            PolicyCertificate pol;
            try {
                pol = (PolicyCertificate) AkentiCertificateFactory.initCertFromFile("XML", f.getPath());
            } catch (Exception ex) {
                return deny("bad policy " + f + ": " + ex);
            }
            if (i == 0) {
                loadIdentities(pol);
            }
            if (!trusted(pol, null)) {
                return deny("policy " + f + " is not signed by a trusted issuer or is out of date");
            }
            policies.add(pol);
        }
        Set<String> actions = new HashSet<String>();
        Set<File> seen = new HashSet<File>();
        for (PolicyCertificate pol : policies) {
            UseCondIssuerGroup[] groups = pol.getUseCondIssuerGroups();
            for (int g = 0; g < groups.length; g++) {
                for (AkentiCertificate c : read(groups[g].getDirectories(), seen)) {
                    if (!(c instanceof UseCondCertificate)) {
                        continue;
                    }
                    UseCondCertificate uc = (UseCondCertificate) c;
                    boolean applies = uc.getResource().equals(resource)
                        || (!uc.isLocalScope() && path.contains(uc.getResource()));
                    if (!applies || !trusted(uc, groups[g].getIssuers())) {
                        continue;
                    }
                    boolean holds = uc.getCondition() == null || eval(uc.getCondition().getExpression(), uc, principal);
                    if (!holds && uc.isCritical()) {
                        return deny("critical condition " + uc.getCondition().getExpression() + " on "
                            + uc.getResource() + " fails for " + principal);
                    }
                    if (holds) {
                        for (int a = 0; a < uc.getActions().length; a++) {
                            actions.add(uc.getActions()[a]);
                        }
                    }
                }
            }
        }
        if (actions.isEmpty()) {
            return deny("no use condition on " + resource + " grants " + principal + " any action");
        }
        message.add("access to " + resource + " granted to " + principal + " for " + actions);
        return true;
    }

    private boolean deny(String why) {
        message.add("access denied: " + why);
        return false;
    }

    private void loadIdentities(PolicyCertificate root) {
        CertificateAuthorityInfo[] infos = root.getCertificateAuthorityInfos();
        for (int i = 0; i < infos.length; i++) {
            for (int j = 0; j < infos[i].getChain().length; j++) {
                identities.add(infos[i].getChain()[j]);
            }
            for (int d = 0; d < infos[i].getDirectories().length; d++) {
                File[] files = listFiles(infos[i].getDirectories()[d]);
                for (int f = 0; f < files.length; f++) {
                    try {
                        identities.add(new X509CertReader().readX509Cert(files[f].getPath()));
                    } catch (Exception ex) {
                        // not a certificate
                    }
                }
            }
        }
    }

    private static File[] listFiles(Directory dir) {
        try {
            File[] files = dir.toFile().listFiles();
            return files == null ? new File[0] : files;
        } catch (IOException ex) {
            return new File[0];
        }
    }

    /** The certificates in dirs, skipping files already seen and files that are none. */
    private static List<AkentiCertificate> read(Directory[] dirs, Set<File> seen) {
        List<AkentiCertificate> ret = new ArrayList<AkentiCertificate>();
        for (int d = 0; d < dirs.length; d++) {
            File[] files = listFiles(dirs[d]);
            for (int f = 0; f < files.length; f++) {
                if (seen == null || seen.add(files[f].getAbsoluteFile())) {
                    try {
                        ret.add(AkentiCertificateFactory.initCertFromFile("XML", files[f].getPath()));
                    } catch (IOException ex) {
                        // not a certificate
                    }
                }
            }
        }
        return ret;
    }

    /** In date, issued by one of issuers (anyone if null), and signed by the issuer's key. */
    private boolean trusted(AkentiCertificate cert, AkentiPrincipal[] issuers) {
        AkentiPrincipal issuer = cert.getIssuer().getPrincipal();
        if (issuers != null && !java.util.Arrays.asList(issuers).contains(issuer)) {
            return false;
        }
        PublicKey key = keyOf(issuer);
        try {
            return key != null && cert.isValid() && cert.verify(key);
        } catch (Exception ex) {
            return false;
        }
    }

    private PublicKey keyOf(AkentiPrincipal p) {
        try {
            X500Principal name = new X500Principal(p.getName().to400String());
            X500Principal ca = new X500Principal(p.getGuarantor().to400String());
            for (X509Certificate id : identities) {
                if (id.getSubjectX500Principal().equals(name) && id.getIssuerX500Principal().equals(ca)) {
                    return id.getPublicKey();
                }
            }
        } catch (IllegalArgumentException ex) {
            // a name X.500 can not hold
        }
        return null;
    }

    /** Evaluates "!(e)", "(e)" and "attribute=value" for the principal. */
    private boolean eval(String expr, UseCondCertificate uc, AkentiPrincipal p) {
        String e = expr.trim();
        if (e.startsWith("!")) {
            return !eval(e.substring(1), uc, p);
        }
        if (e.startsWith("(") && e.endsWith(")")) {
            return eval(e.substring(1, e.length() - 1), uc, p);
        }
        int eq = e.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("bad condition " + expr);
        }
        return values(e.substring(0, eq).trim(), uc, p).contains(e.substring(eq + 1).trim());
    }

    /** The principal's values of attr, as the condition's attribute infos say where to find them. */
    private Set<String> values(String attr, UseCondCertificate uc, AkentiPrincipal p) {
        Set<String> ret = new HashSet<String>();
        AttributeInfo[] infos = uc.getCondition().getAttributeInfos();
        for (int i = 0; i < infos.length; i++) {
            if (!infos[i].getAttribute().equals(attr)) {
                continue;
            }
            if (java.util.Arrays.asList(infos[i].getCADNs()).contains(p.getGuarantor())
                && p.getName().getValue(attr) != null) {
                ret.add(p.getName().getValue(attr));
            }
            for (AkentiCertificate c : read(infos[i].getDirectories(), null)) {
                if (c instanceof AttributeCertificate) {
                    AttributeCertificate ac = (AttributeCertificate) c;
                    if (ac.getPrincipal().equals(p) && ac.getAttribute().equals(attr)
                        && trusted(ac, infos[i].getIssuers())) {
                        ret.add(ac.getValue());
                    }
                }
            }
        }
        return ret;
    }
}
