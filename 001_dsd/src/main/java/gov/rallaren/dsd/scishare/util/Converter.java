package gov.rallaren.dsd.scishare.util;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.CAInfo;
import gov.rallaren.dsd.auth.Group;
import gov.rallaren.dsd.auth.Policy;
import gov.rallaren.dsd.auth.ResourceMap;
import gov.rallaren.dsd.auth.Subject;
import gov.rallaren.dsd.auth.UserInfos;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Converter class converts old Scishare authorization state
 * into new persisted authorization state.
 */
public class Converter implements AuthConstants {
    
    /**
     * Static utility only; the constructor is private so no instances are made.
     */
    private Converter() {}
    
    /**
     * Converts previous Scishare version authorization data into
     * new authorization data format to be used by current version of Scishare.
     * Method must be called before AuthManager is initialized.
     * <p>
     * Converted files will be deleted from old file locations.
     * <p>
     * @param stableStorageRoot
     *      location of previous .scishare folder
     * @throws gov.rallaren.dsd.auth.AuthorizationException
     */
    public static void convert(String stableStorageRoot) throws AuthorizationException {
        // The version file's first line selects which conversion to run; a missing or unreadable
        // file throws RuntimeException rather than AuthorizationException.
        File versionFile = new File(stableStorageRoot, "version");
        String version = null;
        try {
            BufferedReader in = new BufferedReader(new FileReader(versionFile));
            version = in.readLine();
            in.close();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage(), ioe);
        }
        
        // An empty version file yields a null first line, which means nothing to convert.
        if (version == null) {
            return;
        } else if (version.equals("0.9.1") || version.equals("0.9.2")) {
            convert2To3(stableStorageRoot);
        }
        
