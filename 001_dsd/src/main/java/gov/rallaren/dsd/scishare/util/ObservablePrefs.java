/*
 * Passes a PrefsHandler to the PrefsObserver registered when it is built.
 */
package gov.rallaren.dsd.scishare.util;

import java.util.Observable;

public class ObservablePrefs extends Observable {
    
    public ObservablePrefs(PrefsObserver po) {
        addObserver(po);
    }
    
    public void notifyChanges(PrefsHandler handler) {
        // Without setChanged, notifyObservers sends nothing.
        setChanged();
        notifyObservers(handler);
    }
}
