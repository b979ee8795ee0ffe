package gov.rallaren.dsd.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>ResourceMap</code> maps the policy with resource name.
 *
 */
public class ResourceMap implements Serializable {

  private Map map;

  ResourceMap() {
    map = new HashMap();
  }

  /**
   * Maps the resource to the policy with the given name.
   *
   * @return oldPolicyName old policy name which is replaced.
   */
  public String setPolicy(String resource, String policy) {
    return (String)map.put(resource, policy);
  }

  /**
   * returns policy name for the given resource.
   *
   * @return policy name.
   */
  public String getPolicy(String resource) {
    return (String)map.get(resource);
  }

  /**
   * Removes resources whose policy is equal to given policy name.
   */
  void removeResources(String policyName) {
    // The containsValue check skips the scan when no resource uses the policy.
    if(map.containsValue(policyName)) {
      Iterator keys = map.keySet().iterator();      
      String key = null;
      while(keys.hasNext()) {
	key = (String)keys.next();
	if(policyName.equals(map.get(key))) {
	  // Removing through the iterator keeps the key set iteration valid while entries are dropped.
	  keys.remove();
	}
      }
    }
  }

  /**
   * Removes the resource from the resource map.
   */
  void removeResource(String resourceName) {
    if(map.containsKey(resourceName)) {
      map.remove(resourceName);
    }
  }

  /**
   * Get all resource list for the given policy.
   */
  public String[] getResources(String policyName) {
    List resources = new ArrayList();
    if(map.containsValue(policyName)) {
      Iterator keys = map.keySet().iterator();      
      String key = null;
      while(keys.hasNext()) {
	key = (String)keys.next();
	if(policyName.equals(map.get(key))) {
	  resources.add(key);
	}
      }      
    }
    // Returns an empty array rather than null when no resource maps to the policy.
    return (String[])resources.toArray(new String[resources.size()]);
  }

  /**
   * Returns true if the policy has already maped to the resource. 
   */
  public boolean mapToResource(String policyName) {
    // True if at least one resource is mapped to the policy.
    return map.containsValue(policyName);
  }
}
