/*
 * Builds and shows a Swing help browser: a topic tree and a SearchPanel on the left, and on the
 * right an HTML pane showing pages looked up as class-loader resources under doc/, after the
 * constructor issues jar extraction commands through CmdInterface.execCmd. Tree clicks go through
 * setEditor, and in-page links go through the hyperlink listener. Each visit is recorded by
 * addHistory in a fixed 75-slot static array that the Back button walks down. setEditor maps each
 * known tree label to a page, or to a page plus anchor, and loads anything else as a URL. Call the
 * constructor before initHelpTopics. Closing the window starts a DirDeletor thread.
 */
package gov.rallaren.dsd.scishare.gui.help;

import gov.rallaren.dsd.auth.mngmt.CmdInterface;
import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements WindowListener so the frame it builds can report its own events to this instance;
 * only the close and deactivation handlers do anything.
 */
public class HelpTopics implements WindowListener{

    /**
     * Resolves HelpTopics through the cached static helpTopicsClass, loading it by name only when
     * the cache is still null, and keeps its class loader. Every page, image and anchor URL below
     * is resolved through this loader with docPath prepended. The initializer runs before the
     * constructor body on each new instance.
     */
    private ClassLoader loader = ((helpTopicsClass == null) ? 
        (helpTopicsClass = classForName("gov.rallaren.dsd.scishare.gui.help.HelpTopics")) :
        helpTopicsClass)
        .getClassLoader();

    /*Path prefix of the help documents*/
    private String docPath;
    
    /*History of the visited pages*/
    public static  String[] fList = new String[75];
    
    /*Index of the current entry in the fList history*/
    public static int urlCounter=-1;  
    
    /*Help content pane and topic tree*/
    public static JEditorPane helpEditor; 
    /**
     * Static, like helpEditor and the history, so a second initHelpTopics call replaces the tree
     * that every instance's listeners and setEditor read.
     */
    public static JTree helpTreeRoot ;
    
    /**
     * Package-private frame built near the end of initHelpTopics; the CLOSE action disposes it,
     * and windowDeactivated brings it to the front.
     */
    JFrame treeFrame;
    /**
     * URL of the start page; stays null when contents.htm cannot be resolved, and the catch block
     * uses this to decide whether the editor still needs creating.
     */
    private URL contentURL;
    /**
     * Back-button icon; null when docPath has no images resource, which leaves a text-only button.
     */
    private ImageIcon iCon;
    /**
     * Print-button icon; the print action has empty text, so when this is null the button shows
     * neither text nor picture.
     */
    private ImageIcon printerIcon;
    
