package gov.rallaren.dsd.scishare.util;

import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.ExpressionNaturalLanguage;
import gov.rallaren.dsd.rdmf.elements.ExpressionType;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ItemType;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.ig.node.OldIGNode;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.scishare.api.LocalItem;
import gov.rallaren.dsd.scishare.api.SubscriptionType;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * <p> 
 * Utility to get resource names and to create local items, expressions,
 * queries and service descriptions.
 * </p>
 * 
 */
public class ScishareUtil {
 
  /**
   * Property name for item's last modified date;
   **/ 
  public static final String FILE_LAST_MODIFIED = "lastModified";
  
  /**
   * Property name for item's length;
   */
  public static final String FILE_LENGTH = "length";
  
  /**
   * Property name for item's hash value;
   */
  public static final String FILE_HASH = "hash";
  
  /**
   * MD5 read buffer size;
   */
  private static final int BUF_SIZE = 10000;
  
  /**
   * <p>
   * Retrive the resource within parentName. If recursive is set to false,
   * only those resources directly under parentName are returned. If recursive
   * is set to true, sub-directories are included and all files are returned
   * recursively.
   * <p>
   * 
   * @param parentName
   *            The root file
   * @param resourceNames
   *            List containing resources
   * @param recursive
   *            true if including children from subdirectories; false otherwise.
   * @return String[] List of resource names.
   */
  public static String[] getResourceNames(String parentName,
      List resourceNames, boolean recursive)
  {
    // Paths are collected in pre-order into the caller's list, which every call also returns as an
    // array. A directory's own absolute path comes before its entries. A plain file is added
    // exactly as given, not made absolute.
    File file = new File(parentName);
    if (!file.exists()) 
    {
       throw new IllegalArgumentException(parentName + " does not exists.");
    }
    if (file.isFile()) 
    {
       resourceNames.add(parentName);
       return (String[])resourceNames.toArray(new String[resourceNames.size()]);
    }
    File files[] = file.listFiles();  
    resourceNames.add(file.getAbsolutePath());
    // Without recursion, subdirectories are skipped entirely, not even their own path is added.
    for (int i=0;i<files.length;i++) 
    {
       if (files[i].isFile()) 
       { 
          resourceNames.add(files[i].getAbsolutePath());
       }
       else 
       {
          if (recursive) 
          {
             // The returned array is not used; the shared list already holds the results.
             getResourceNames(files[i].getAbsolutePath(), 
               resourceNames, recursive);
          }
       }
    }
    return (String[])resourceNames.toArray(new String[resourceNames.size()]);
  }
    
  /**
   * <p>
   * Creates a local item programmatically. 
   * LocalItem created will be subscribing using the subscription type given.
   * </p>
   * 
   * @param file 
   *          file
   * @param sd
   *          service description for local item
   * @param desc 
   *          description for file
   * @param subType  
   *          subscription type
   * @return LocalItem returns locally created item
   */
  public static LocalItem createLocalItem(File file, 
      ServiceDescription sd, String desc, SubscriptionType subType)
  {
    if (file == null) 
    {
       throw new IllegalArgumentException("File is null");
    }
    ItemDescription itemDesc = new ItemDescription();
    itemDesc.setDescription(desc);
    itemDesc.addServiceDescription(sd);
    itemDesc.setName(file.getName());
    // The file's existence is not checked here. For a missing file, length and lastModified are 0
    // and no hash is added.
    itemDesc.setType(file.isDirectory() ? ItemType.DIR : ItemType.FILE);
    itemDesc.addAttribute(FILE_LAST_MODIFIED, file.lastModified());
    itemDesc.addAttribute(FILE_LENGTH, file.length());
    // Only regular files get a hash attribute, so directory items never carry one.
    if (file.isFile()) 
    {
        itemDesc.addAttribute(FILE_HASH, computeHash(file));
    }
    LocalItem localItem = new LocalItem();
    localItem.setItemDescription(itemDesc);
    localItem.setResourceName(file.getAbsolutePath());
    localItem.addAttribute(new Attribute("location",
        file.getAbsolutePath()));
    localItem.setSubscriptionType(subType);
    return localItem;
  }
  
