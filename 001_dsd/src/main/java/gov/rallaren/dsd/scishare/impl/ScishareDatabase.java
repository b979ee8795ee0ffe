package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.rdmf.DatabaseException;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.ExpressionType;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ItemType;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.LocalItem;
import gov.rallaren.dsd.scishare.api.SubscriptionType;
import gov.rallaren.dsd.scishare.elements.LocalExpression;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.StableStorage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ScishareDatabase is an in-memory real database that stores all
 * local information about files.  Its contents are persisted in a SCIDB
 * directory of the stable storage location.
 */
public class ScishareDatabase implements RealDatabase, StableStorage
{
  /**
   * Values are LocalItem clones keyed by resource name. doAddItem stores a clone, and queries
   * return clones.
   */
  private HashMap store;  // items keyed by resource name
  /**
   * Every name in this list is expected to be a key in store. removeItem drops it from both.
   */
  private List subscribed; // resource names of subscribed items
  private String localHostName;
  public ScishareDatabase() {
    store = new HashMap();
    subscribed = new ArrayList();
    try {
      localHostName = InetAddress.getLocalHost().getHostAddress();
    } catch(UnknownHostException e) {
      localHostName = "127.0.0.1";
      ScishareLog.info(this, "couldn't find localhost name ", e);
    }
  }
  /**
   * This implementation of loadState expects a directory named SCIDB in the
   * directory to exist along with serialized LocalItems inside.
   */
  public void loadState(String stableStorageName) throws IOException
  {
    // The SCIDB directory must already exist, and each file in it holds one serialized LocalItem.
    // Only NumberFormatException skips a file; any IOException propagates, leaving the store
    // partly loaded.
    File dir =new File(stableStorageName+"/SCIDB");
    if (!dir.isDirectory())
      {
	ScishareLog.error(this, "no SCIDB directory in ", stableStorageName);
	throw new DatabaseException("no SCIDB directory in "+stableStorageName);
      }
    // Loading replaces the in-memory contents rather than merging with them.
    if(!store.isEmpty()) {
      clear();
    }
    String [] files=dir.list();
    for (int i=0; i<files.length; i++) {
      try {
	LocalItem item = new LocalItem();
	item.fromStream(new FileInputStream(new File(dir,files[i])));
	// When two files share a resource name, addItem keeps the first one loaded.
	addItem(item);
      } catch(NumberFormatException  ex) {
	ScishareLog.fatal(this,"Item not created properly ", files[i]);
      }
    }
  }
  
  
  /**
   * removes all old information on stable storage and saves a serialization
   * of the LocalItems in the database
   */
  public synchronized void saveState(String stableStorageName) throws IOException{
    // All existing files are deleted before any item is written. A failed delete throws after some
    // earlier files are already gone.
    File dir = new File(stableStorageName + "/SCIDB");
    if(!dir.isDirectory()) {
      if(!dir.mkdirs()) {
	ScishareLog.error(this, "unable to make directory in ", stableStorageName, null);
	throw new DatabaseException("unable to make directory in "+stableStorageName);
      }
    }
    File [] files=dir.listFiles();
    for(int i=0; i<files.length; i++) {
      if(!files[i].delete()) {
	ScishareLog.error(this, "Could not delete ", files[i].getAbsolutePath(), null);
	ScishareLog.error(this, " ", files[i].getAbsolutePath(), null);
	throw(new IOException("Could not delete " + files[i].getAbsolutePath() + "\ncurrent dir = " + new File(".").getAbsolutePath()));
      }
    }
    Iterator   items=store.values().iterator();
    // each item is written to a file named by a running hex counter
    int id = 0;
    while (items.hasNext())
      {
	Item item = (Item)items.next();
	File file = new File(dir, Integer.toHexString(id++));
	FileOutputStream out = new FileOutputStream(file);
	item.toStream(out);
	out.close();
      }
  }
  
  protected void clear(){
    store.clear();
    subscribed.clear();
  }
  
  /**
   * Evaluates a simple or local expression against the items in the database
   */
  public Item[] executeQuery(Expression expr) throws DatabaseException {
    
    Set set = new HashSet();
    
    if(expr.getType().equals(ExpressionType.SIMPLE)) {
      set.addAll(evaluateScishareExpression(expr));
    } else if(expr.getType().equals(ExpressionType.LOCAL)) {
      set.addAll(evaluateLocalExpression(expr));
    } else{ throw new DatabaseException("Unknown expression type -- "+expr.getType());
      }
    
    LocalItem [] items = new LocalItem[set.size()];
    return (LocalItem[])set.toArray(items);
  }
  /** this method will evaluate query expressions constructed of Local expressions **/
  
