package gov.rallaren.dsd.scishare.gui.help;

import gov.rallaren.dsd.auth.mngmt.CmdInterface;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Help menu holding Help Topics, an Options submenu of two mutually exclusive check items, About
 * and Info; it is its own listener, so every item routes through actionPerformed by its command
 * text.
 */
public class Help extends JMenu implements ActionListener,MenuListener,ScishareConstants
{
  private ClassLoader loader = Help.class.getClassLoader();
  private JEditorPane aboutEditor;
  private JCheckBoxMenuItem onTopItem;
  private JCheckBoxMenuItem onBckgrndItem;
  /** <code>mouseFlag</code>=1 while the mouse is over the hyperlink label
      in <i>About</i> (used internally only)
  */
  int mouseFlag;
  /** <code>topflag</code>=1 if help should be kept on top
      (used internally only)
  */
  static int topflag = 0;

  /**
   * Both option items and the four top items are wired to this menu as listener by makeMenu; the
   * background item starts checked, matching topflag's initial 0.
   */
  public Help(String title)
  {
    super(title);
    addMenuListener(this);
    JMenuItem helpTopicsItem = new JMenuItem("Help Topics");
    JMenuItem aboutItem = new JMenuItem("About");
    JMenu optionsItem = new JMenu("Options");
    onTopItem = new JCheckBoxMenuItem("Keep Help on Top");
    onBckgrndItem = new JCheckBoxMenuItem("Keep help on Background",true);
    JMenuItem infoItem = new JMenuItem("Info");
    makeMenu(optionsItem,
	     new Object[]{onTopItem,
			  onBckgrndItem}, this);
    
    makeMenu(this, 
	     new Object[] { helpTopicsItem,
			    optionsItem,
			    aboutItem,
			    infoItem
			  }, this);
  }
  
  /**
   * Dispatches on the item's action command, so renaming any menu label also requires changing the
   * matching string here.
   */
  public void actionPerformed(ActionEvent event)
  {
    // A HelpTopics instance is built on every menu action, including the ones that never use it.
    HelpTopics hT=new HelpTopics();
    String actionName = event.getActionCommand();
    if(actionName.equals("Help Topics")) {
      hT.initHelpTopics();
    }
    if(actionName.equals("About")) {
      initAbout();
    }
    // Clearing the other item by hand keeps the two check items acting like a radio pair; topflag
    // is static, so the choice is shared by every Help menu.
    if(actionName.equals("Keep Help on Top")) {
      topflag=1;
      if(onBckgrndItem.getState())
	onBckgrndItem.setState(false);
    }
    if(actionName.equals("Keep help on Background")) {
      topflag=0;
      if(onTopItem.getState())
	onTopItem.setState(false);
    }
    if(actionName.equals("Info"))
      {
	JOptionPane.showMessageDialog(this, getLastExecutionTime(), "Last Execution Time", JOptionPane.INFORMATION_MESSAGE);
      }
  }

  /**
     This method creates JMenuItems based on the parameters passed.
     @param obj JMenuItem or String.
     @param obj2 the target to which the item is added if it is a instance of ActionListener
     @return the created or the same JMenuItem passed as in obj
  */
	
  public static JMenuItem makeMenuItem(Object obj,Object obj2) 
  {
    // Stays null when obj is neither a String nor a JMenuItem, in which case null is returned
    // before any listener is added.
    JMenuItem ob =null;
      /*
      First we will store the given object in an local to be returned
    */
    if (obj instanceof String)
      ob = new JMenuItem((String)obj);
    else if (obj instanceof JMenuItem)
      ob =(JMenuItem)obj;
    else
      return null;
      /*
       obj2 here is the one which will receive event.
      */
    if (obj2 instanceof ActionListener)
      ob.addActionListener((ActionListener)obj2);
		
    return ob;		
  }
	