  /**
   * <p>
   * Creates a local item programmatically. 
   * LocalItem created will be subscribing using the subscription type given.
   * </p>
   * 
   * @param fileName 
   *          File name 
   * @param desc 
   *          description for file
   * @param subType  
   *          subscription type
   * @return LocalItem returns locally created item
   */
  public static LocalItem createLocalItem(String fileName, String desc, 
      SubscriptionType subType)
  {
    // Same as the File overload, but no service description is attached to the item.
    LocalItem localItem = new LocalItem();
    if (fileName == null) 
    {
       throw new NullPointerException("File name is null");
    }
    File file = new File(fileName);
    if (!file.exists()) 
    {
       throw new IllegalArgumentException("File does not exist!");
    }
    ItemDescription itemDesc = new ItemDescription();
    itemDesc.setDescription(desc);
    itemDesc.setName(file.getName());
    itemDesc.setType(file.isDirectory() ? ItemType.DIR : ItemType.FILE);
    itemDesc.addAttribute(FILE_LAST_MODIFIED, file.lastModified());
    itemDesc.addAttribute(FILE_LENGTH, file.length());
    // Directories get no hash attribute; their length is whatever the platform reports for them.
    if (file.isFile()) 
    {
        itemDesc.addAttribute(FILE_HASH, computeHash(file));
    }
    localItem.setItemDescription(itemDesc);
    localItem.setResourceName(file.getAbsolutePath());
    localItem.addAttribute(new Attribute("location",
        file.getAbsolutePath()));
    localItem.setSubscriptionType(subType);
    return localItem;
  }
    
  /**
   * <p>
   * Compute hash value of the file contents for the given file.
   * </p>
   * 
   * @param file File to be hashed
   * @return BigInteger Result of hash computation
   */
  public static BigInteger computeHash(File file) 
  {
    BigInteger digest = null;
    try 
    { 
        // Every Java platform must provide MD5, so the NoSuchAlgorithmException branch is not
        // expected to run.
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        byte[] buf = new byte[BUF_SIZE];
        int read;
        // Reading in blocks keeps memory fixed for large files; only the bytes actually read are
        // fed to the digest.
        while ((read = in.read(buf)) !=-1) 
        { 
            md.update(buf, 0, read);  
        }
        // Signum 1 makes the 16-byte digest a non-negative value below 2^128.
        digest = new BigInteger(1, md.digest());
        in.close();
    }
    catch (NoSuchAlgorithmException nsae) 
    {
        throw new Error("This should never happen.");
    } 
    catch (IOException ioe) 
    {
        // On a read error the exception is only printed and null is returned, so callers must
        // handle a null hash.
        ioe.printStackTrace();
    }
    return digest;
  }
  
  /**
   * <p>
   * Create default expression.
   * </p>
   * 
   * @param hashValue  hash value 
   * @return Expression expression
   */
  public static Expression createExpression(BigInteger hashValue) 
  {
    Expression expr = new Expression();
    expr.setType(ExpressionType.SIMPLE);
    expr.setNaturalLanguage(ExpressionNaturalLanguage.ENGLISH); 
    ScishareExpression sciExpr = new ScishareExpression();
    // With a null hash the expression carries no hash term; the content is the expression's text
    // form either way.
    if (hashValue != null) 
    {
       sciExpr.setHash(hashValue);
    }
    expr.setContent(sciExpr.toString());
    return expr;
  }

  /**
   * <p>
   * Create default query for the given hash value.
   * </p>
   * 
   * @param hashValue hash value
   * @return query generated query
   */
  public static Query createQuery(BigInteger hashValue) 
  {  
    Query query = new Query();
    query.addExpression(createExpression(hashValue));
    return query;
  }
  
  /**
   * <p>
   * Create service description.
   * Default: use either http or https protol
   * Address: localhost
   * Resource: root
   * </p>
   * 
   * @param port port number
   * @param securityOpt true for https; false for http
   * @return ServiceDescription service description
   */
  public static ServiceDescription createServiceDescription(int port, 
    boolean securityOpt)
  {
    ServiceDescription sd = new ServiceDescription();
    if (securityOpt) 
    {
      sd.setProtocol("https");
    }
    else 
    {
      sd.setProtocol("http");
    }
    sd.setAddress("localhost");
    sd.setPort(port);
    sd.setResource("/");
    return sd;
  }

