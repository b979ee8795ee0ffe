/*
 * Base for sharing components. It holds the observer and handler given through the
 * SharingComponent setters, and provides a request handle that reads its observer from the
 * component.
 */
package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.Handler;
import gov.rallaren.dsd.util.NoopHandleObserver;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

public abstract class AbstractSharingComponent implements SharingComponent {

	protected HandleObserver handleObserver = null;
	protected Handler handler = null;
	
	/**
	 * A null argument installs the instance from NoopHandleObserver.getInstance() instead, so
	 * after this call the field is never null.
	 */
	public void setObserver(HandleObserver handleObserver) {
		if(handleObserver == null)
			this.handleObserver =  NoopHandleObserver.getInstance();
		else
			this.handleObserver = handleObserver;
	}

	/**
	 * Null is logged and rejected with NullPointerException before the assignment, so the previous
	 * handler stays in place.
	 */
	public void setHandler(Handler handler) {
		if (handler == null) {
			ScishareLog.error(this, "Handler is null", "", null);
			throw new NullPointerException("Handler is null");
		}
		this.handler = handler;
	}
	
	public class ScishareRequestHandle implements RequestHandle {

		private Request request = null;
		private Response response = null;
		
		public ScishareRequestHandle(Request request, Response response) {
			this.request = request;
			this.response = response;
		}
		
		public Request getRequest() {
			return request;
		}

		public Response getResponse() {
			return response;
		}

		/**
		 * The class is inner, not static, so this reads the enclosing component's field at call
		 * time. It follows later setObserver calls and is null if none was ever made.
		 */
		public HandleObserver getHandleObserver() {
			return handleObserver;
		}
		
	}
}