  /**
     Once again given the objects this method constructs a JMenu.
     @param obj JMenu if a reference to the same JMenu is passed or String.
     @param obj2 a array of Object where the actual content of the JMenu exists.
     <br>In the array if references to existing JMenuItems are passed they will be <br>taken
     automatically. In other case for the objects belonging to class String <code>makeMenuItem</code> method will
     initialise the JMenuItems. A null entry adds a separator.
     @param obj3  Reference to the Object which will be receiving the event's			
     @return JMenu object reference
  */
  public static JMenu makeMenu(Object obj, Object[] obj2, Object obj3) 
  {
    // Returns null for any obj that is neither a JMenu nor a String; passing an existing JMenu
    // appends to it instead of creating a new one.
    JMenu menu = null;
    if (obj instanceof JMenu)
      menu = (JMenu)obj;
    else if (obj instanceof String)
      menu = new JMenu((String)obj);
    else
      return null;
    for (int loop = 0; loop < obj2.length; loop++) {
      // Each null entry becomes a separator rather than an item.
      if (obj2[loop] == null)
	menu.addSeparator();
      else
	menu.add(makeMenuItem(obj2[loop], obj3));
    }
    return menu;
  }

	
  /**
     This method constructs and displays the <i>About</i> Help item of <i>Help</i> menu.
  */
  private void initAbout()
  {
    // A new frame is built on every About click, so several may be open at once; Ok disposes only
    // its own frame.
    final JFrame aboutFrame=new JFrame();
    aboutFrame.setSize(450,500);
    aboutFrame.setLocation(300,25);
    aboutFrame.setTitle("Scishare-0.9.3.1 (beta)");//puts a Title on the Frame
    JLabel licenseLabel=new JLabel("LICENSE");
    licenseLabel.setFont(new Font("Helvetica", Font.BOLD, 15));
    licenseLabel.setHorizontalAlignment(JLabel.CENTER);
    JPanel licensePanel=new JPanel();
    licensePanel.add(licenseLabel);
    Action action =new AbstractAction("Ok")
      {
	public void actionPerformed(ActionEvent evt)
	{
	  aboutFrame.dispose();
	}
      };
    // If the license resource is missing, an empty pane is still created so the rest of the dialog
    // can be built.
    try{
      // an editor pane is used to display LICENSE information
      if (loader.getResource("doc/sci_license.htm") != null)
	{
	  // read-only before the page loads: setEditable rebuilds the views without the document
	  // lock, racing the asynchronous load, and a stale view then hangs the layout for ever
	  aboutEditor=new JEditorPane();
	  aboutEditor.setEditable(false);
	  aboutEditor.setPage(loader.getResource("doc/sci_license.htm"));
	}
      else
	{
	  aboutEditor=new JEditorPane();
	  JOptionPane.showMessageDialog(aboutFrame, "Cannot locate the file " +
					"sci_license.htm!", "Error",
					JOptionPane.ERROR_MESSAGE);
	}
    }
    catch(Exception e)
      {
	// If setPage throws, the empty pane made just before is kept.
	JOptionPane.showMessageDialog(aboutFrame, "Cannot locate the file " +
				      "sci_license.htm!", "Error",
				      JOptionPane.ERROR_MESSAGE);
	ScishareLog.error(this, "couldn't find the file: ", e);
      }
    /* to open the hyperlinks on the license page */
    aboutEditor.addHyperlinkListener(new HyperlinkListener()
      {
	public void hyperlinkUpdate(HyperlinkEvent event)
	{
	  // Only activation (a click) runs the link; hover enter and exit events are ignored.
	  if(event.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
	    CmdInterface.execCmd(event.getDescription());
	}
      });
    JScrollPane aboutScrlPane=new JScrollPane(aboutEditor);
    aboutEditor.setEditable(false);
    aboutScrlPane.setPreferredSize(new Dimension(400, 400));
    aboutScrlPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    aboutScrlPane.
      setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    JLabel urlLabel=new JLabel("<html><a href>http://project.example/P2P/file-share/</html>");
    final UrlImplementor listener=new UrlImplementor();
    final JPanel urlPanel=new JPanel();
    urlPanel.add(urlLabel);
    urlPanel.addMouseListener(listener);
    /*to display the cursor on the hyperlink as pointer
      and to listen to mouse activity on the urlPanel */
    urlPanel.addMouseMotionListener(new MouseMotionAdapter()
      {
	public void mouseMoved(MouseEvent evnt)
	{
	  // The flag and cursor are reset on every move and set again only inside the fixed box of x
	  // 141 to 294 and y 8 to 15, meant to cover the link text in the centered label; changing the
	  // label text, font or layout moves the text out of this box.
	  mouseFlag=0;
	  Cursor normalCursor=new Cursor(Cursor.DEFAULT_CURSOR);
	  urlPanel.setCursor(normalCursor);
          if((evnt.getY()<8 || evnt.getY()>15) || (evnt.getX()<141 ||evnt.getX()>294))
	    return;
	  else
	    {
	      urlPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
	      mouseFlag=1;
	    }
	}
      });
    final JButton okButton=new JButton(action);
    JPanel okPanel=new JPanel();
    okButton.setPreferredSize(new Dimension(70,30));
    okPanel.add(okButton);
    JPanel bottomPanel=new JPanel(new BorderLayout());
    // Center gives the link panel the remaining width, which the hard-coded coordinates above
    // depend on.
    bottomPanel.add(urlPanel,"Center");
    bottomPanel.add(okPanel,"South");
    JPanel authorPanel=new JPanel();
    authorPanel.setLayout(new BoxLayout(authorPanel,BoxLayout.Y_AXIS));
    authorPanel.add(new JLabel(" "));
    authorPanel.add(new JLabel("AUTHORS"));
    authorPanel.add(new JLabel("--------------"));
    authorPanel.add(new JLabel("Alex Turner"));
    authorPanel.add(new JLabel("Jordan Blake"));
    authorPanel.add(new JLabel("Morgan Reyes"));
    authorPanel.add(new JLabel("Casey Lund (student)"));
    bottomPanel.add(authorPanel,"West");
    aboutFrame.getContentPane().add(licensePanel,"North");
    aboutFrame.getContentPane().add(aboutScrlPane,"Center");
    aboutFrame.getContentPane().add(bottomPanel,"South");
    aboutFrame.show();
  }

  /**
     This method retrieves the last execution time of Scishare
     @return String object containing the value of the last execution time
  */
  private String getLastExecutionTime() {
    // Reads "lastExecutionTime" under the "Execution Time" preferences node; the third argument is
    // the text shown when no value has been stored yet.
    return PreferencesUtilities.getStringPreferences("Execution Time",
						    "lastExecutionTime",
						    "Application executes for the first time!");
  }

  public void menuCanceled(MenuEvent e) {}
  public void menuDeselected(MenuEvent e) {}
  public void menuSelected(MenuEvent e) {}

  // opens the project page when the hyperlink area is pressed
  private class UrlImplementor implements MouseListener
  {
    /**
     * Acts on press rather than click, and only when the motion listener last saw the pointer
     * inside the link box.
     */
    public void mousePressed(MouseEvent e){
      if(mouseFlag==1) {
	String url="http://project.example/P2P/file-share/";
	CmdInterface.execCmd(url);
      }
    }
    public void mouseReleased(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mouseClicked(MouseEvent e){}
  }
}
