package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.rdmf.DatabaseException;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ItemType;
import gov.rallaren.dsd.scishare.api.LocalActionType;
import gov.rallaren.dsd.scishare.api.LocalItem;
import gov.rallaren.dsd.scishare.api.LocalItemHandle;
import gov.rallaren.dsd.scishare.api.LocalManager;
import gov.rallaren.dsd.scishare.api.SubscriptionType;
import gov.rallaren.dsd.scishare.elements.LocalExpression;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.ScishareUtil;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.NoopHandleObserver;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Contains the main methods for manipulating data.
 *
 * @see LocalManager
 *
 */
public class ScishareLocalManager implements LocalManager {
	/**
	 * Never null after construction; every operation goes through this database.
	 */
	private RealDatabase dbase = null;
	/**
	 * Never null after construction: a missing observer is replaced by the no-op one, so the
	 * update calls below need no null checks.
	 */
	private HandleObserver handleObserver = null;

	// guards isAction, which marks a running add/remove/update so sync() can wait for it.
	private Object lock = new Object();
	/**
	 * A single flag, not a count: when add or remove is called from inside another operation
	 * (sync, addNewFilesToDB), the inner call clears it as soon as it ends.
	 */
	private boolean isAction = false;

	public ScishareLocalManager( RealDatabase dbase ) {
		this( dbase, null );
	}
	public ScishareLocalManager( RealDatabase dbase, HandleObserver handleObserver ) {
		if( dbase == null ) {
			ScishareLog.fatal( this, "Database is null.", "", null );
			throw new NullPointerException( "Database is null" );
		}
		this.dbase = dbase;

		if( handleObserver == null )
			this.handleObserver = NoopHandleObserver.getInstance();
		else
			this.handleObserver = handleObserver;
	}