  public static Expression createExpression(ScishareExpression sciExpr) 
  {
    Expression expr = new Expression();
    expr.setType(ExpressionType.SIMPLE);
    expr.setNaturalLanguage(ExpressionNaturalLanguage.ENGLISH); 
    expr.setContent(sciExpr.toString());
    return expr;
  }

  /**
   * Tokenize absolute path.
   */
  public static String[] tokenizeAbsPath(String absolutePath) 
  {
    if (absolutePath == null) 
    {
      return null;
    }
    ArrayList list = new ArrayList();
    // "LOCAL" is always the first element. StringTokenizer drops empty tokens, so a leading or
    // doubled separator gives no empty entry. For example, "/home/a" becomes {"LOCAL", "home",
    // "a"}.
    list.add("LOCAL");
    StringTokenizer token = new StringTokenizer(absolutePath,
        File.separator);
    while (token.hasMoreTokens()) 
    {
      list.add(token.nextToken());
    }
    return (String[])list.toArray(new String[list.size()]);
  }

  /**
   * Returns file path upto root (path node) from the selected node in tree.
   */
  public static String getPathToRoot(DefaultMutableTreeNode node, 
      boolean isWinOS)
  {
     TreeNode[] nodes = node.getPath();
     String absolutePath = "";
     // Index 0, the tree root, is skipped; a root node alone gives "".
     for (int i=1; i<nodes.length; i++) 
     {
        TreeNode tn = nodes[i];
        if (isWinOS) 
        {
          // On Windows the parts are joined with no leading or trailing separator, e.g. C:, dir, f
          // gives C:\dir\f. Otherwise each part is prefixed, so home, f gives /home/f.
          if (i == nodes.length - 1) 
          {
            absolutePath = absolutePath + tn.toString();
          }
          else 
          {
            absolutePath = absolutePath + tn.toString() + File.separator;
          }
        }
        else 
        {
          absolutePath = absolutePath + File.separator + tn.toString();
        }
     }
     return absolutePath;
  }
  
  /**
   * Converts localhost to the IP address reported by an external check service.
   */
  public static String convertLocalHost() 
  {
    String localHost = "";
    try
    {
       URL url = new URL("http://checkip.dyndns.org/");
       URLConnection urlConn = url.openConnection();
       BufferedReader rd = new BufferedReader(new InputStreamReader(
           urlConn.getInputStream()));
       // Only the first line of the reply is examined.
       String line = rd.readLine();
       // find the body text and take the part after the colon
       StringTokenizer st = new StringTokenizer(line, "<");
       String token = "";
       while( st.hasMoreTokens() ) 
       {
          token = st.nextToken();
          // If no token starts with "body>", the whole first line is split on colons below.
          if (token.startsWith("body>")) 
          {
             line = token;
             break;
          }
       }
       st = new StringTokenizer(line, ":");
       // The text after the first colon is kept. With no colon in the line, the second nextToken
       // throws NoSuchElementException, which is not caught here.
       line = st.nextToken();
       line = st.nextToken();
       localHost = line.trim();
       rd.close();
    }
    catch (IOException ioe) 
    {
       // On a connection or read error, the empty string is returned.
       ioe.printStackTrace();
    }
    return localHost;
  }
  
  /**
   * Start intergroup node on this machine.
   */
  public static void startInterGroupNode() 
  {
    System.out.println("STARTING INTERGROUP NODE");
    OldIGNode node = new OldIGNode();
    MultiplexingLayer multiplexing = new MultiplexingLayer();
    NetworkLayer network = new NetworkLayer();
    NetAgent agent = new NetAgent();
    // Each layer is registered with its neighbour in both directions: node above multiplexing,
    // multiplexing above network.
    node.registerNode(multiplexing, "upper");
    multiplexing.registerNode(node, "upper");
    multiplexing.registerNode(network, "lower");
    network.registerNode(multiplexing, "upper");
    network.setAgent(agent);    
    // The layers are started before listening. The listener is bound to localhost on fixed port
    // 1973.
    multiplexing.start();
    node.start();
    multiplexing.listen(new InetSocketAddress("localhost", 1973));
    try 
    {
      // The caller is held for about one second; an interrupt just ends the wait early.
      Thread.sleep(1000);
    }
    catch (InterruptedException ie) 
    {
    }
  }
}
