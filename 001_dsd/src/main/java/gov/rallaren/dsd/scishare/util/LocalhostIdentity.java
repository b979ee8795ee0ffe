package gov.rallaren.dsd.scishare.util;

import gov.rallaren.dsd.rdmf.elements.UserIdentity;
import gov.rallaren.dsd.rdmf.elements.UserType;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalhostIdentity extends UserIdentity {
    
    private static volatile LocalhostIdentity ident;
    private static Object lock = new Object();
    
    private LocalhostIdentity() {
        try {
            setName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException ex) {
            setName("127.0.0.1");
        }
        setType(UserType.USER_NAME);
    }
    
    public static LocalhostIdentity getInstance() {
        if (ident == null) {
            synchronized(lock) {
                // Rechecking under the lock stops two threads that both saw null from each
                // building an instance.
                if (ident == null) {
                    ident = new LocalhostIdentity();
                }
            }
        }
        return ident;
    }
    
}