	/**
	 *
	 * @see LocalManager
	 */
	public boolean add( LocalItem localItem ) {
		synchronized( lock ) {
			isAction = true;
			lock.notifyAll();
		}

		boolean result = false;
		if( localItem != null ) {
			SubscriptionType subType = localItem.getSubscriptionType();
			// ITEM subscriptions and plain files are stored as one entry; any other subscription
			// on a directory expands into the names found beneath it.
			if( subType.equals( SubscriptionType.ITEM ) ||
				localItem.getItemDescription().getType().equals( ItemType.FILE ) ) {
				result = dbase.addItem( localItem );
				handleObserver.update( new ScishareLocalItemHandle( localItem, LocalActionType.ADD, result ) );
				ScishareLog.debug( this, localItem.getResourceName(), "added into database" );
			}
			else {
				// if subType equals RECURSIVE, method getResourceNames() should be recursively.
				boolean recursive = false;
				if( subType.equals( SubscriptionType.RECURSIVE ) ) { recursive = true; }

				// all resources names.
				String[] allResourceNames = ScishareUtil.getResourceNames( localItem.getResourceName(), new ArrayList(), recursive );

				// add all resources into the database.
				for( int i=0; i<allResourceNames.length; i++ ) {
					// Only the first returned name keeps the requested subscription type; every
					// later name is stored as ITEM. For example, a RECURSIVE directory holding two
					// files gives one RECURSIVE entry and two ITEM entries.
					if( i > 0 ) { subType = SubscriptionType.ITEM; }

					LocalItem li = ScishareUtil.createLocalItem( allResourceNames[i],
																 localItem.getItemDescription().getDescription(),
																 subType );
					// result is overwritten for each entry, so the method returns only the outcome
					// of the last addItem call.
					result = dbase.addItem( li );
					handleObserver.update( new ScishareLocalItemHandle( li, LocalActionType.ADD, result ) );
				}
				ScishareLog.debug( this, localItem.getResourceName(), "added into database" );
			}

			synchronized( lock ) {
				isAction = false;
				lock.notifyAll();
			}
		}
		else {
			ScishareLog.error( this, "LocalItem is null", "", null );
			throw new IllegalArgumentException( "LocalItem is null" );
		}
		return result;
	}
	/**
	 *
	 * @see LocalManager
	 */
	public boolean remove( String resourceName ) {
		synchronized( lock ) {
			isAction = true;
			lock.notifyAll();
		}

		boolean result = false;
		if( resourceName != null ) {
			// gets corresponding localItem.
			LocalItem[] items = null;
			try {
				// Looks up the stored item by name; only the first match is used below.
				items = (LocalItem[])dbase.executeQuery( new LocalExpression( resourceName ) );
			} catch( DatabaseException de ) {
				ScishareLog.fatal( this, "This should never happen: ", "", de );
				throw new Error( "This should never happen", de );
			}

			// An unknown name still notifies observers, with a failed REMOVE built from a bare
			// item that holds only the name.
			if( items.length == 0 ) {
				ScishareLog.warn( this, resourceName, " does not exist.", null );
				LocalItem tmp = new LocalItem();
				tmp.setResourceName( resourceName );
				handleObserver.update( new ScishareLocalItemHandle( tmp, LocalActionType.REMOVE, false ) );

				synchronized( lock ) {
					isAction = false;
					lock.notifyAll();
				}
				return false;
			}

			LocalItem li = items[0];

			ScishareLog.debug( this, "Trying to remove from database ", resourceName );
			// verifiying result.
			result = (dbase.removeItem( resourceName ) != null);

			// notifying observers.
            handleObserver.update( new ScishareLocalItemHandle( li, LocalActionType.REMOVE, result ) );
			ScishareLog.debug( this, "Remove action result ", Boolean.toString( result ) );

			// if it is a file (just one file) remove from database, just return action result.
			if( li.getItemDescription().getType().equals( ItemType.FILE ) ) {
				synchronized( lock ) {
					isAction = false;
					lock.notifyAll();
				}
				return result;
			}

			if( li.getItemDescription().getType().equals( ItemType.DIR ) ) {
				/* if it is a directory get all resource names corresponding
				   to the LocalItem li. */
				List resources = getResourcesFromLocalItem( li, li.getSubscriptionType() );
				String[] resNames = (String[])resources.toArray( new String[resources.size()] );

				for( int i=0; i<resNames.length; i++ ) {
					String resName = resNames[i];

					// verifiying result.
					result = (dbase.removeItem( resName ) != null);

					// notifying observers.
					LocalItem copyItem = (LocalItem) li.clone();
					copyItem.setResourceName( resName );
					handleObserver.update( new ScishareLocalItemHandle( copyItem, LocalActionType.REMOVE, result ) );
				}
			}
			else {
				// Types other than FILE and DIR report false even when the removal above
				// succeeded, so observers get a second REMOVE for the same item.
				result = false;
				handleObserver.update( new ScishareLocalItemHandle( li, LocalActionType.REMOVE, result ) );
			}

			synchronized( lock ) {
				isAction = false;
				lock.notifyAll();
			}
		}
		else {
			ScishareLog.error( this, resourceName, " is null" );
			throw new IllegalArgumentException( "LocalItem is null" );
		}
		return result;
	}
	/**
	 *
	 * @see LocalManager
	 */
	public boolean update( LocalItem localItem, SubscriptionType subType ) {
		synchronized( lock ) {
			isAction = true;
			lock.notifyAll();
		}

		boolean result = false;
		if( subType == null ) {
			ScishareLog.warn( this, "SubscriptionType is null", "", null );
			throw new IllegalArgumentException( "SubscriptionType is null" );
		}
		if( localItem != null ) {
			// updating LocalItem into database.
			result = dbase.updateItem( localItem );
			// notifying observers.
			handleObserver.update( new ScishareLocalItemHandle( localItem, LocalActionType.UPDATE, result ) );

			// do nothing if subType equals ITEM or the LocalItem is a file.
			if( !subType.equals( SubscriptionType.ITEM ) &&
				!localItem.getItemDescription().getType().equals( ItemType.FILE ) ) {
				// get all resources corresponding to the passed localItem.
				ArrayList resourceNames = getResourcesFromLocalItem( localItem, subType );

				// updating resources into database.
				for( int i=0; i<resourceNames.size(); i++ ) {
					// The caller's item is renamed in place for each child, so observers receive
					// the same object each time, and afterwards it carries the last child's name,
					// which the log line below prints.
					localItem.setResourceName( (String)resourceNames.get( i ) );
					result = dbase.updateItem( localItem );

					// notifying observers.
					handleObserver.update( new ScishareLocalItemHandle( localItem, LocalActionType.UPDATE, result ) );
				}
			}

			// log entry.
			ScishareLog.debug( this, "updated ", localItem.getResourceName() );

			synchronized( lock ) {
				isAction = false;
				lock.notifyAll();
			}
		}
		else {
			ScishareLog.error( this, "LocalItem is null" );
			throw new IllegalArgumentException( "LocalItem is null" );
		}
		return result;
	}
	/**
	 *
	 * @see LocalManager
	 */
	public void sync() {
		// waiting for the current action to complete.
		synchronized( lock ) {
			// Loops rather than waiting once, because notifyAll also fires when an action starts;
			// an interrupt is logged and the wait resumes.
			while( isAction == true ) {
				try {
					lock.wait();
				} catch( InterruptedException ie ) {
					ScishareLog.info( this, "couldn't synchronize the database: ", "", ie );
				}
			}
		}

		// getting the subcribed items.
		LocalItem[] subItems = getSubscribedItems();

		// iterates over all subscribed items.
		for( int i=0; i<subItems.length; i++ ) {
			LocalItem subItem = subItems[i];
			// gets resource name of the subItem.
			String resourceName = subItem.getResourceName();
			File file = new File( resourceName );

			// verifies if it exists.
			if( !file.exists() ) {
				// A missing file keeps its entry, now marked deleted; for a missing directory the
				// entries beneath it are removed, but its own entry stays.
				if( subItem.getItemDescription().getType().equals( ItemType.FILE ) ) {
					// updates in the database the deleted attribute when the file does not exist.
					updateDeleteAttribute( subItem, false );
				}
				else {
					// gets all items below subItem, excluding subItem itself.
					ArrayList matchedItems = getItemsFromSubItem( subItem );
					// deletes all items matches with the subItem into database if the subItem does not exist.
					for( int y=0; y<matchedItems.size(); y++ ) {
						// remove() raises and clears isAction itself; sync has already passed its
						// wait, so these calls do not block.
						remove( ((LocalItem)matchedItems.get( y )).getResourceName() );
					}
				}
				// log entry.
				ScishareLog.debug( this, resourceName, " does not exist.", null );
			}
			else {
				/* if it is a file updates the database corresponding to the subItem.
				   Otherwise, checks and updates the database from the subItem. */
				if( file.isFile() ) { syncItemFile( subItem, file ); }
				else {
					// removes deleted attribute.
					if( subItem.getAttribute( "deleted" ) != null ) {
						subItem.removeAttribute( subItem.getAttribute( "deleted" ) );
					}
					/* getting all items below the subItem from database,
					 * excluding the subItem itself.
					 */
					ArrayList matchedItems = getItemsFromSubItem( subItem );

					// CHILDREN compares only the directory's direct contents; any other type walks
					// the whole tree.
					if( subItem.getSubscriptionType().equals( SubscriptionType.CHILDREN ) ) {
						ArrayList files = getFiles( file, new ArrayList(), false );
						compareAndUpdate( matchedItems, files, false );
					}
					else {
						ArrayList files = getFiles( file, new ArrayList(), true );
						compareAndUpdate( matchedItems, files, true );
					}
				}
			}
			// log entry.
			ScishareLog.debug( this, "synchronizing ", resourceName );
		}
	}
	/**
	 * Compare a list of files with a list of local items
	 * and update the database.
	 *
	 * @param localItems a list of local items to be compared.
	 * @param files a list of files to be compared.
	 * @param recursive true for recursive search in the
	 * sub directories; false otherwise.
	 */
	private void compareAndUpdate( ArrayList localItems, ArrayList files, boolean recursive ) {
		// comparing and updating the database.
		if( localItems.size() >= files.size() ) {
			for( int i=0; i<localItems.size(); i++ ) {
				LocalItem li = (LocalItem)localItems.get( i );

				for( int y=0; y<files.size(); y++ ) {
					File f = (File)files.get( y );
					if( li.getResourceName().equals( f.getAbsolutePath() ) ) {
						if( f.isFile() ) {
							syncItemFile( li, f );
						}
						// A matched pair is dropped from both lists, and i and y step back so each
						// loop resumes at the element that slid into the freed slot. Afterwards
						// localItems holds only entries with no file, and files only paths with no
						// entry.
						localItems.remove( i );
						i--;
						files.remove( y );
						y--;
					}
				}
			}
		}
		else {
			for( int i=0; i<files.size(); i++ ) {
				File f = (File)files.get( i );

				for( int y=0; y<localItems.size(); y++ ) {
					LocalItem li = (LocalItem)localItems.get( y );
					if( li.getResourceName().equals( f.getAbsolutePath() ) ) {
						if( f.isFile() ) {
							syncItemFile( li, f );
						}
						files.remove( i );
						i--;
						localItems.remove( y );
						y--;
					}
				}
			}
		}
		// delete items without a matching file from database.
		if( localItems.size() > 0 ) {
			// These entries have no matching file or directory on disk.
			deleteItems( localItems );
		}
		// add new files into database.
		if( files.size() > 0 ) {
			// New files get an empty description and an ITEM subscription.
			addNewFilesToDB( files, "", recursive );
		}
	}
	/**
	 * Deletes each LocalItem of the passed list.
	 *
	 * @param localItems a list of LocalItem to be deleted.
	 */
	private void deleteItems( ArrayList localItems ) {
		for( int i=0; i<localItems.size(); i++ ) {
			LocalItem li = (LocalItem)localItems.get( i );
			remove( li.getResourceName() );
		}
	}
	/**
	 * Adds a list of files into database.
	 *
	 * @param files a list of files to be added into database.
	 * @param desc a description for the new files.
	 * @param recursive true to also add directories;
	 * otherwise, only non-directory files are added.
	 */
	private void addNewFilesToDB( ArrayList files, String desc, boolean recursive ) {
		for( int i=0; i<files.size(); i++ ) {
			File f = (File)files.get( i );

			// creates a LocalItem.
			if( !f.isDirectory() || recursive ) {
				add( ScishareUtil.createLocalItem( f.getAbsolutePath(), desc, SubscriptionType.ITEM ) );
			}
		}
	}
	/**
	 * Recursively gets files found in sub directories from passed file.
	 *
	 * @param file a file or directory which you want to retrieve
	 * your files.
	 * @param list an empty list to be filled with found files.
	 * @param recursive a recursive search if true; otherwise,
	 * &quot;only&quot; in children.
	 *
	 * @return a list filled with all files found.
	 */
	private ArrayList getFiles( File file, ArrayList list, boolean recursive ) {
		// if it is a file add into list.
		if( file.isFile() ) {
			list.add( file );
			return list;
		}
		// else (it is a directory) get all files and calls this method for each file.
		else {
			File[] files = file.listFiles();
			for( int i=0; i<files.length; i++ ) {
				// Subdirectories are always listed; only when recursive are they also entered.
				if( files[i].isDirectory() && recursive ) {
					list.add( files[i] );
					getFiles( files[i], list, recursive );
				}
				else {
					list.add( files[i] );
				}
			}
			return list;
		}
	}
	/**
	 * Update the LocalItem into database with the Attribute
	 * name deleted.
	 *
	 * @param localItem the LocalItem to be updated.
	 * @param exists true if a file exist; false otherwise.
	 */
	private void updateDeleteAttribute( LocalItem localItem, boolean exists ) {
		// The presence of this attribute is the deleted marker; an ITEM update stores only this
		// entry, not its children.
		Attribute attr = new Attribute( "deleted", "deleted" );
		if( exists ) {
			localItem.removeAttribute( attr );
		}
		else {
			localItem.addAttribute( attr );
		}
		update( localItem, SubscriptionType.ITEM );
	}
	/**
	 * If the file information was changed than it
	 * updates the database with new information.
	 *
	 * @param localItem to retrieve corresponding
	 * file information from database.
	 * @param file to compare to localItem.
	 */
	private void syncItemFile( LocalItem localItem, File file ) {
		// The stored hash is a decimal string written by toString() below and is compared as a
		// number against a fresh hash of the file contents.
		String hashItem = localItem.getItemDescription().getValue( "hash" );
		if( ScishareUtil.computeHash( file ).compareTo( new BigInteger( hashItem ) ) != 0 ) {
			// The replacement holds only the path plus the last-modified time, length and hash.
			LocalItem newItem = new LocalItem();
			newItem.setResourceName( file.getAbsolutePath() );
			ItemDescription itemDesc = new ItemDescription();
			itemDesc.addAttribute( "lastModified", file.lastModified() );
			itemDesc.addAttribute( "length", file.length() );
			itemDesc.addAttribute( "hash", ScishareUtil.computeHash( file ).toString() );
			newItem.setItemDescription( itemDesc );
			update( newItem, SubscriptionType.ITEM );

			// log entry.
			ScishareLog.debug( this, localItem.getResourceName(), " synchronized.", null );
		}
	}
	/**
	 * Gets all items from database which match the parent item.
	 *
	 * @param subItem LocalItem to be used as parent.
	 *
	 * @return an ArrayList with all items.
	 */
	private ArrayList getItemsFromSubItem( LocalItem subItem ) {
		LocalItem[] allItems = getAllItems();
		ArrayList items = new ArrayList();
		boolean recursive = false;
		// Only a RECURSIVE subscription matches the whole subtree; other types match direct file
		// children only.
		if( subItem.getSubscriptionType() == SubscriptionType.RECURSIVE ) {
			recursive = true;
		}

		// iterates over all listed items comparing it with the subItem.
		for( int i=0; i<allItems.length; i++ ) {
			LocalItem li = allItems[i];
			if( compareResources( subItem, li, recursive ) ) {
				items.add( li );
			}
		}

		return items;
	}
	/**
	 * Gets all resources names from provided LocalItem.
	 *
	 * @param localItem a LocalItem to retrieve your resource names from database.
	 * @param subType
	 *
	 * @return an ArrayList with all items.
	 */
	private ArrayList getResourcesFromLocalItem( LocalItem localItem, SubscriptionType subType ) {
		LocalItem[] allItems = getAllItems();
		ArrayList resources = new ArrayList();
		boolean recursive = false;
		if( subType == SubscriptionType.RECURSIVE ) {
			recursive = true;
		}

		// compares resources of LocalItem with all resources.
		for( int i=0; i<allItems.length; i++ ) {
			LocalItem li = allItems[i];
			if( compareResources( localItem, li, recursive ) ) {
				resources.add( li.getResourceName() );
			}
		}
		return resources;
	}
	/**
	 * Compares parent LocalItem with child LocalItem resources.
	 *
	 * @param parent the parent LocalItem.
	 * @param child the child LocalItem.
	 * @param recursive true if you want to get all your resources
	 * from sub direcories; otherwise, false.
	 *
	 * @return true if child items is retrieving from parent item and
	 * false otherwise.
	 */
	private boolean compareResources( LocalItem parent, LocalItem child, boolean recursive ) {
		// if items are the same resources should return false.
		if( parent.getResourceName().equals( child.getResourceName() ) ) {
			// An item is never its own child.
			return false;
		}

		// if child resource starts with parent resource should return true.
		if( child.getResourceName().startsWith( parent.getResourceName() ) ) {
			// if recursive is true, just return true.
			if( recursive ) { return true; }

			// if item has hash attribute is a file, all files should have hash attribute.
			if( child.getItemDescription().getAttribute( "hash" ) == null ) { return false; }

			// gets the difference between child and parent.
			String substring = child.getResourceName().substring( parent.getResourceName().length(),
																  child.getResourceName().length() );

			// counts how many fields remains.
			StringTokenizer st = new StringTokenizer( substring, File.separator );

			// Counts the path segments below the parent. Example: for parent /data, the child
			// /data/a/b.txt leaves "/a/b.txt", two tokens, so it is rejected; /data/b.txt leaves
			// one token and is accepted.
			int counter = 0;
			while( st.hasMoreTokens() ) {
				st.nextToken();
				counter++;
			}

			// verifies if it has just one field, in distinct case return false.
			if( counter > 1 ) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}
	/**
	 * Gets all items from database.
	 *
	 * @return an array of LocalItem with all items.
	 *
	 * @see LocalItem
	 */
	public LocalItem[] getAllItems() {
		// getting all items from database.
		try {
			// Database errors become an Error, so callers never handle a checked exception.
			return (LocalItem[])dbase.executeQuery( LocalExpression.GET_ALL_ITEMS );
		} catch( DatabaseException e ) {
			throw new Error( "This should never happen", e );
		}
	}
	/**
	 * Gets all subscribed items from database.
	 *
	 * @return an array of subscribed LocalItem from database.
	 */
	public LocalItem[] getSubscribedItems() {
		// getting all subscribed items from database.
		try {
			return (LocalItem[])dbase.executeQuery( LocalExpression.GET_SUBSCRIBED_ITEMS );
		} catch( DatabaseException e ) {
			throw new Error( "This should never happen", e );
		}
	}

	public HandleObserver getHandleObserver() {
		return handleObserver;
	}

	public void saveState( String stableStorageRoot ) throws IOException {
		dbase.saveState( stableStorageRoot );
	}
	public void loadState( String stableStorageRoot ) throws IOException {
		dbase.loadState( stableStorageRoot );
	}
	/**
	 * Gets all resources names.
	 *
	 * @param parentName a parent name to search children resources.
	 * @param resourceNames an empty array to keep children resources names.
	 *
	 * @return a String array of resources names.
	 */
	public static String[] getAllResourceNames( String parentName, List resourceNames ) {
		// verifies a passed resource name.
		File directory = new File( parentName );
		// For a path that does not exist, nothing is added and the list is returned as it is.
		if( directory.exists() ) {
			// add directory into resourceNames's list.
			resourceNames.add( directory.getAbsolutePath() );
			// get files inside directory to add there names into the names's list.
			File[] files = directory.listFiles();

			// recursively call.
			for( int i=0; i<files.length; i++ ) {
				// if its a file add there name
				if( files[i].isFile() ) {
					resourceNames.add( files[i].getAbsolutePath() );
				}
				// if it is a directory recursively call getAllResourceNames().
				else {
					// The recursive call adds the subdirectory's own path first, so every
					// directory appears before its contents.
					getAllResourceNames( files[i].getAbsolutePath(), resourceNames );
				}
			}
		}

		return (String[])resourceNames.toArray( new String[resourceNames.size()] );
	}

	/**
	 * A fixed record of one add, remove or update handed to observers; isCompleted reports whether
	 * the database call succeeded.
	 */
	class ScishareLocalItemHandle implements LocalItemHandle {
		private LocalItem localItem = null;
		private LocalActionType actionType = null;
		private boolean result = false;

		public ScishareLocalItemHandle( LocalItem localItem, LocalActionType actionType, boolean result ) {
			if( localItem == null ) {
				throw new IllegalArgumentException( "LocalItem is null" );
			}
			if( actionType == null ) {
				throw new IllegalArgumentException( "LocalActionType is null" );
			}
			this.localItem = localItem;
			this.actionType = actionType;
			this.result = result;
		}
		public LocalItem getLocalItem() { return localItem; }
		public LocalActionType getLocalActionType() { return actionType; }
		public boolean isCompleted() { return result; }

		public HandleObserver getHandleObserver() {
			return ScishareLocalManager.this.handleObserver;
		}
	}
}