        // insert new conversions here
    }
    
    /**
     * Reads the serialized auth state in a fixed order: data map, meta map, CA infos, policies,
     * groups, user infos. Changing the read order breaks deserialization of existing files.
     */
    private static void convert2To3(String stableStorageRoot) throws AuthorizationException {
        String pseudoUser = "O=SciShare Software,CN=Pseudo User";
        // The hash is made non-negative so the file name has no minus sign, e.g. -123 becomes 123.
        // Integer.MIN_VALUE stays negative after this step.
        int hash = pseudoUser.hashCode();
        if (hash < 0) {
            hash *= -1;
        }
        
        // Removes the pseudo user's key file under SD before any auth data is checked, so it is
        // deleted even when there is no state to convert.
        File p12File = new File(stableStorageRoot +
                File.separator + "SD", hash + ".p12");
        if (p12File.exists()) {
            p12File.delete();
        }
        
        File authStateFile = new File(stableStorageRoot + File.separator +
                "AUTH_STATE", "AUTH_FILE");
        
        // Continue below only if there is previous auth Data
        
        if (!authStateFile.exists() || authStateFile.length() < 1) {
            return;
        }
        
        try {
        FileInputStream fis = new FileInputStream(authStateFile);
        ObjectInputStream ois = new ObjectInputStream(fis);
        
        // The three built-in policies are mapped explicitly because they need not appear among the
        // persisted policies read below.
        ScishareResourceMap resMap = ScishareResourceMap.getInstance();
        // obsolete resource map - RM
        ResourceMap dataResourceMap = (ResourceMap)ois.readObject();
        // obsolete resource map - RM
        ResourceMap metaResourceMap = (ResourceMap)ois.readObject();
        
        // Public, private, and trusted resource mapping is explicit
        mapPolicyToResource("PUBLIC", resMap, metaResourceMap, dataResourceMap);
        mapPolicyToResource("TRUSTED", resMap, metaResourceMap, dataResourceMap);
        mapPolicyToResource("PRIVATE", resMap, metaResourceMap, dataResourceMap);
        
        // get CA Information
        Map caInfos = (Map)ois.readObject();
        // get policies (groups are persisted by policy) and update resource map
        Map policies = (Map)ois.readObject();
        // Every persisted policy is mapped; built-in names that also appear here are mapped a
        // second time.
        Iterator itr = policies.keySet().iterator();
        String polName = null;
        while (itr.hasNext()) {
            polName = (String)itr.next();
            mapPolicyToResource(polName, resMap, metaResourceMap, dataResourceMap);
        }
        
        // The resource map is saved before groups and users are read, so a later read failure
        // leaves it saved while the old auth file stays in place.
        resMap.save();
        // get All the groups
        Map groups = (Map)ois.readObject();
        // get user information
        UserInfos tempUserInfos = (UserInfos)ois.readObject();
        fis.close();
        ois.close();
        
        // Now that we know there is a Vaild SciShare authorization file,
        // we can load the Authorization Manager.
        AuthorizationManager authMngr = AuthorizationManager.getInstance();
        
        // Create all the cainfos
        Iterator caInfoItr = caInfos.values().iterator();
        while (caInfoItr.hasNext()) {
            CAInfo caInfo = (CAInfo)caInfoItr.next();
            authMngr.createCAInfo(caInfo.toCertArray(), caInfo.toDirArray());
        }
        
        // Create all exsiting groups
        Iterator groupItr = groups.values().iterator();
        // Groups must exist before policies reference them in addGroup below.
        while (groupItr.hasNext()) {
            Group group = (Group)groupItr.next();
            authMngr.createGroup(group.getName(), group.isLocal());
            // add a nested load of the group's subjects
            Subject[] subjects = group.toPrincipalArray();
            // Each subject and CA DN is rewritten into slash-separated form before being added.
            for (int i = 0; i < subjects.length; i++) {
                // convert DN to slash separated DN
                authMngr.addPrincipal(new Subject(
                        to500String(subjects[i].getDN()),
                        to500String(subjects[i].getCADN())), group.getName());
            }
        }
        
        // Get Policy infos into the Auth Manager
        Iterator policyItr = policies.values().iterator();
        while (policyItr.hasNext()) {
            Policy policy = (Policy)policyItr.next();
            authMngr.createPolicy(policy.getName());
            // Add Groups
            Group[] policyGroups = policy.toGroupArray();
            for (int i = 0; i < policyGroups.length; i++) {
                authMngr.addGroup(policyGroups[i].getName(), policy.getName());
            }
            // Add rejected users
            Subject[] rejUsers = policy.toRejectedUserArray();
            for (int y = 0; y < rejUsers.length; y++) {
                authMngr.addRejectedUser(new Subject(
                        to500String(rejUsers[y].getDN()),
                        to500String(rejUsers[y].getCADN())), policy.getName());
            }
        }
        
        // Add All User Identities to userInfos
        UserInfos userInfos = authMngr.getUserInfos();
        String[] userIdentities = tempUserInfos.getUserIdentities();
        for (int i = 0; i < userIdentities.length; i++) {
            userInfos.addUserIdentity(userIdentities[i]);
        }
        
        authMngr.save();
        
        // The old file is deleted only after the converted state has been saved.
        authStateFile.delete();
        } catch (java.lang.ClassNotFoundException ex) {
            throw new AuthorizationException(ex);
        } catch (java.io.IOException ex) {
            throw new AuthorizationException(ex);
        }
    }
    
    private static void mapPolicyToResource(String policyName,
            ScishareResourceMap resMap, ResourceMap metaMap, ResourceMap dataMap) {
        
        String[] resources = metaMap.getResources(policyName);
        for (int i = 0; i < resources.length; i++) {
            resMap.mapPolicyMeta(resources[i], policyName);
        }
        
        resources = dataMap.getResources(policyName);
        for (int i = 0; i < resources.length; i++) {
            resMap.mapPolicyData(resources[i], policyName);
        }
    }
    
    /**
     * Rebuilds a slash-separated DN, dropping one leading space per component, e.g. "/O=A/ CN=B"
     * gives "/O=A/CN=B". Empty components are skipped, and a DN with no slash gains a leading one.
     */
    private static String to500String(String dn) {
        String newDN = "";
        StringTokenizer stDN = new StringTokenizer(dn, "/");
        while(stDN.hasMoreTokens()) {
            String tempDN = stDN.nextToken();
            
            if(tempDN.startsWith(" "))
                newDN = newDN + "/" + tempDN.substring(1);
            else
                newDN = newDN + "/" + tempDN;
        }
        return newDN;
    }
}
