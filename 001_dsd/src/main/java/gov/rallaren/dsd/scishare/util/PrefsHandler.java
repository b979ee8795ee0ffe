/*
 * Holds named preference values in a HashMap; setting a name again replaces its value.
 */
package gov.rallaren.dsd.scishare.util;

import java.util.HashMap;
import java.util.Map;

public class PrefsHandler {
    
    private Map map;
    
    public PrefsHandler() {
        map = new HashMap();
    }
    
    public void setPrefs(String prefsName, Object prefsValue) {
        map.put(prefsName,prefsValue);
    }
    
    public Object getPrefsValue(String prefsName ) {
        // Returns null for a name never set.
        return map.get(prefsName);
    }
}
