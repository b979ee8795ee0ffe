/*
 * Type-safe enumeration of search states. The private constructor limits instances to these four,
 * so states compare by reference.
 */
package gov.rallaren.dsd.scishare.api;

public class SearchStatus {

	private String name;

	private SearchStatus(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public static final SearchStatus IDLE = new SearchStatus("IDLE");
	public static final SearchStatus RUNNING = new SearchStatus("RUNNING");
	public static final SearchStatus STOPPED = new SearchStatus("STOPPED");
	public static final SearchStatus PAUSED = new SearchStatus("PAUSED");
}