  private synchronized Set evaluateLocalExpression(Expression expr) throws DatabaseException {
    Set set = new HashSet();
    // Queries work on a shallow copy of the map and return clones, so callers cannot change stored
    // items.
    HashMap tempMap = (HashMap)store.clone();
    // cast expr to LocalExpression
    LocalExpression local = (LocalExpression)expr;
    if(local.equals(LocalExpression.GET_ALL_ITEMS)) {
      Iterator it = tempMap.values().iterator();
      while(it.hasNext())
	set.add(((LocalItem)it.next()).clone());
    } else if(local.equals(LocalExpression.GET_SUBSCRIBED_ITEMS)) {
      Iterator it = subscribed.iterator();
      while(it.hasNext())
	set.add(((LocalItem)tempMap.get(it.next())).clone());
    } else if(local.getResourceName() != null) {
      // A resource name lookup yields zero or one item.
      if(tempMap.containsKey(local.getResourceName()))
        set.add(((LocalItem)tempMap.get(local.getResourceName())).clone());
    } else {
      throw new DatabaseException("Don't know this type of Local Expression");
    }
    
    return set;
  }
  
  /** this method will evaluate query expressions constructed of ScishareExpressions **/
  
  private synchronized Set evaluateScishareExpression(Expression expr) throws  DatabaseException {
    Set set = new HashSet();
    HashMap tempMap = (HashMap)store.clone();
    
    ScishareExpression sciExpr = new ScishareExpression();
    try{
      sciExpr.fromStream(new ByteArrayInputStream(expr.getContent().getBytes()));
    }catch(IOException e) {
      throw new DatabaseException("Could not process the query");
    }
    
    Iterator items = tempMap.values().iterator();
    while(items.hasNext()) {
      Item item = (Item)items.next();
      // Items carrying a "deleted" attribute never match.
      if((item.getItemDescription().getAttribute("deleted")==null)
	 && (itemDescriptionMatchesExpression(item.getItemDescription(), sciExpr))) {
	LocalItem ret = (LocalItem)item.clone();
	Iterator it = ret.getItemDescription().serviceDescriptions();
	while(it.hasNext()) {
	  ServiceDescription sd = (ServiceDescription)it.next();
	  // Loopback addresses are rewritten only on the returned clone.
	  if(sd.getAddress().equals("localhost") || sd.getAddress().equals("127.0.0.1"))
	    sd.setAddress(localHostName);
	}
	set.add(ret);
      }
    }
    return set;
  }
  /**
   * static compare of item descritpions and expressions
   */
    private boolean itemDescriptionMatchesExpression(ItemDescription desc, ScishareExpression expr) {
      
      // Only FILE items can match.
      if(!desc.getType().equals(ItemType.FILE))
	return false;
      
      //check for name
      if(expr.getName() != null) 
	{
	  // An exact name match ignores case. Otherwise the name must appear as a case-sensitive
	  // substring.
	  if(expr.isNameExact()) 
	    {
	      if(!expr.getName().equalsIgnoreCase(desc.getName()))
		return false;
	    } else
	    {
	      if(desc.getName().indexOf(expr.getName()) == -1)
		return false;
	    }
	}
      //check for description
      if(expr.getDescription() != null) 
      {
            // The description must contain the expression's description as a case-sensitive
            // substring.
            if(desc.getDescription().indexOf(expr.getDescription()) == -1)
            	return false;
      }
      
      //get length for tests 
      int descLength = Integer.parseInt(desc.getAttribute("length").getValue());
      //check for less than
      if((expr.getLengthLessThan() != 0) && (descLength >= expr.getLengthLessThan()))
    	  return false;
      //check for greater than
      if((expr.getLengthGreaterThan() != 0) && (descLength <= expr.getLengthGreaterThan()))
    	  return false;
      
      //check hashes
      if(expr.getHash() != null) {
    	  // The hash attribute is parsed as a decimal BigInteger; a non-numeric value throws
    	  // NumberFormatException.
    	  if(expr.getHash().compareTo(new BigInteger(desc.getAttribute("hash").getValue())) != 0)
    		  return false;
      }
      //case passed all checks
      return true;
}
  
  /**
   * add another item to the database
   */
  public synchronized boolean addItem(Item item)
  {
    // A duplicate resource name returns false and leaves the stored item untouched.
    if(store.containsKey(item.getResourceName()))
      return false;
    
    doAddItem(item);
    return true;
  }
  
  /**
   * update an item in the database, replacing everything with new data
   */
  public synchronized boolean updateItem(Item item){
    
    if(!store.containsKey(item.getResourceName()))
      return false;
    
    ((Item)store.get(item.getResourceName())).update(item);
    // An update can add a subscription but never removes one. The item must be a LocalItem.
    SubscriptionType subType=((LocalItem)item).getSubscriptionType();
    if( subType != null && subType != SubscriptionType.ITEM
        && !subscribed.contains(item.getResourceName())) {
      subscribed.add(item.getResourceName());
    }
    return true;
  }
  
  /**
   * remove the item from the database, could be called because it was deleted
   * or because its removal was forced by some external intention to return
   * workable state
   */
  public synchronized Item removeItem(String resourceName)
  {
    // Returns null when the name is absent.
    if(!store.containsKey(resourceName))
      return null;
    subscribed.remove(resourceName);
    return (Item)store.remove(resourceName);
  }
  
  private void doAddItem(Item item) {
    LocalItem toStore = (LocalItem)item.clone();
    store.put(toStore.getResourceName(), toStore);
    // Unlike updateItem, this requires a non-null subscription type. Any type other than ITEM
    // subscribes the item.
    if(!toStore.getSubscriptionType().equals(SubscriptionType.ITEM)) {
      subscribed.add(toStore.getResourceName());
    }
  }
  
}