     /* Constructor to unpack the given jar files into the current directory*/
    public  HelpTopics ()
    {
        // Both commands are issued before docPath is set; nothing here checks whether they
        // succeeded.
        CmdInterface.execCmd("jar xf lucene.jar indexInfo parseDoc");
        CmdInterface.execCmd("jar xf scishare.jar doc");
        // Prefix for every class-loader lookup; with the trailing slash, "contents.htm" becomes
        // "doc/contents.htm".
        docPath = "doc/";
    }
    
    
        /*initializes the help topics*/
        public void initHelpTopics()
        {
           
            // Nested label array read by makeTree: the first element of each array is that node's
            // label and the rest are its children, with a nested array becoming a subtree. So
            // "User Manual" heads the subtree that holds "Start Up", and "Search for Metadata"
            // heads its six query and download topics. Each label must match a literal in
            // setEditor exactly, including the trailing space of "Refresh ".
            Object rootNodes[] = { "contents",
            
                    "Introduction","Installation Instructions",
                    
                     new Object[] { "User Manual","Start Up",
                                    
                                    new Object[] {"Search for Metadata","Create a basic query",
                                                  "Create an advanced query","Start a search",
                                                  "Restart a search","Remove a search","Download a file",
                                                 },
                                    "Transfer Data",
                                    
                                    new Object[] {"Local Manager","Add item(s)","Remove shared item(s)",
                                                  "Edit shared item(s)","Refresh "
                                                 },    
                                    "Sharing",
                                    
                                    new Object[] {"Security","User Identity","Password Manager",
                                                  "Manage CAs","Manage Policies","Manage Groups"
                                                 },
                                   "How to use URL Panel","What are Rejected Users","How to use User Panel",
                                     
                                   new Object[] {"Preferences","Logging","Sharing","Download/View","Stable Storage",
                                                                                                },
                                   "Project Information","Bug Reports and Feedback","Related Pages","Glossary" 
                                    
                                  }
                                  
            };

            // The root node is labelled "contents", the first element of rootNodes.
            DefaultMutableTreeNode root = makeTree(rootNodes);
            helpTreeRoot = new JTree(root);
            // Single selection means getLastSelectedPathComponent is the one node just clicked.
            helpTreeRoot.getSelectionModel().setSelectionMode(
                            TreeSelectionModel.SINGLE_TREE_SELECTION); 
            JScrollPane helpTreeScrlPane = new JScrollPane(helpTreeRoot);
             
             /*Action of onClick of a tree node*/
            helpTreeRoot.addTreeSelectionListener(new TreeSelectionListener()
            {
                // Runs on every selection change, including a change caused by clicking a node
                // that is already selected elsewhere in the path.
                public void valueChanged(TreeSelectionEvent event) 
                {
                    // Selection is ignored while the tree's foreground colour is pure white. The
                    // test compares the Color's toString text, so it depends on that exact format.
                    if (helpTreeRoot.getForeground().toString().compareTo("java.awt.Color[r=255,g=255,b=255]") != 0)
                    {   
                        // The node's toString returns its label String object, the same literal
                        // makeTree received, and that identity is what lets setEditor's ==
                        // comparisons match.
                        String helpFile = helpTreeRoot.getLastSelectedPathComponent().toString();
                        // Each click adds a new history entry. urlCounter always points at the
                        // newest entry, and the Back action walks it down from there.
                        // The history keeps node labels and full URL strings side by side.
                        // setEditor tells them apart: labels match its literals, and anything else
                        // is loaded as a URL.
                        addHistory(helpFile);
                        // Runs after addHistory, so the clicked entry is already the current
                        // history slot. A load failure inside setEditor is caught there and still
                        // leaves the entry in the history.
                        setEditor(helpFile);
                    }
                }   
                
            }); 
             
            /*sets and configures the help editor pane with the content.htm page*/
            try
            {
                // getResource returns null when the page is absent; calling toString on that
                // throws a NullPointerException, which the generic catch below handles while
                // contentURL is still null.
                contentURL = new URL(loader.getResource(docPath + "contents.htm").toString());
                if (contentURL != null)
                {
                    // read-only before the page loads: setEditable rebuilds the views without the
                    // document lock, racing the asynchronous load, and a stale view hangs the layout
                    helpEditor = new JEditorPane();
                    helpEditor.setEditable(false);
                    helpEditor.setPage(contentURL);
                    // The start page goes into history as a full URL string, so when Back returns
                    // to it, setEditor sends it to its final branch.
                    addHistory(contentURL.toString());
                }
            }
            catch (Exception e)
            {
                // Tells the two failures apart. A missing resource or a bad URL leaves contentURL
                // null with no editor built yet, while a setPage failure happens after the editor
                // exists. On a first call, helpEditor is non-null after this block either way, and
                // the code below depends on that.
                if (contentURL == null)
                {
		    // An empty editor still gives the scroll pane and the hyperlink listener a component
		    // to work with.
		    helpEditor = new JEditorPane();
		}
                // treeFrame is still null here, so the dialog has no owner and is centred on the
                // screen.
                JOptionPane.showMessageDialog(treeFrame, "Cannot locate default file contents.htm!",
                 "Error" , JOptionPane.ERROR_MESSAGE); 
                ScishareLog.error(this, "couldn't find the file: ",e);
            }
     
            JScrollPane editorScroll = new JScrollPane(helpEditor);
            // Repeated here so an editor created in the catch block is read-only too; a
            // JEditorPane showing HTML fires hyperlink events only when it is not editable.
            helpEditor.setEditable(false);
            
            /* Follows hyper links*/
            helpEditor.addHyperlinkListener(new HyperlinkListener()
            {
                public void hyperlinkUpdate(HyperlinkEvent event)
                {
                    // Only ACTIVATED events act; the ENTERED and EXITED hover events are ignored.
                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    {
                        try
                        {
                            // Only these three prefixes open in the system browser; any other
                            // description is treated as a help page name under docPath.
                            if (event.getDescription().startsWith("http:") == true 
        		    || event.getDescription().startsWith("ftp:") == true
                            || event.getDescription().startsWith("www") == true)
                            {
				String link = event.getDescription();
				if (link.startsWith("www"))
				{
				    link = "http://" + link;
				}
				// Without desktop support the link is only logged; no dialog appears and no
				// history entry is made.
				if (Desktop.isDesktopSupported())
				{
				    // new URI throws URISyntaxException on malformed text and browse may throw
				    // IOException; both end in the catch blocks below.
				    Desktop.getDesktop().browse(new URI(link));
				}
				else
				{
				    ScishareLog.error(this, "couldn't open the link: " + link, null);
				}
			    }
                            else if(event.getDescription().indexOf("#") == -1 )
                            {
			        // A page missing under docPath is skipped silently: no page change, no history
			        // entry and no dialog.
			        if( loader.getResource(docPath+ event.getDescription()) != null)
                                {
                                    helpEditor.setPage(loader.getResource(docPath+ event.getDescription()));
                                   
                                    // The full resource URL text is stored rather than the link
                                    // text, so Back reloads it through setEditor's final branch.
                                    addHistory((loader.getResource(docPath + event.getDescription())).toString());
                                }
                            }
                            else
                            {
                                // Example: "Security.htm#password" splits into "Security.htm" and
                                // "password", giving the resource URL of doc/Security.htm followed
                                // by "#password".
                                String[] splitString = event.getDescription().split("\\#");
                                String fileName = loader.getResource(docPath + splitString[0]) + "#" + splitString[1];
                                
                                if(fileName != null)
                                {
                                    // setPage(String) parses the text as a URL and scrolls to the
                                    // fragment once loaded; text it cannot open raises an
                                    // IOException that the first catch reports.
                                    helpEditor.setPage(fileName);
                                   
                                    addHistory(fileName);
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            // Shared report for pages that cannot be opened and for browser
                            // launches that fail with an IOException.
                            JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                            "Error" , JOptionPane.ERROR_MESSAGE); 
                            ScishareLog.error(this, "couldn't find the file: ",e);
                        }
                        catch (URISyntaxException e)
                        {
                            // Reached only from the browser branch, when the link text is not a
                            // valid URI.
                            JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                            "Error" , JOptionPane.ERROR_MESSAGE); 
                            ScishareLog.error(this, "couldn't find the file: ",e);
                        }
                    }
                }
            
            
             }); 
        
            /*creates splitplane */
            SearchPanel sp = new SearchPanel();
            // The SearchPanel fills the area under the tree; the divider starts 250 pixels down.
            JSplitPane verSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, helpTreeScrlPane, sp);
            verSplitPane.setOneTouchExpandable(true);
            verSplitPane.setDividerLocation(250);

