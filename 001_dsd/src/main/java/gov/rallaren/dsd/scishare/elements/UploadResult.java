package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.scishare.elements.xml.UploadResultGenerated;

import java.util.Calendar;

import javax.xml.bind.JAXBException;

/**
 * Wrapper around the {@link gov.rallaren.dsd.scishare.elements.xml.impl.UploadResultGeneratedImpl}
 * the implementation of the uploadResult element. Equals and hashcode are
 * delegated to the wrapped generated object.
 *
 */
public class UploadResult {

    /**
     * Never null after the no-argument constructor; the other constructor stores whatever it is
     * given, null included.
     */
    private UploadResultGenerated impl = null;

    /**
     *  Creates a wrapper around a new, empty uploadResult element.
     */
    public UploadResult() {

        try {
            impl = Util
                    .getObjectFactory().createUploadResultGenerated();
        } catch (JAXBException je) {
            // A failure here is rethrown as an Error, so callers need no checked exception
            // handling for a plain new UploadResult().
            throw new Error(je);
        }
    } // UploadResult()



    /**
     * The given object is stored by reference, so later setter calls on this wrapper change that
     * same generated object.
     */
    public UploadResult(UploadResultGenerated uploadResultGenerated) {
        this.impl = uploadResultGenerated;
    } // UploadResult(uploadResultGenerated)



    public UploadResultGenerated getImpl() {
        return impl;
    } // getImpl()



    /**
     * Compare two UploadResults.
     *
     * @return true if their wrapped elements are equal.
     */
    public boolean equals(Object ob) {

        if (this == ob) {
            return true;
        }
        if (!(ob instanceof UploadResult)) {
            return false;
        }
        UploadResult ur = (UploadResult) ob;
        // Two wrappers are equal when both hold null or when their wrapped objects are equal, so
        // the result rests on the generated class's own equals.
        if (impl != null) {
            if (ur.impl == null) {
                return false;
            }
            if (!impl.equals(ur.impl)) {
                return false;
            }
        } else if (ur.impl != null) {
            return false;
        }
        return true;
    }  // equals()


    public int hashCode() {

        int h = 0;
        // Keeps hashCode consistent with equals: equal wrapped objects give equal codes, and a
        // null wrapped object gives 0.
        h = 127 * h + (impl != null ? impl.hashCode() : 0);
        return h;
    }  // hashCode()


    public String getState() {
        // Every accessor below dereferences impl directly and throws NullPointerException if the
        // wrapper was built around null.
        return impl.getState();
    } // getState()


    public void setState(String state) {
        impl.setState(state);
    } // setState()

    public String getFileName() {
		return impl.getFileName();
	} // getFileName()

	public void setFileName(String fName) {
		 impl.setFileName(fName);

	} // setFileName()

	public void setIPAddress(String address){
		this.impl.setIpAddress(address);
	}

	public String getIPAddress(){
		return this.impl.getIpAddress();
	}
	public Calendar getTimeStamp(){
		return this.impl.getTimeStamp();
	}
	public void setTimeStamp(Calendar calendar){
		this.impl.setTimeStamp(calendar);
	}

	public String getUserIdentity(){
		return this.impl.getUserIdentity();
	}
	public void setUserIdentity(String userIdentity){
		this.impl.setUserIdentity(userIdentity);
	}
	public boolean isTrusted(){
		return this.impl.isTrusted();
	}
	public void setTrusted(boolean trusted){
		this.impl.setTrusted(trusted);
	}
    
} // class UploadResult
