package gov.rallaren.dsd.discofish.dbs;

import gov.rallaren.dsd.rdmf.Database;
import gov.rallaren.dsd.rdmf.DatabaseException;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ItemDescriptionFactory;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A database implementation backed by a filesystem.
 */
public class FSDatabase implements Database {

    /**
     * Limits how deep below the root the search recurses, which also stops cycles through
     * directory links.
     */
    private static final int MAX_DEPTH = 20;

    private File root;
    private URL url;
    /**
     * Instance state shared across calls, so concurrent queries on one instance would corrupt the
     * count.
     */
    private int depth = 0;

    /**
     * Create a new filesystem database rooted at the given root.
     * The URL is the URL from which the files under the root can be
     * accessed.
     */
    public FSDatabase(File root, URL url) throws DatabaseException {
        if(url == null || root == null ) {
            throw new IllegalArgumentException();
        }
        if(!root.isDirectory() || !root.canRead()) {
            throw new DatabaseException(
                "root is not a directory or root is not readable");
        } else {
            // The root reports its path as "/" so that paths built below it are relative to the
            // root, e.g. "/docs/".
            this.root = new File(root.getAbsolutePath()) {
                public String getPath() {
                    return "/";
                }
            };
            this.url = url;
        }
    }

    /**
     * Return the items that matched the given query.  
     * This implementation simply finds all the files that have the keyword
     * in their name.
     */
    public  Item[] executeQuery(Query query) throws DatabaseException {
        Iterator iter = query.expressions();
        Set set = new HashSet();
        while(iter.hasNext()) {
            Expression expr = (Expression)iter.next();
            handle(root,set,expr.getContent());
        }
        Item[] ret = new Item[set.size()];
        set.toArray(ret);
        return ret;
    }

    /**
     * Recursively fills in the Items into the set for each
     * file under the given dir whose name matches the given dname.
     */
    private void handle(File dir, Set set, String dname) {
        // protect against infinite loops
        if(depth >= MAX_DEPTH) 
            return;
        depth++;
        doHandle(dir,set,dname);
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return new File(dir,name).isDirectory();
            }
        };
        String[] dirs = dir.list(filter);
        if(dirs != null) {
            String dirPath = dir.getPath();
            for(int i=0;i<dirs.length;i++) {
                // Child paths are built from the parent's relative path, e.g. "/" then "/docs/"
                // then "/docs/a/", so they never contain the real filesystem prefix.
                File file = new File(dir,dirs[i]) {
                    public String getPath() {
                        // get rid of stuff before root
                        StringBuffer sb = new StringBuffer(dirPath);
                        sb.append(getName());
                        sb.append("/");
                        return sb.toString();
                    }
                };
                handle(file,set,dname);
            }
        }
        depth--;
    }

    /**
     * Add the items in this dir that match the keyword to the set.
     */
    private void doHandle(File dir, Set set, final String dname) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // An empty keyword matches every file.
                return name.indexOf(dname) != -1 && new File(dir,name).isFile();
            }
        };
        String[] files = dir.list(filter);
        if(files != null) {
            String dirPath = dir.getPath();
            // create the items for each file that matched it
            for(int i=0; i<files.length; i++) {
                File f = new File(root,dirPath + files[i]);
                // creat the service description
                ServiceDescription sd = new ServiceDescription();
                sd.setProtocol(url.getProtocol());
                sd.setAddress(url.getHost());
                // URL.getPort returns -1 when the URL has no explicit port.
                sd.setPort(url.getPort());
                String temp = url.getFile();
                String temp2 = dirPath+files[i];
                // Avoids a double slash: URL file "/files/" plus "/docs/a.txt" gives
                // "/files/docs/a.txt".
                if(temp.endsWith("/")) {
                    temp2 = temp2.substring(1);
                }
                sd.setResource(temp+temp2);
                // create the item description using the file
                ItemDescription itemDesc =
                    ItemDescriptionFactory.createFileItemDescription(f);
                itemDesc.addServiceDescription(sd);
                // create the item and add it to the set
                Item item = new Item();
                item.setItemDescription(itemDesc);
                item.setResourceName(itemDesc.getName());
                set.add(item);
            }
        }
    }

    /**
     * The filesystem backed db does not support adding of items.
     */
    public boolean addItem(Item item) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }

    /**
     * The filesystem backed db does not support removing of items.
     */
    public boolean removeItem(Item item) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }

    public void saveState(String stableStorageRoot) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }

    /**
     * The filesystem backed db does not support persistence.
     */
    public void loadState(String stableStorageRoot) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }
}
