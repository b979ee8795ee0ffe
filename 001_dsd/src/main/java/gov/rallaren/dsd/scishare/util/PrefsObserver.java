/*
 * Relays each PrefsHandler it is notified with to its own observers, ignoring any other argument,
 * including null.
 */
package gov.rallaren.dsd.scishare.util;

import java.util.Observable;
import java.util.Observer;

public class PrefsObserver extends Observable implements Observer {
    
    public void update(Observable obs, Object obj) {
        if(!(obj instanceof PrefsHandler))
            return;
        PrefsHandler handler = (PrefsHandler)obj;
        setChanged();
        notifyObservers(handler);
    }
}
