package gov.rallaren.dsd.util;

import java.io.IOException;

/**
 * It offers useful facilities for the handling of configuration of
 * components.
 *
 */

public interface StableStorage {

	/**
	 * It saves the state of a component.
	 *
	 * @param file the file where the state has to be saved.
	*/
	public void saveState(String file) throws IOException;

	/**
	 * It loads from a file the state of a component.
	 *
	 * @param file the file from which the state has to be loaded.
	 *
	 */
	public void loadState(String file) throws IOException;

}
