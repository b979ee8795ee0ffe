/*
 * Maps the abstract authorization operations onto signed Akenti certificates stored as XML files
 * under a base directory. ROOT holds the root policy and one subdirectory per policy, X509 holds
 * the identity certificate, USECONDS holds the use conditions and ATTRIBUTES holds the attribute
 * certificates. Every certificate generated here is issued by the pseudo user's principal and
 * signed with its key, and both are cached on first use. Construction creates the root files when
 * the root policy is missing. Most removals rebuild the file name used at creation and delete that
 * file, while changes to non-local groups rewrite the group's use condition for every policy that
 * contains the group.
 */
package gov.rallaren.dsd.auth.akenti;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.CAInfo;
import gov.rallaren.dsd.auth.Group;
import gov.rallaren.dsd.auth.Policy;
import gov.rallaren.dsd.auth.PseudoUser;
import gov.rallaren.dsd.auth.Subject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;

import lbl.akenti.certs.AkentiCertificate;
import lbl.akenti.certs.AkentiCertificateFactory;
import lbl.akenti.certs.AttributeCertGenerator;
import lbl.akenti.certs.PolicyCertGenerator;
import lbl.akenti.certs.PolicyCertificate;
import lbl.akenti.certs.UseCondCertGenerator;
import lbl.akenti.certs.elements.AkentiIssuer;
import lbl.akenti.certs.elements.AkentiPrincipal;
import lbl.akenti.certs.elements.AttributeInfo;
import lbl.akenti.certs.elements.CertificateAuthorityInfo;
import lbl.akenti.certs.elements.Condition;
import lbl.akenti.certs.elements.Directory;
import lbl.akenti.certs.elements.DistinguishedName;
import lbl.akenti.certs.elements.UseCondIssuerGroup;
import lbl.akenti.util.Base64;
import lbl.akenti.util.UTCTime;
import lbl.akenti.util.Util;
import lbl.akenti.util.X509CertReader;

public class AkentiAuthorizationManager extends AuthorizationManager {
    /**
     * When true, every certificate write and delete prints the affected path to standard error.
     */
    private static boolean DEBUG = true;
    /**
     * The single action granted by group use conditions and by the allow-any use condition.
     */
    private static String ACTION = "read";
    /**
     * Attribute name shared by the group use condition ("group=<name>") and the attribute
     * certificates that make a principal a member, so both sides must use the same string.
     */
    private static String GROUP = "group";
    /**
     * Used both as the directory name under the base and as the resource name; per-policy
     * resources are ROOT plus File.separator plus the policy name, for example "ROOT/data" on a
     * system whose separator is '/'.
     */
    private static String ROOT = "ROOT";
    /**
     * File name of a policy certificate, both directly in ROOT for the root policy and in each
     * policy subdirectory.
     */
    private static String HTAUTHORITY = "htauthority";
    /**
     * 1000 ms * 60 * 60 * 24 * 365 * 10 = 315,360,000,000 ms, ten 365-day years, passed as the
     * notAfter argument of every generated certificate; the L suffixes keep the arithmetic in
     * long, since the product is far beyond the int range.
     */
    private static long DURATION = 1000L * 60L * 60L * 24L * 365L * 10L ;
    /**
     * Akenti form of the pseudo user's subject name, built lazily by getUser and reused as issuer,
     * guarantor and use-condition issuer.
     */
    private AkentiPrincipal user;
    /**
     * Pseudo user's signing key, fetched lazily by getPrivateKey.
     */
    private PrivateKey pkey;

