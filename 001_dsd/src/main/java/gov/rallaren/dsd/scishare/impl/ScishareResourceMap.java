package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationListener;
import gov.rallaren.dsd.auth.Subject;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Singleton holding two maps from resource names to policy names, one for metadata resources and
 * one for data references. As an AuthorizationListener it reacts only to policyRemoved; every
 * other event is ignored.
 */
public class ScishareResourceMap implements AuthorizationListener
{
	private Map metaResourceMap = new HashMap();
	private Map dataResourceMap = new HashMap();	
	
	private static ScishareResourceMap resourceMap = null;
	
	/**
	 * The ScishareResourceMap constructor is set to private in order to disable
	 * the direct instantiation of this class. 
	 */
	private ScishareResourceMap()
	{
	}
	
    /**
     * This method retrieves an instance of the ScishareResourceMap class.
     * 
     * @return the ResourceMap instance
     */
	public static ScishareResourceMap getInstance()
        throws AuthorizationException
	{
		// The instance is created once and cached. If creation fails, resourceMap stays null, so
		// the next call tries again.
		if(resourceMap != null) {
			return resourceMap;
		}
		try {
            // The SCISHARE_RESOURCE_MAP system property can name a subclass to use instead. It
            // must have a no-arg constructor reachable by reflection. Any failure, including a
            // class of the wrong type, is wrapped in AuthorizationException.
            String name = System.getProperty("SCISHARE_RESOURCE_MAP",
                                             "gov.rallaren.dsd.scishare.impl.ScishareResourceMap");
            Class clazz = Class.forName(name);
            resourceMap = (ScishareResourceMap)clazz.newInstance();
            return resourceMap;
			
		} catch (Exception ex) {
			throw new AuthorizationException(
               "Unable to initiate ResourceMap:" + ex.getMessage());
		}
	}
    
    /**
     * This method returns the authorization base. 
     * 
     * @return the path to the authorization base
     */
    public String getBase() 
    {
        // Without AUTH_BASE, state is kept relative to the current working directory.
        Properties props = System.getProperties();
        return props.getProperty("AUTH_BASE", ".");
    }
	
    /**
     * This method saves the resource map onto disk.
     *
     * @return true if successfully saved
     */
    public boolean save() 
        throws AuthorizationException
    {
        // The state file is <AUTH_BASE>/AUTH_STATE/RESOURCE_MAP.xml. The result of mkdirs is
        // ignored; if the directory cannot be made, the FileOutputStream throws instead.
        File dir = new File(getBase(), "AUTH_STATE");
        dir.mkdirs();
        try {
            XMLEncoder encoder = new XMLEncoder(
                new BufferedOutputStream(
				 new FileOutputStream(new File(dir, "RESOURCE_MAP.xml"))));
            // The metadata map is written before the data map. load reads them back in this same
            // order, so the two methods must change together.
            encoder.writeObject(metaResourceMap);
            encoder.writeObject(dataResourceMap);
            encoder.flush();
            encoder.close();		
            return true;
        } catch (IOException ex) {
            throw new AuthorizationException(ex);
        }
    }
        
    /**
     * This method gets the authorization state from disk and loads it
     * into memory.
     *
     * @return true if the authorization data was previously stored
     */
    public boolean load() 
        throws AuthorizationException
    {
        File dir = new File(getBase(), "AUTH_STATE");
        File state = new File(dir, "RESOURCE_MAP.xml");
        // With no state file, this returns false and leaves the current maps as they are.
        if (state.exists() && state.isFile()) {
            try {
                XMLDecoder decoder = new XMLDecoder(
				 new BufferedInputStream(
				  new FileInputStream(state)));
                // The read order must match the write order in save.
                metaResourceMap = (Map)decoder.readObject();
                dataResourceMap = (Map)decoder.readObject();
                decoder.close();
                return true;
            } catch (IOException ex) {
                throw new AuthorizationException(ex);
            }
        }
        return false;
    }
	
	/**
	 * This method maps a metadata resource name to a policy.
	 */
	public String mapPolicyMeta(String resource, String policy)
	{
		// Returns the policy previously mapped to this resource, or null if there was none.
		return (String)metaResourceMap.put(resource, policy);
	}

	/**
	 * This method gets the name of the policy for the metadata resource name.
	 */
	public String getPolicyMeta(String resource)
	{
		return (String)metaResourceMap.get(resource);
	}

	/**
	 * This method maps a data reference name to a policy.
	 */
	public String mapPolicyData(String resource, String policy)
	{
		return (String)dataResourceMap.put(resource, policy);
	}

	/**
	 * This method gets the name of the policy for the data reference name.
	 */
	public String getPolicyData(String resource)
	{
		return (String)dataResourceMap.get(resource);
	}
	
    /**
     * This method removes any resources associated with the name.
     * @param resourceName The name of the target resource.
     */
    public void removeResource(String resourceName) {
        // A name can be mapped in both maps and is removed from each one that holds it.
        if (metaResourceMap.containsKey(resourceName)) {
            metaResourceMap.remove(resourceName);
        }
        if (dataResourceMap.containsKey(resourceName)) {
            dataResourceMap.remove(resourceName);
        }
    }
    
	public void caInfoCreated(X509Certificate[] chain, URL[] urls) 
    {
    }
    
	public void caInfoRemoved(java.lang.String caDN) 
    {
    }
    
	public void policyCreated(java.lang.String policyName) 
    {
    }

    /**
     * This method removes all resources that reference this policy.
     * @param policyName The name of the target policy.
     */
	public void policyRemoved(java.lang.String policyName) 
    {
        // The containsValue check only skips the scan when nothing matches. Entries are removed
        // through the iterator so the map can change during iteration. Every resource mapped to
        // the policy is dropped, not just the first.
        if (metaResourceMap.containsValue(policyName)) {
            Iterator keys = metaResourceMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                if (policyName.equals(metaResourceMap.get(key))) {
                    keys.remove();
                }
            }
        }
        if (dataResourceMap.containsValue(policyName)) {
            Iterator keys = dataResourceMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                if (policyName.equals(dataResourceMap.get(key))) {
                    keys.remove();
                }
            }
        }
    }
    
	public void groupCreated(java.lang.String groupName) 
    {
    }
    
	public void groupRemoved(java.lang.String groupName) 
    {
    }
    
	public void groupAddedToPolicy(java.lang.String groupName, 
                                   java.lang.String policyName) 
    {
    }
    
	public void groupRemovedFromPolicy(java.lang.String groupName, 
                                       java.lang.String policyName) 
    {
    }
    
	public void rejectedUserAdded(
     Subject user, java.lang.String policyName) 
    {
    }
    
	public void rejectedUserRemoved(
     Subject user, java.lang.String policyName) 
    {
    }
    
	public void principalAdded(
     Subject pri, java.lang.String groupName) 
    {
    }
    
	public void principalRemoved(
     Subject pri, java.lang.String groupName) 
    {
    }

    public void directoryAdded(URL dir, String groupName)
    {
    }
    
    public void directoryRemoved(URL dir, String groupName)
    {
    }

}