            // The left side holds the tree and the search panel, and the right side holds the page
            // view; this divider also starts at 250 pixels.
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, verSplitPane, editorScroll);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(250);
        
            /*icon of the back button*/
            JPanel browsePanel = new JPanel(new BorderLayout());
            // The icon is loaded only when docPath has an images resource; otherwise the Back
            // button shows only its text.
            if (loader.getResource(docPath + "images") != null) {
                iCon= new ImageIcon(loader.getResource(docPath + "images/" + "left.gif"));
            } 
            else
            {
		iCon = null;
            }
            
            // Back never adds history, so repeated presses walk down the stored entries one at a
            // time.
            Action backAction = new AbstractAction("BACK", iCon)
            {
                public void actionPerformed(ActionEvent evt)
                {
                   // At index 0 there is nothing older, so the first entry is simply reloaded. The
                   // counter stays at 0, so the check below is false. At -1, with an empty
                   // history, neither branch runs.
                   if (urlCounter == 0)
                   {
                        setEditor(fList[urlCounter]);
                   }
               
                    if(urlCounter > 0)
                    {
                        // Example: entries [contents URL, "Introduction", "Glossary"] with
                        // urlCounter 2; Back makes it 1 and shows "Introduction". A later tree
                        // click then writes slot 2 over "Glossary".
                        urlCounter--;
                        setEditor(fList[urlCounter]);
                    }
                }
            };
         
            /*creates back button */
            JButton backButton =new JButton(backAction); 
            browsePanel.add(backButton,BorderLayout.WEST);

            /*label for the topic on the top...*/
            JLabel helpTopicsLabel = new JLabel("HELP TOPICS");
            // A bold 17-point serif title centred between the back and print buttons.
            helpTopicsLabel.setFont(new Font("Serif", Font.BOLD, 17));
            helpTopicsLabel.setHorizontalAlignment(SwingConstants.CENTER);
            browsePanel.add(helpTopicsLabel,BorderLayout.CENTER);
            
        
            // Same images check as the back icon; with no images resource, printerIcon stays null.
            if (loader.getResource(docPath + "images") != null)
            {
                printerIcon = new ImageIcon(loader.getResource(docPath + "images/" + "printer.jpg"));
            }
            else
            {
                printerIcon = null;
            }
         
            /*print button action*/
            Action printAction = new AbstractAction("", printerIcon)
            {
                public void actionPerformed(ActionEvent evt)
                {     
                    // Passes the page view, helpEditor, to PrintUtilities.printComponent, so
                    // whatever page is currently shown is what gets printed.
                    PrintUtilities.printComponent(helpEditor);                
                }
            };
        
            JButton printerButton = new JButton(printAction);
            // Copies the back button's current size; BorderLayout still sets the button's bounds
            // when the panel is laid out.
            printerButton.setSize(backButton.getSize());
            browsePanel.add(printerButton,BorderLayout.EAST);
        
            /*Frame Boundary*/
            treeFrame = new JFrame();
    
            /*Close BUtton */
            Action actionClose = new AbstractAction("CLOSE")
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // dispose triggers windowClosed below, which starts a DirDeletor thread.
                    treeFrame.dispose();
                }
            };
             
            /*configs and aligns the close button*/
            JButton closeButton=new JButton(actionClose);
            // cb uses the default FlowLayout, which honours the preferred size, so the button
            // keeps 90 by 30 pixels instead of stretching across the BorderLayout centre.
            closeButton.setPreferredSize(new Dimension(90,30));
            closeButton.setFont(new Font("Serif", Font.BOLD, 14));
            JPanel cb = new JPanel ();
            cb.add(closeButton);
    
            JPanel closePanel = new JPanel(new BorderLayout());
            // Blank labels pad the close button above and below.
            closePanel.add(new JLabel("   "), BorderLayout.NORTH);
            closePanel.add(new JLabel("   "), BorderLayout.SOUTH);
            closePanel.add(cb, BorderLayout.CENTER);
    
            /*adds all the above created panes to the frame*/
            treeFrame.setSize(655, 650);
            treeFrame.setLocation(200, 25);
            treeFrame.getContentPane().add(browsePanel,BorderLayout.NORTH);
            treeFrame.getContentPane().add(closePanel, BorderLayout.SOUTH);
            treeFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
            // Registers this instance for the frame's window events, so the close and deactivation
            // handlers below run for this window.
            treeFrame.addWindowListener(this);
            // Shown last, after every component and listener is attached.
            treeFrame.show();
        }
        
    
        /*Builds a tree node with its children from a nested hierarchy array*/
        private DefaultMutableTreeNode makeTree(Object[] hierarchy) 
        {
            // hierarchy[0] becomes this node's label, so every array passed in, nested ones
            // included, needs at least one element or an ArrayIndexOutOfBoundsException follows.
            DefaultMutableTreeNode node =new DefaultMutableTreeNode(hierarchy[0]);
            for (int i = 1; i < hierarchy.length; i++) {
                Object nodeItem = hierarchy[i];
                DefaultMutableTreeNode leaf;
                // A nested array becomes a subtree through recursion; rootNodes nests three levels
                // deep.
                if (nodeItem instanceof Object[])
                {
                    leaf = makeTree((Object[]) nodeItem);
                }
                else
                {
                    leaf = new DefaultMutableTreeNode(nodeItem);
                }
                // Children are added in array order, which is the order the tree displays.
                node.add(leaf);
            }
            return node;
        }
    
        /*Sets the particular content for the editor pane on click of the node*/
        final void setEditor(String helpFile)
        {
            // == compares object identity. It matches here because the tree labels, and the
            // history entries copied from them, are the same interned String literals used in
            // these conditions. Text built at runtime, such as a URL from the history, never
            // matches and reaches the final branch.
            if( helpFile == "contents"|| helpFile == "Introduction"|| helpFile == "Installation Instructions"
                ||helpFile == "User Manual"|| helpFile == "Search for Metadata"|| helpFile == "Transfer Data"
                || helpFile == "Local Manager"|| helpFile == "Security"|| helpFile == "Sharing"
    	    )
            {
                try
		{
        	    // Spaces are dropped to form the file name: "Installation Instructions" loads
        	    // doc/InstallationInstructions.htm.
        	    helpFile = helpFile.replaceAll(" ", "");
	    	    // A missing page is turned into an IOException so that it shares the dialog and
	    	    // log entry below.
	    	    if( loader.getResource(docPath+ helpFile + ".htm") == null)
			{
		            throw new IOException();
		        }
                    helpEditor.setPage(loader.getResource(docPath+ helpFile + ".htm"));
		
        	}
		catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
	    }
            else if (helpFile == "How to use URL Panel"|| helpFile == "What are Rejected Users"
        	||helpFile == "How to use User Panel" || helpFile == "Project Information"
	        || helpFile == "Glossary")
            {
		try 
        	{
		    // Same name rule: "How to use URL Panel" becomes doc/HowtouseURLPanel.htm.
		    helpFile = helpFile.replaceAll(" ", "");
		    if( loader.getResource(docPath+ helpFile + ".htm") == null)
	    	    {
	        	throw new IOException();
		    }
		    helpEditor.setPage(loader.getResource(docPath + helpFile + ".htm"));
	    	}
	    	catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Preferences")
            {
		try
		{
		    // The label has no spaces, so the file name is written directly.
		    if( loader.getResource(docPath+  "Preferences.htm" ) == null)
		    {
        	        throw new IOException();
	    	    }
	    	    helpEditor.setPage(loader.getResource(docPath+  "Preferences.htm"));
		}
                catch (IOException e)
        	{
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
                }
            }
            else if (helpFile == "Start Up")
            {
		try
		{
		    // This page alone uses the .html extension, which the space-removal rule above would
		    // not produce.
		    if( loader.getResource(docPath+  "StartUp.html" ) == null)
		    {
		        throw new IOException();
            	    }
	    	    helpEditor.setPage(loader.getResource(docPath+  "StartUp.html"));
		}
                catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Logging")
            {
        	try
		{
        	    // Page plus fragment: the resource URL of doc/Preferences.htm followed by
        	    // "#logging", which setPage scrolls to after loading. If the text cannot be
        	    // opened, setPage throws an IOException that is reported below.
        	    String fileName = loader.getResource(docPath+  "Preferences.htm" ) + "#logging";
             	
		    if(fileName == null)
		    {
		        throw new IOException();
		    } 
		    helpEditor.setPage(fileName);
		}
        	catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Sharing")
            {
        	try
		{
        	    String fileName = loader.getResource(docPath+  "Preferences.htm" ) + "#sharing";
             	
		    if( fileName == null)
	    	    {
                	throw new IOException();
		    } 
		    helpEditor.setPage(fileName);
		}
	        catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Download/View")
            {
        	try
		{
        	    // Another section of Preferences.htm, reached through its "download" anchor.
        	    String fileName = loader.getResource(docPath+  "Preferences.htm" ) + "#download";
             	
		    if(fileName == null)
	    	    {
	        	throw new IOException();
	    	    }
	    	    helpEditor.setPage(fileName);
        	}
	        catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
        	}
            }
            else if (helpFile == "Stable Storage")
            {
		try 
		{
        	    // The anchor text must match the page's anchor exactly, including case, as in
        	    // "stableStorage".
        	    String fileName = loader.getResource(docPath+  "Preferences.htm" ) + "#stableStorage";
             	
		    if(fileName == null)
		    {
		        throw new IOException();
		    }
		    helpEditor.setPage(fileName);
	    	}
		catch (IOException e)
	        {
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
	    	}
            }
            else if (helpFile == "Create a basic query")
            {
		try
        	{
        	    // The search topics share SearchforMetadata.htm, and each one picks its own
        	    // anchor, such as b_query for the basic query.
        	    String fileName = loader.getResource(docPath+  "SearchforMetadata.htm" ) + "#b_query";
             	
		    if(fileName == null)
	    	    {
	        	throw new IOException();
		    }
	    	    helpEditor.setPage(fileName);
		}
	        catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Create an advanced query")
            {
        	try 
		{
		    String fileName = loader.getResource(docPath+  "SearchforMetadata.htm" ) + "#a_query";
             	
		    if(fileName == null)
		    {	
                	throw new IOException();
	    	    }
	    	    helpEditor.setPage(fileName);
		}
                catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Start a search")
            {
        	try
		{
        	    String fileName = loader.getResource(docPath+  "SearchforMetadata.htm" ) + "#start_search";
             	
		    if(fileName == null)
		    {
	        	throw new IOException();
		    }
	    	    helpEditor.setPage(fileName);
		}
        	catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Restart a search")
            {
        	try 
		{
		    String fileName = loader.getResource(docPath+  "SearchforMetadata.htm" ) + "#restart_search";
             	
		    if(fileName == null)
		    {
		        throw new IOException();
		    } 
	            helpEditor.setPage(fileName);
        	}
	        catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Remove a search")
            {
		try
		{
        	    String fileName = loader.getResource(docPath+  "SearchforMetadata.htm" ) + "#remove_search";
             	
		    if(fileName == null)
		    {
		        throw new IOException();
		    }
		    helpEditor.setPage(fileName);
		}
		catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Download a file")
            {
        	try 
		{
		    // "Download a file" maps to the start_download anchor, not to an anchor named after
		    // the label.
		    String fileName = loader.getResource(docPath+  "SearchforMetadata.htm" ) + "#start_download";
             	
		    if(fileName == null)
		    {
		        throw new IOException();
	        	}
		        helpEditor.setPage(fileName);
		}
		catch (IOException e)
        	{
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);
        	}
            }
            else if (helpFile == "Add item(s)")
            {
                try
                {
                    // The Local Manager topics use anchors in LocalManager.htm; "Refresh " maps to
                    // syncItem.
                    String fileName = loader.getResource(docPath+  "LocalManager.htm" ) + "#addItem";                        
                    if(fileName == null)
                    {
                        throw new IOException();
                    }
                    helpEditor.setPage(fileName);
                  }
                  catch (IOException e)
                  {
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);

                  }
            }
            
            else if (helpFile == "Remove shared item(s)")
            {
                try
                {
                    String fileName = loader.getResource(docPath+  "LocalManager.htm" ) + "#removeItem";
                    if(fileName == null)
                    {
                        throw new IOException();
                    }
                    helpEditor.setPage(fileName);
                 }
                 catch (IOException e)
                 {
                        JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                        "Error" , JOptionPane.ERROR_MESSAGE); 
                        ScishareLog.error(this, "couldn't locate the file: ",e);
                  }
            }
            
            else if (helpFile == "Edit shared item(s)")
            {
                try
                {
                    String fileName = loader.getResource(docPath+  "LocalManager.htm" ) + "#editItem";                         
                    if(fileName == null)
                    {
                        throw new IOException();
                    }
                    helpEditor.setPage(fileName);
                 }
                 catch (IOException e)
                 {
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);
                  }
            }
            
            else if (helpFile == "Refresh ")
            {
                try
                {
                    String fileName = loader.getResource(docPath+  "LocalManager.htm" ) + "#syncItem";              
                    if(fileName == null)
                    {
                        throw new IOException();
                    }
                    helpEditor.setPage(fileName);
                 }
                 catch (IOException e)
                 {
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);
                  }
            }
           
            else if (helpFile == "User Identity")
            {
                try
        	{
        	    // The security topics share Security.htm, and their anchors keep the underscores
        	    // and capitals shown.
        	    String fileName = loader.getResource(docPath+  "Security.htm" ) + "#User_Identity";
             	
		    if(fileName == null)
		    {
	        	throw new IOException();
		    } 
		    helpEditor.setPage(fileName);
		}
	        catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Password Manager")
            {
	        try 
		{
        	    String fileName = loader.getResource(docPath+  "Security.htm" ) + "#password";
             	
		    if( fileName == null)
		    {
            		throw new IOException();
		    } 
	    	    helpEditor.setPage(fileName);
		}
        	catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Manage CAs")
            {
                try 
		{
		    String fileName = loader.getResource(docPath+  "Security.htm" ) + "#Manage_CAs";
             	
	    	    if(fileName == null)
		    {
                	throw new IOException();
	    	    }
		    helpEditor.setPage(fileName);
		}
        	catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Manage Policies")
            {
        	try 
		{
        	    String fileName = loader.getResource(docPath+  "Security.htm" ) + "#Manage_Policies";
             	
		    if(fileName == null)
		    {
	        	throw new IOException();
		   }
		   helpEditor.setPage(fileName);
		}
        	catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		}
            }
            else if (helpFile == "Manage Groups")
            {
                try 
		{
		    String fileName = loader.getResource(docPath+  "Security.htm" ) + "#Manage_Groups";
             	
		    if( fileName == null)
		    {
        	        throw new IOException();
		    } 
		    helpEditor.setPage(fileName);
		}
	        catch (IOException e)
		{
		    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE); 
                    ScishareLog.error(this, "couldn't locate the file: ",e);
		 }
            }
            else if (helpFile == "Bug Reports and Feedback")
            {
                try
                {
                    // The two project topics point into ProjectInformation.htm, at the bugs and
                    // webpages anchors.
                    String fileName = loader.getResource(docPath+  "ProjectInformation.htm" ) + "#bugs";
                   
                    if(fileName == null)
                    {
                        throw new IOException();
                    }
                    helpEditor.setPage(fileName);
                  }
                  catch (IOException e)
                  {
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);

                  }
            }
            
            else if (helpFile == "Related Pages")
            {
                try
                {
                    String fileName = loader.getResource(docPath+  "ProjectInformation.htm" ) + "#webpages";
                   
                    if(fileName == null)
                    {
                        throw new IOException();
                    }
                    helpEditor.setPage(fileName);
                  }
                  catch (IOException e)
                  {
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                    "Error" , JOptionPane.ERROR_MESSAGE);
                    ScishareLog.error(this, "couldn't locate the file: ",e);

                  }
            }
            
            else
            {
                try
                {
                    // Reached by history entries that hold full URL strings and by any label not
                    // listed above. setPage parses the text as a URL, and a plain label fails with
                    // an IOException that ends in the dialog.
                    helpEditor.setPage(helpFile);
                }
                catch (IOException e)
                {
                    JOptionPane.showMessageDialog(treeFrame, "Cannot locate the file!",
                     "Error" , JOptionPane.ERROR_MESSAGE); 
                     ScishareLog.error(this, "couldn't locate the file: ",e);
                }
            }
        }
        
        
        /**
         * Required by WindowListener; activation needs no action, and the iconify, deiconify and
         * open handlers below are empty for the same reason.
         */
        public void windowActivated(WindowEvent e)
        {
        }
        
        /**
         * Fires after dispose, as when the CLOSE button is used. DirDeletor runs on its own thread
         * so this event handler returns without waiting for it.
         */
        public void windowClosed(WindowEvent e)
        {
            try
            {   
                new Thread(new DirDeletor()).start();
            }
            catch (Exception winClo)
            {
                ScishareLog.error(this, "Error while closing the help window: ",winClo);  
            }
        }
        
        /**
         * Fires when the title-bar close is used. With JFrame's default hide-on-close, the frame
         * is only hidden, so windowClosed does not follow and this is where DirDeletor starts on
         * that path.
         */
        public void windowClosing(WindowEvent e)
        {
            try
            {  
                new Thread(new DirDeletor()).start();
            }
            catch (Exception winClo)
            {
                ScishareLog.error(this, "Error while closing the help window: ",winClo);  
            }
        }
       
        /*Makes the window on top*/
        public void windowDeactivated(WindowEvent e)
        {
            // Help.topflag is read on every deactivation; when it equals 1, the help frame is
            // pulled back in front of other windows.
            if( Help.topflag == 1)
            {
		    treeFrame.toFront();
	    
            }
        }
    
        public void windowDeiconified(WindowEvent e)
        {
     
        }
        
        public void windowIconified(WindowEvent e)
        {
     
        }
    
        public void windowOpened(WindowEvent e)
        {
     
        }

    /*Adds an entry to the history; when the array is full, the oldest entry is dropped*/
    static void addHistory(String entry)
    {
        // The array is full once urlCounter reaches the last index, 74. Example: with 75 entries
        // and urlCounter 74, the array shifts left and drops index 0, the counter goes to 73, the
        // increment makes it 74 and the new entry takes the last slot.
        if (urlCounter >= fList.length - 1)
        {
            System.arraycopy(fList, 1, fList, 0, fList.length - 1);
            urlCounter = fList.length - 2;
        }
        // Starting from -1, the first entry goes to index 0. The slot after urlCounter is always
        // the one written, so after Back a new entry replaces whatever was stored there.
        urlCounter++;
        fList[urlCounter] = entry;
    }

    /**
     * Cache for the class lookup in the loader initializer; it is static, so later instances reuse
     * it.
     */
    static Class helpTopicsClass;
    /**
     * Wraps Class.forName and turns the checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError, so the field initializer can call it without a throws clause on the
     * constructor.
     */
    static Class classForName (String className)
    {
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError (ex.getMessage());
        }
    }	

}