    /**
     * Fails with AuthorizationException wrapping any checked exception, while runtime exceptions
     * propagate unchanged.
     */
    public AkentiAuthorizationManager() throws AuthorizationException {
        try {
            Properties props = System.getProperties();
            // Sets a JVM-wide system property before any certificate work, so it stays in effect
            // for the whole process, not only for this instance.
            props.setProperty("MD5withRSA","RSA-MD5");
            //
            // Save the SUDO certificate in the ID directory.
            //
            PseudoUser sudo = PseudoUser.getInstance();
            // The pseudo user must be initialised first, because getUser and getPrivateKey read
            // its certificate chain and key.
            sudo.init();
            File outFile = new File(getROOTDir().getFile(),HTAUTHORITY);
            // The root policy file acts as the marker that bootstrap finished; if it exists
            // nothing is rewritten. If an earlier run failed before writing it, all three steps
            // run again and overwrite whatever they wrote before.
            if (!outFile.exists()) {
                // Order matters: createRootPolicy reads back the PEM file that saveUserCert
                // writes.
                saveUserCert();
                //
                // Create ROOT use condition.
                //
                createRootUseCond();
                //
                // Create ROOT policy.
                //
                createRootPolicy();
            }
        }
        catch(RuntimeException ex) {
            // Rethrown as is, so that the generic Exception handler below does not wrap unchecked
            // exceptions.
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }

    /**
     * Writes the first certificate of the pseudo user's chain as a PEM file: the Base64 of its DER
     * encoding between BEGIN and END certificate lines.
     */
    private void saveUserCert() throws Exception {
        String BTAG = "-----BEGIN CERTIFICATE-----\n";
        String ETAG = "\n-----END CERTIFICATE-----";
        PseudoUser sudo = PseudoUser.getInstance();
        X509Certificate cert = sudo.getX509CertChain()[0];
        String enc = new String(Base64.encode(cert.getEncoded()));
        //
        // A user's cert is saved in the ID directory of the user with
        // the name of the hash of the principal and a .0 extension.
        //
        X500Principal princ = new X500Principal(getUser().getName().to400String());
        // Name "sudo.<hash of the encoded principal>.0"; createRootPolicy rebuilds exactly this
        // name to read the file back, so the two must stay in step.
        StringBuffer sb = new StringBuffer();
        sb.append("sudo");
        sb.append('.');
        sb.append(Util.createHashName(princ.getEncoded()));
        sb.append('.');
        sb.append('0');
        File pem = new File(getIDDir().getFile(),sb.toString());
        FileOutputStream fos = new FileOutputStream(pem);
        // Bytes come from the platform default charset, which suffices for the ASCII tags and
        // Base64 text.
        fos.write(BTAG.getBytes());
        fos.write(enc.getBytes());
        fos.write(ETAG.getBytes());
        fos.close();
        if (DEBUG) {
            System.err.println("Saved cert to "+ pem.getAbsolutePath());        
        }

    }


    /**
     * Builds the root policy certificate with one certificate-authority entry and writes it to
     * ROOT/htauthority. It needs the PEM written by saveUserCert.
     */
    private void createRootPolicy() throws Exception {
        File outFile = new File(getROOTDir().getFile(),HTAUTHORITY);
        CertificateAuthorityInfo[] infos = new CertificateAuthorityInfo[1];
        PseudoUser.getInstance();
        X500Principal princ = new X500Principal(getUser().getName().to400String());
        StringBuffer sb = new StringBuffer();
        sb.append("sudo");
        sb.append('.');
        sb.append(Util.createHashName(princ.getEncoded()));
        sb.append('.');
        sb.append('0');
        File pem = new File(getIDDir().getFile(),sb.toString());
        // Reads back the certificate just saved, so the policy refers to the same file that
        // verifiers will find in the X509 directory.
        X509Certificate dcert = new X509CertReader().readX509Cert(pem.getAbsolutePath());
        Directory idDir = new Directory(getIDDir().toString());
        // The first entry pairs the pseudo user's certificate with the X509 directory;
        // doCreateCAInfo appends after this entry and doRemoveCAInfo filters by chain head.
        infos[0] = new CertificateAuthorityInfo(new X509Certificate[] {dcert},new Directory[] {idDir});
        //
        // Create policy
        //
        PolicyCertGenerator gen = new PolicyCertGenerator();
        gen.setVersionNumber(2);
        // computeUniqueID returns its input, so the ID is the same "ROOT" string that the root use
        // condition uses.
        gen.setUniqueID(computeUniqueID(ROOT));
        gen.setIssuer(new AkentiIssuer(getUser()));
        gen.setNotBefore(new UTCTime());
        gen.setNotAfter(new UTCTime(DURATION));
        gen.setResource(ROOT);
        Directory ucDir = new Directory(getUCDir().toString());
        // Only the pseudo user, looked up in USECONDS, is named as a use-condition issuer, which
        // matches where every use condition in this class is written.
        UseCondIssuerGroup ucGroup = new UseCondIssuerGroup(new AkentiPrincipal[] {getUser()},new Directory[] {ucDir});
        gen.setUseCondIssuerGroups(new UseCondIssuerGroup[] {ucGroup});
        gen.setCertificateAuthorityInfos(infos);
        // Signing has to come before generate, which produces the finished certificate.
        gen.sign("SHA256withRSA",getPrivateKey());
        //
        // Write to a file.
        //
        AkentiCertificate cert = gen.generate();
        AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
        if (DEBUG) {
            System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
        }
    }

    /**
     * Writes a critical, local-scope use condition for the ROOT resource with no condition and no
     * actions set, named "ROOT.<hash of "ROOT">.0" in USECONDS.
     */
    private void createRootUseCond() throws Exception {
        UseCondCertGenerator gen = new UseCondCertGenerator();
        gen.setVersionNumber(2);
        gen.setResource(ROOT);
        gen.setUniqueID(computeUniqueID(ROOT));
        gen.setIssuer(new AkentiIssuer(getUser()));
        gen.setNotBefore(new UTCTime());
        gen.setNotAfter(new UTCTime(DURATION));
        gen.setCritical(true);
        gen.setLocalScope(true);
        gen.sign("SHA256withRSA",getPrivateKey());
        AkentiCertificate cert = gen.generate();
        StringBuffer sb = new StringBuffer(ROOT);
        sb.append('.');
        sb.append(Util.createHashName(ROOT));
        sb.append('.');
        sb.append('0');
        File outFile = new File(getUCDir().getFile(),sb.toString());
        AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
        if (DEBUG) {
            System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
        }
    }
    
    /**
     * Turns the subject DN into slash form by splitting on commas; for example "CN=Alice,O=Lab"
     * becomes "/CN=Alice/O=Lab". Whitespace after a comma is kept inside the next part. The same
     * string is used as both name and guarantor. An empty subject name makes the first nextToken
     * throw NoSuchElementException.
     */
    private AkentiPrincipal getUser() throws Exception {
        if (user == null) {
            X509Certificate cert = PseudoUser.getInstance().getX509CertChain()[0];
            StringTokenizer st = new StringTokenizer(cert.getSubjectDN().getName(),",");
            StringBuffer sb = new StringBuffer();
            do {
                sb.append('/');
                sb.append(st.nextToken());
            } while(st.hasMoreTokens());
            user = new AkentiPrincipal(sb.toString(),sb.toString());
        }
        return user;
    }

    /**
     * Fetched once from the pseudo user and reused for every later signature.
     */
    private PrivateKey getPrivateKey() throws Exception {
        if (pkey == null) {
            pkey = PseudoUser.getInstance().getPrivateKey();        
        }
        return pkey;
    }


    /**
     * Always true: groups may name external issuers and certificate directories, which doAddGroup
     * turns into use conditions.
     */
    public boolean canHandleDistributedGroups() {
        return true;
    }


    /**
     * Each directory getter calls mkdirs on every call and ignores its result, then returns a file
     * URL whose getFile() callers turn back into a File.
     */
    private URL getROOTDir() throws MalformedURLException {
        File dir = new File(getBase(),ROOT);
        dir.mkdirs();
        return dir.toURL();
    }

    /**
     * Per-policy directory ROOT/<name>, holding that policy's htauthority file.
     */
    private URL getPOLDir(String name) throws MalformedURLException {
        URL url = getROOTDir();
        File dir = new File(url.getFile(),name);
        dir.mkdirs();
        return dir.toURL();
    }

    private URL getIDDir() throws MalformedURLException {
        File dir = new File(getBase(),"X509");
        dir.mkdirs();
        return dir.toURL();
    }


    private URL getUCDir() throws MalformedURLException {
        File dir = new File(getBase(),"USECONDS");
        dir.mkdirs();
        return dir.toURL();
    }


    private URL getATTRDir() throws MalformedURLException {
        File dir = new File(getBase(),"ATTRIBUTES");
        dir.mkdirs();
        return dir.toURL();
    }

    /**
     * Returns the input unchanged, so unique IDs are the plain resource or policy names, or the
     * concatenation that doAddPrincipal passes in.
     */
    private String computeUniqueID(String id) {
        return id;
    }
            

    //
    // CAInfos control a semi-special part of the POLICY cert.
    //
    protected void     doCreateCAInfo(CAInfo caInfo) throws AuthorizationException {
        // Reads the root policy, copies its certificate-authority entries into an array one
        // longer, appends the new entry, then signs again and overwrites the file. For example,
        // right after bootstrap temp has length 1, infos has length 2, and the new entry sits at
        // index 1.
        try {
            File outFile = new File(getROOTDir().getFile(),HTAUTHORITY);
            String filePath = outFile.getAbsolutePath();
            AkentiCertificate cert = AkentiCertificateFactory.initCertFromFile("XML",filePath);
            // The file must parse as a policy certificate; otherwise there are no entries to
            // extend.
            if (!(cert instanceof PolicyCertificate)) {
                throw new AuthorizationException("bad root certificate");
            }
            PolicyCertificate polCert = (PolicyCertificate)cert;
            CertificateAuthorityInfo[] temp = polCert.getCertificateAuthorityInfos();
            CertificateAuthorityInfo[] infos = new CertificateAuthorityInfo[temp.length + 1];
            System.arraycopy(temp,0,infos,0,temp.length);
            X509Certificate[] certs = caInfo.toCertArray();
            URL[] urls = caInfo.toDirArray();
            Directory[] idDirs = new Directory[urls.length];
            for (int i = 0; i < urls.length; i++) {
                // Each CA directory URL becomes an Akenti Directory by its string form, in the
                // order CAInfo returns them.
                idDirs[i] = new Directory(urls[i].toString());
            }
            infos[temp.length] =new CertificateAuthorityInfo(certs,idDirs);
            //
            // Update policy
            //
            PolicyCertGenerator gen = new PolicyCertGenerator();
            gen.setVersionNumber(2);
            gen.setUniqueID(computeUniqueID(ROOT));
            gen.setIssuer(new AkentiIssuer(getUser()));
            gen.setNotBefore(new UTCTime());
            gen.setNotAfter(new UTCTime(DURATION));
            gen.setResource(ROOT);
            Directory ucDir = new Directory(getUCDir().toString());
            UseCondIssuerGroup ucGroup = new UseCondIssuerGroup(new AkentiPrincipal[] {getUser()},new Directory[] {ucDir});
            gen.setUseCondIssuerGroups(new UseCondIssuerGroup[] {ucGroup});
            gen.setCertificateAuthorityInfos(infos);
            gen.sign("SHA256withRSA",getPrivateKey());
            //
            // Write to a file.
            //
            cert = gen.generate();
            // Overwrites the root policy in place; a failure after this point leaves the new file
            // already written.
            AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
            if (DEBUG) {
                System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(AuthorizationException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }

    }

    protected void     doRemoveCAInfo(CAInfo caInfo) throws AuthorizationException {
        // Rewrites the root policy without the entry whose chain starts with the same certificate
        // as caInfo's first certificate; the comparison uses X509Certificate.equals on the first
        // element only.
        try {
            File outFile = new File(getROOTDir().getFile(),HTAUTHORITY);
            String filePath = outFile.getAbsolutePath();
            AkentiCertificate cert = AkentiCertificateFactory.initCertFromFile("XML",filePath);
            if (!(cert instanceof PolicyCertificate)) {
                throw new AuthorizationException("bad root certificate (1)");
            }
            PolicyCertificate polCert = (PolicyCertificate)cert;
            CertificateAuthorityInfo[] temp = polCert.getCertificateAuthorityInfos();
            // Sized for exactly one removal; surviving entries keep their original order.
            CertificateAuthorityInfo[] infos = new CertificateAuthorityInfo[temp.length - 1];
            X509Certificate[] certs = caInfo.toCertArray();
            int count = 0;
            int j = 0;
            for (int i = 0; i < temp.length; i++) {
                X509Certificate[] chain = temp[i].getChain();
                if (!chain[0].equals(certs[0])) {
                    infos[j++] = temp[i];
                }
                else {
                    count++;
                }
            }
            // Exactly one match is required; two entries with the same leading certificate give a
            // count of 2 and are rejected. Without a catch for AuthorizationException in this
            // method, this error is wrapped in another AuthorizationException by the handler
            // below.
            if (count != 1) {
                throw new AuthorizationException("bad root certificate (2)");
            }
            //
            // Update policy
            //
            PolicyCertGenerator gen = new PolicyCertGenerator();
            gen.setVersionNumber(2);
            gen.setUniqueID(computeUniqueID(ROOT));
            gen.setIssuer(new AkentiIssuer(getUser()));
            gen.setNotBefore(new UTCTime());
            gen.setNotAfter(new UTCTime(DURATION));
            gen.setResource(ROOT);
            Directory ucDir = new Directory(getUCDir().toString());
            UseCondIssuerGroup ucGroup = new UseCondIssuerGroup(new AkentiPrincipal[] {getUser()},new Directory[] {ucDir});
            gen.setUseCondIssuerGroups(new UseCondIssuerGroup[] {ucGroup});
            gen.setCertificateAuthorityInfos(infos);
            gen.sign("SHA256withRSA",getPrivateKey());
            //
            // Write to a file.
            //
            cert = gen.generate();
            AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
            if (DEBUG) {
                System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }

    //
    // Policies are represented by separate files in the ROOT directory.
    // They are manipulated through Policy parameters.
    //
    protected void     doCreatePolicy(Policy policy) throws AuthorizationException {
        // Writes a policy certificate for resource ROOT/<name> into ROOT/<name>/htauthority.
        // Unlike the root policy, it has no certificate-authority entries, only the pseudo user as
        // use-condition issuer in USECONDS. For example, policy "data" gives
        // base/ROOT/data/htauthority.
        try {
            PolicyCertGenerator gen = new PolicyCertGenerator();
            gen.setVersionNumber(2);
            gen.setUniqueID(computeUniqueID(policy.getName()));
            gen.setIssuer(new AkentiIssuer(getUser()));
            gen.setNotBefore(new UTCTime());
            gen.setNotAfter(new UTCTime(DURATION));
            gen.setResource(ROOT+ File.separator + policy.getName());
            Directory ucDir = new Directory(getUCDir().toString());
            UseCondIssuerGroup ucGroup = new UseCondIssuerGroup(new AkentiPrincipal[] {getUser()},new Directory[] {ucDir});
            gen.setUseCondIssuerGroups(new UseCondIssuerGroup[] {ucGroup});
            gen.sign("SHA256withRSA",getPrivateKey());
            AkentiCertificate cert = gen.generate();
            File outFile = new File(getPOLDir(policy.getName()).getFile(),HTAUTHORITY);
            AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
            if (DEBUG) {
                System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }

    /**
     * Deletes only the policy's htauthority file; the subdirectory and any use conditions in
     * USECONDS for this policy stay. getPOLDir even creates the directory if it was missing.
     */
    protected void     doRemovePolicy(Policy policy) throws AuthorizationException {
        try {
            File file = new File(getPOLDir(policy.getName()).getFile(),HTAUTHORITY);
            // A missing file is an error, not a no-op. This and the delete failure below are
            // wrapped again by the Exception handler.
            if (!file.isFile()) {
                throw new AuthorizationException("missing POL cert " + file.getAbsolutePath());
            }
            if (!file.delete()) {
                throw new AuthorizationException("unable to delete " + file.getAbsolutePath());
            }
            if (DEBUG) {
                System.err.println("Removed cert  "+ file.getAbsolutePath());                
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }



    //
    // Groups are use condition certificates placed in the UseCond
    // directory; members of local groups are attribute certificates.
    //
    protected void     doCreateGroup(Group group) throws AuthorizationException {
    }

    /**
     * Like doCreateGroup, this writes nothing; a group's files exist only once doAddGroup ties it
     * to a policy or doAddPrincipal adds a local member.
     */
    protected void     doRemoveGroup(Group group) throws AuthorizationException {
    }

    /**
     * Picks who may vouch for membership and where attribute certificates are looked up, then
     * writes the group's use condition for the policy. A non-local group uses its own principals
     * and directories. A local group uses the pseudo user and ATTRIBUTES, where doAddPrincipal
     * stores its membership certificates.
     */
    protected void     doAddGroup(Group group,Policy policy) throws AuthorizationException {
        try {
            AkentiPrincipal[] groupIssuers;
            Directory[] attrDirs;
            if (!group.isLocal()) {
                Subject[] principals = group.toPrincipalArray();
                URL[] urls = group.toDirectoryArray();
                // Both arrays must be non-empty, since a use condition with no issuer or no
                // directory could never be satisfied from these files.
                if (principals.length == 0) {
                    throw new AuthorizationException("Provide at least one group issuer for " + group);
                }
                if (urls.length == 0) {
                    throw new AuthorizationException("Provide at least a group cert directory for" + group);
                }
                int size = principals.length;
                groupIssuers = new AkentiPrincipal[size];
                for (int i = 0; i < size; i++) {
                    groupIssuers[i] = new AkentiPrincipal(principals[i].getDN(),principals[i].getCADN());
                }
                // size is reused for the directory count; the issuer and directory arrays can
                // differ in length.
                attrDirs = new Directory[size = urls.length];
                for (int i = 0; i < size; i++) {
                    attrDirs[i] = new Directory(urls[i].toString());
                }
            }
            else {
                groupIssuers = new AkentiPrincipal[] {getUser()};
                attrDirs = new Directory[] {new Directory(getATTRDir().toString())};
            }
            addGroup(group.getName(),policy.getName(),groupIssuers,attrDirs);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }

    /**
     * Writes a non-critical, non-local use condition granting ACTION on ROOT/<policy> to holders
     * of attribute group=<groupName>, issued by any of issuers and found in dirs. The file name
     * "<policy>.<group>.<hash of resource>.0" depends only on the pair, so calling again
     * overwrites the previous condition. Membership and directory changes rely on this to replace
     * it.
     */
    private void addGroup(String groupName,String policyName, AkentiPrincipal[] issuers,Directory[] dirs) throws Exception{
        //
        // Write a use condition.
        //
        UseCondCertGenerator gen = new UseCondCertGenerator();
        gen.setVersionNumber(2);
        gen.setResource(ROOT+File.separator + policyName);
        gen.setUniqueID(computeUniqueID(policyName));
        gen.setIssuer(new AkentiIssuer(getUser()));
        gen.setNotBefore(new UTCTime());
        gen.setNotAfter(new UTCTime(DURATION));
        gen.setCritical(false);
        gen.setLocalScope(false);
        AttributeInfo info = new AttributeInfo(GROUP,groupName,issuers,dirs);
        Condition condition = new Condition(GROUP+'='+groupName,new AttributeInfo[] {info});
        gen.setCondition(condition);
        gen.setActions(new String[] {ACTION});
        gen.sign("SHA256withRSA",getPrivateKey());
        AkentiCertificate cert = gen.generate();
        StringBuffer sb = new StringBuffer(policyName);
        sb.append('.');
        sb.append(groupName);
        sb.append('.');
        // The resource string is hashed here exactly as the remove methods hash it, so the same
        // name is rebuilt there.
        sb.append(Util.createHashName(ROOT+File.separator + policyName));
        sb.append('.');
        sb.append('0');
        File outFile = new File(getUCDir().getFile(),sb.toString());
        AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
        if (DEBUG) {
            System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
        }
    }


    /**
     * Rebuilds addGroup's file name for this group and policy and deletes it; a missing file or
     * failed delete raises AuthorizationException, which is rethrown as is.
     */
    public void     doRemoveGroup(Group group,Policy policy) throws AuthorizationException {
        try {
            String policyName = policy.getName();
            StringBuffer sb = new StringBuffer(policyName);
            sb.append('.');
            sb.append(group.getName());
            sb.append('.');
            sb.append(Util.createHashName(ROOT+File.separator + policyName));
            sb.append('.');
            sb.append('0');
            File file = new File(getUCDir().getFile(),sb.toString());
            if (!file.isFile()) {
                throw new AuthorizationException("missing UC cert " + file.getAbsolutePath());
            }
            if (!file.delete()) {
                throw new AuthorizationException("unable to delete " + file.getAbsolutePath());
            }
            if (DEBUG) {
                System.err.println("Removed cert  "+ file.getAbsolutePath());                
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(AuthorizationException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }


    //
    // When exceptions are added perhaps we should check for orphaned ones.
    //

    protected void     doAddRejectedUser(Subject pri,Policy policy) throws AuthorizationException {
        // Writes a critical, non-local use condition on ROOT/<policy> with condition "!(CN=<cn>)",
        // whose attribute is vouched for by the subject's CA DN. For example, a subject whose DN
        // contains CN=Bob gives "!(CN=Bob)". No actions are set.
        try {
            UseCondCertGenerator gen = new UseCondCertGenerator();
            String policyName = policy.getName();
            gen.setVersionNumber(2);
            gen.setResource(ROOT+File.separator+policyName);
            gen.setUniqueID(computeUniqueID(policyName));
            gen.setIssuer(new AkentiIssuer(getUser()));
            gen.setNotBefore(new UTCTime());
            gen.setNotAfter(new UTCTime(DURATION));
            gen.setCritical(true);
            gen.setLocalScope(false);
            AkentiPrincipal ap = new AkentiPrincipal(pri.getDN(),pri.getCADN());
            // The condition is built on the CN alone, so a DN without a CN is refused; that error
            // is wrapped again by the Exception handler.
            String cn = ap.getName().getValue("CN");
            if (cn == null) {
                throw new AuthorizationException(ap + " must have a cn component");
            }
            DistinguishedName[] caDNs =   {ap.getGuarantor()};
            AttributeInfo info = new AttributeInfo("CN",cn,caDNs);
            Condition condition = new Condition("!(CN="+ cn + ")",new AttributeInfo[] {info});
            gen.setCondition(condition);
            gen.sign("SHA256withRSA",getPrivateKey());
            AkentiCertificate cert = gen.generate();
            // Name "<policy>.AK_RU.<hash of principal>.<hash of resource>.0", one file per subject
            // per policy, so adding the same subject twice overwrites. doRemoveRejectedUser builds
            // the same name.
            StringBuffer sb = new StringBuffer(policyName);
            sb.append('.');
            sb.append("AK_RU");
            sb.append('.');
            sb.append(Util.createHashName(ap.toString()));
            sb.append('.');
            sb.append(Util.createHashName(ROOT+File.separator+policyName));
            sb.append('.');
            sb.append('0');
            File outFile = new File(getUCDir().getFile(),sb.toString());
            AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
            if (DEBUG) {
                System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }

    protected void     doRemoveRejectedUser(Subject pri,Policy policy) throws AuthorizationException {
       try {            
            // The principal must be built from the same DN and CA DN as when it was added, since
            // its string form is hashed into the file name.
            AkentiPrincipal ap = new AkentiPrincipal(pri.getDN(),pri.getCADN());
            String policyName = policy.getName();
            StringBuffer sb = new StringBuffer(policyName);
            sb.append('.');
            sb.append("AK_RU");
            sb.append('.');
            sb.append(Util.createHashName(ap.toString()));
            sb.append('.');
            sb.append(Util.createHashName(ROOT+File.separator+policyName));
            sb.append('.');
            sb.append('0');
            File file = new File(getUCDir().getFile(),sb.toString());
            if (!file.isFile()) {
                throw new AuthorizationException("missing UC cert " + file.getAbsolutePath());
            }
            if (!file.delete()) {
                throw new AuthorizationException("unable to delete " + file.getAbsolutePath());
            }
            if (DEBUG) {
                System.err.println("Removed cert  "+ file.getAbsolutePath());                
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }        
    }

    /**
     * True writes a critical, non-local use condition granting ACTION on ROOT/<policy> with no
     * condition set, named "<policy>.AK_ANY.<hash of resource>.0", and overwrites any earlier one.
     * False deletes that file and fails if it is absent, so turning it off twice raises
     * AuthorizationException.
     */
    protected void     doSetAllowAny(boolean allowAny,Policy policy) throws AuthorizationException {
        try {
            if (allowAny) {
                UseCondCertGenerator gen = new UseCondCertGenerator();
                String policyName = policy.getName();
                gen.setVersionNumber(2);
                gen.setResource(ROOT+File.separator+policyName);
                gen.setUniqueID(computeUniqueID(policyName));
                gen.setIssuer(new AkentiIssuer(getUser()));
                gen.setNotBefore(new UTCTime());
                gen.setNotAfter(new UTCTime(DURATION));
                gen.setCritical(true);
                gen.setLocalScope(false);
                gen.setActions(new String[] {ACTION});
                gen.sign("SHA256withRSA",getPrivateKey());
                AkentiCertificate cert = gen.generate();
                StringBuffer sb = new StringBuffer(policyName);
                sb.append('.');
                sb.append("AK_ANY");
                sb.append('.');
                sb.append(Util.createHashName(ROOT+File.separator+policyName));
                sb.append('.');
                sb.append('0');
                File outFile = new File(getUCDir().getFile(),sb.toString());
                AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
                if (DEBUG) {
                    System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
                }
            }
            else {
                String policyName = policy.getName();
                StringBuffer sb = new StringBuffer(policyName);
                sb.append('.');
                sb.append("AK_ANY");
                sb.append('.');
                sb.append(Util.createHashName(ROOT+File.separator+policyName));
                sb.append('.');
                sb.append('0');
                File file = new File(getUCDir().getFile(),sb.toString());
                if (!file.isFile()) {
                    throw new AuthorizationException("missing UC cert " + file.getAbsolutePath());
                }
                if (!file.delete()) {
                    throw new AuthorizationException("unable to delete " + file.getAbsolutePath());
                }
                if (DEBUG) {
                    System.err.println("Removed cert  "+ file.getAbsolutePath());                
                }
            }        
         }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }        
    }

    //
    // Note: local implies we treat principals and directories together.
    // At this point there is no way to add directories.
    //
  
    protected void     doAddPrincipal(Subject pri,Group group) throws AuthorizationException {
        // A local group gets one attribute certificate per member, group=<name>, issued by the
        // pseudo user into ATTRIBUTES. For a non-local group the subject becomes an extra issuer
        // in the group's use condition for every policy that contains the group.
        try {
            if (group.isLocal()) {
                AkentiPrincipal ap = new AkentiPrincipal(pri.getDN(),pri.getCADN());
                String groupName = group.getName();
                //
                //  Write an attribute.
                //
                AttributeCertGenerator gen = new AttributeCertGenerator();
                gen.setVersionNumber(2);
                // The ID concatenates the principal string, "group" and the group name with no
                // separators.
                gen.setUniqueID(computeUniqueID(ap.toString()+GROUP+groupName));
                gen.setIssuer(new AkentiIssuer(getUser()));
                gen.setNotBefore(new UTCTime());
                gen.setNotAfter(new UTCTime(DURATION));
                gen.setPrincipal(ap);
                gen.setAttribute(GROUP);
                gen.setValue(groupName);
                //
                // Write attribute.
                //
                gen.sign("SHA256withRSA",getPrivateKey());
                AkentiCertificate cert = gen.generate();
                StringBuffer sb = new StringBuffer(groupName);
                sb.append('.');
                // doRemovePrincipal finds this file by hashing a string it builds from the
                // principal's name, guarantor, GROUP and the group name, so removal depends on
                // that string equalling getHashString here.
                sb.append(Util.createHashName(cert.getHashString()));                
                sb.append('.');
                sb.append('0');
                File outFile = new File(getATTRDir().getFile(),sb.toString());
                AkentiCertificateFactory.writeCertToFile("XML",cert,outFile.getAbsolutePath());
                if (DEBUG) {
                    System.err.println("Saved cert to "+ outFile.getAbsolutePath());        
                }
            }
            else { 
                // Policies are taken from the base class iterator; those not containing the group
                // are skipped.
                Iterator iter = policyIterator();
                AkentiPrincipal[] groupIssuers = null;
                Directory[] attrDirs = null;
                while (iter.hasNext()) {
                    Policy policy = (Policy)iter.next();
                    if (!policy.containsGroup(group)) {
                        continue;
                    }
                    // Issuers and directories are built once, from the first matching policy, and
                    // reused for the rest, since they depend only on the group and subject.
                    if (groupIssuers == null) {
                        Subject[] principals = group.toPrincipalArray();
                        int size = principals.length;
                        groupIssuers = new AkentiPrincipal[size + 1];
                        for (int i = 0; i < size; i++) {
                            groupIssuers[i] = new AkentiPrincipal(principals[i].getDN(),principals[i].getCADN());
                        }
                        // The subject goes after the group's current principals; with two
                        // principals the array has three slots and the subject sits at index 2.
                        groupIssuers[size] = new AkentiPrincipal(pri.getDN(),pri.getCADN());
                        URL[] urls = group.toDirectoryArray();
                        attrDirs = new Directory[size = urls.length];
                        for (int i = 0; i < size; i++) {
                            attrDirs[i] = new Directory(urls[i].toString());
                        }
                    }
                    addGroup(group.getName(),policy.getName(),groupIssuers,attrDirs);
                }

            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }

    /**
     * Undoes doAddPrincipal. A local group deletes the member's attribute certificate. A non-local
     * group rewrites each containing policy's use condition without the subject as an issuer.
     */
    protected void     doRemovePrincipal(Subject pri,Group group) throws AuthorizationException {
        try {
            if (group.isLocal()) {
                AkentiPrincipal ap = new AkentiPrincipal(pri.getDN(),pri.getCADN());
                String groupName = group.getName();
                StringBuffer sb = new StringBuffer();
                sb.append(ap.getName().to500String());
                sb.append(ap.getGuarantor().to500String());
                sb.append(GROUP);
                sb.append(groupName);
                // For example "<name>" + "<guarantor>" + "group" + "staff" with no separators,
                // which is then hashed into "staff.<hash>.0".
                String temp = sb.toString();
                
                sb = new StringBuffer(groupName);
                sb.append('.');
                sb.append(Util.createHashName(temp));
                sb.append('.');
                sb.append('0');
                File file = new File(getATTRDir().getFile(),sb.toString());
                if (!file.isFile()) {
                    throw new AuthorizationException("missing attr cert " + file.getAbsolutePath());
                }
                if (!file.delete()) {
                    throw new AuthorizationException("unable to delete " + file.getAbsolutePath());
                }
                if (DEBUG) {
                    System.err.println("Removed cert  "+ file.getAbsolutePath());                
                }
            }
            else {
                Iterator iter = policyIterator();
                while (iter.hasNext()) {
                    Policy policy = (Policy)iter.next();
                    if (!policy.containsGroup(group)) {
                        continue;
                    }
                    Subject[] principals = group.toPrincipalArray();
                    int size = principals.length;
                    // One slot fewer than the group's principals, so the subject is expected to
                    // appear exactly once among them, compared with Subject.equals.
                    AkentiPrincipal[] groupIssuers = new AkentiPrincipal[size-1];
                    int j = 0;
                    for (int i = 0; i < size; i++) {
                        if (!pri.equals(principals[i])) {
                            groupIssuers[j++] = new AkentiPrincipal(principals[i].getDN(),principals[i].getCADN());
                        }
                    }
                    // Directories are passed unchanged; only the issuer list shrinks.
                    URL[] urls = group.toDirectoryArray();
                    Directory[] attrDirs = new Directory[size = urls.length];
                    for (int i = 0; i < size; i++) {
                        attrDirs[i] = new Directory(urls[i].toString());
                    }
                    addGroup(group.getName(),policy.getName(),groupIssuers,attrDirs);
                }                
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        }
    }

    /**
     * Only non-local groups are handled; for a local group nothing is written and no error is
     * raised. For each policy containing the group, the use condition is rewritten with the
     * group's directories plus dir. For example, two URLs give three directories with dir at index
     * 2.
     */
    protected void     doAddDirectory(URL dir,Group group) throws AuthorizationException {
        try {
             if (!group.isLocal()) {
                Iterator iter = policyIterator();
                while (iter.hasNext()) {
                    Policy policy = (Policy)iter.next();
                    if (!policy.containsGroup(group)) {
                        continue;
                    }
                    Subject[] principals = group.toPrincipalArray();
                    int size = principals.length;
                    AkentiPrincipal[] groupIssuers = new AkentiPrincipal[size];
                    for (int i = 0; i < size; i++) {
                        groupIssuers[i] = new AkentiPrincipal(principals[i].getDN(),principals[i].getCADN());
                    }
                    URL[] urls = group.toDirectoryArray();
                    // size is reassigned to the URL count inside the array length, so the loop
                    // copies the existing URLs and dir fills the last slot.
                    Directory[] attrDirs = new Directory[(size = urls.length) + 1];
                    for (int i = 0; i < size; i++) {
                        attrDirs[i] = new Directory(urls[i].toString());
                    }
                    attrDirs[size] = new Directory(dir.toString());
                    addGroup(group.getName(),policy.getName(),groupIssuers,attrDirs);
                }                
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        } 
    }
  

    /**
     * Mirrors doAddDirectory: non-local groups only, rewriting each containing policy's use
     * condition with the group's directories except dir.
     */
    protected void     doRemoveDirectory(URL dir,Group group) throws AuthorizationException {
        try {
             if (!group.isLocal()) {
                Iterator iter = policyIterator();
                while (iter.hasNext()) {
                    Policy policy = (Policy)iter.next();
                    if (!policy.containsGroup(group)) {
                        continue;
                    }
                    Subject[] principals = group.toPrincipalArray();
                    int size = principals.length;
                    AkentiPrincipal[] groupIssuers = new AkentiPrincipal[size];
                    for (int i = 0; i < size; i++) {
                        groupIssuers[i] = new AkentiPrincipal(principals[i].getDN(),principals[i].getCADN());
                    }
                    URL[] urls = group.toDirectoryArray();
                    // One slot fewer than the group's URLs, so dir is expected to appear exactly
                    // once; URL.equals compares hosts by resolving them, which can involve a name
                    // lookup.
                    Directory[] attrDirs = new Directory[(size = urls.length) - 1];
                    int j = 0;
                    for (int i = 0; i < size; i++) {
                        if (dir.equals(urls[i])) {
                            continue;
                        }
                        attrDirs[j++] = new Directory(urls[i].toString());
                    }
                    // Issuers are the group's unchanged principals; only the directory list
                    // changes.
                    addGroup(group.getName(),policy.getName(),groupIssuers,attrDirs);
                }                
            }
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new AuthorizationException(ex);
        } 

    }

}
