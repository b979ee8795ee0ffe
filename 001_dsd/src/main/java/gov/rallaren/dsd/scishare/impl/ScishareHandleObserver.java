/*
 * Reports search progress by writing the first query's ID and the handle's search status to the
 * RandomAccessFile given at construction, or to standard output when none was given.
 */
package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.scishare.api.SearchHandle;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

public class ScishareHandleObserver implements HandleObserver
{
	private RandomAccessFile raf = null;

	public ScishareHandleObserver(RandomAccessFile raf)
	{
		this.raf = raf;
	}

	public ScishareHandleObserver()
	{
	}

	/**
	 * @see gov.rallaren.dsd.util.HandleObserver#update(Handle)
	 */
	public void update(Handle handle)
	{
		String id = null;

		// Handles that are not SearchHandles fail this cast.
		SearchHandle sh = (SearchHandle) handle;
		UserQueryMsg uqm = sh.getQuery();
		Iterator itr = uqm.queries();
		// With no queries, id stays null and prints as "null".
		if (itr.hasNext())
		{
			Query query = (Query) itr.next();
			id = query.getID();
		}

		if (raf != null)
		{
			try
			{

				raf.writeBytes("Query ID = " + id + " -> "
						+ sh.getSearchStatus().toString() + "\n");
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		else
		{
			// println adds a line break after the explicit "\n", leaving a blank line.
			System.out.println("Query ID = " + id + " -> "
					+ sh.getSearchStatus().toString() + "\n");
		}
	}
}
