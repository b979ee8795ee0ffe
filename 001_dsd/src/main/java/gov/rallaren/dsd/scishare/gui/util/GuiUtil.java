package gov.rallaren.dsd.scishare.gui.util;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.Policy;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Utilty class that provides general GUI methods.
 */

public class GuiUtil {
    /**
     * Scans every system property for "os.name"; returns null when it is absent.
     */
    public static String getOSName () {

	Properties props = System.getProperties();
	Enumeration e = props.propertyNames();
	String osName = null;
	while (e.hasMoreElements()) {
	    String propName = (String)e.nextElement();

	    if (propName.equals("os.name")) {
		osName = (String)props.get(propName);
	    }
	}
	return osName;
    }
    /**
     * Helper method which adds a component to a given grid bag layout, using the specified
     * constraints.
     * @param jp <code>JPanel</code> - panel to which components will be added.
     * @param cp <code>Component</code> - component that is added to the given panel.
     * @param gbConst <code>GridBagConstraints</code> - <code>GridBagConstraints</code> that are added to 
     *                                                   to the added component.
     * @param x <code>int</code> - the grid x coordinate.
     * @param y <code>int</code> - the grid y coordinate.
     * @param w <code>int</code> - the grid width.
     * @param h <code>int</code> - the grid height.
     */

    public static void addComp(JPanel jp, Component cp, GridBagConstraints gbConst, int x, int y, int w, int h) {

	// These fields stay set on the shared constraints object and carry over to the next call
	// unless overwritten.
	gbConst.gridx = x;
	gbConst.gridy = y;
	gbConst.gridwidth = w;
	gbConst.gridheight = h;
	jp.add(cp,gbConst);
    }

    /**
     * Every item gets the same listener; it can tell them apart by the action command, which
     * defaults to the item text.
     */
    public static void createPopupMenu(JPopupMenu popup, String[] items, ActionListener listener) {

	for (int i = 0; i < items.length; i++) {

	    JMenuItem menuItem = new JMenuItem(items[i]);
	    menuItem.addActionListener(listener);
	    popup.add(menuItem);
	}
    }

    public static String createToolTip(ScishareExpression expr) {

	String tip ="";

	String name = expr.getName();
	// The exact-name tag below overwrites this one, so at most one name tag appears.
	if ((name != null) && (!expr.isNameExact())) {
	    tip ="[Name = "+name+"] ";
	}
	if ((name != null) && (expr.isNameExact())) {
	    tip ="[Exact Name = "+name+"] ";
	}
	String desc = expr.getDescription();
	if (desc != null) {
	    tip += "[Description = "+desc+"] ";
	}
	int minSize = expr.getLengthGreaterThan();
	// Zero or negative means no limit and adds no tag. Integer division by 1000: 1500 shows as "1
	// Kb", 999 as "0 Kb".
	if (minSize > 0) {
	    tip += "[Minimum Size = "+minSize/1000+" Kb] ";
	}
	int maxSize = expr.getLengthLessThan();
	if (maxSize > 0) {
	    tip += "[Maximum Size = "+maxSize/1000+" Kb] ";
	}
	// Empty string when the expression sets none of these fields.
	return tip;
    }

    public static JPanel createDialogComp(String message) {

	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	// The blank label only indents the message from the left edge.
	panel.add(new JLabel("               "),BorderLayout.WEST);
	JLabel label = new JLabel(message);
	panel.add(label);

	return panel;
    }

    /**
     * Creates a <code>JMenuItem</code> based on the given <code>Object</code>.  If the
     * given <code>Object</code> is of type <code>String</code>, a new <code>JMenuItem</code>
     * is created; if it is of type <code>JMenuItem</code> it is used as is, otherwise
     * <code>null</code> is returned.
     * @param item <code>Object</code> - upon which the menu item is based.
     * @param target <code>Object</code> - to receive action commands.
     * @return @link javax.swing.JMenuItem
     *
     */
    public static JMenuItem makeMenuItem(Object item, Object target) {
	JMenuItem menuItem = null;

	if (item instanceof String) {
	    menuItem = new JMenuItem((String)item);
	}
	else if (item instanceof JMenuItem) {
	    menuItem = (JMenuItem)item;
	}
	else return null;

	// Any other target leaves the item without a listener.
	if (target instanceof ActionListener) {
	    menuItem.addActionListener((ActionListener)target);
	}

	return menuItem;
    }
    /**
     * Creates a JMenu based on the given <code>Object</code>.  If the
     * given <code>Object</code> is of type <code>String</code>, a new <code>JMenu</code>
     * is created; if it is of type <code>JMenu</code> it is used as is, otherwise
     * <code>null</code> is returned.  A <code>null</code> entry in the list adds a separator.
     * @param parent <code>Object</code> - upon which the menu is based.
     * @param items <code>Object[]</code> - the list of menu items to be added to the JMenu.
     * @param target <code>Object</code> to receive action commands.
     * @return @link javax.swing.JMenu
     *
     */
    public static JMenu makeMenu(Object parent, Object[] items, Object target) {
	JMenu menu = null;

	if (parent instanceof JMenu) {
	    menu = (JMenu)parent;
	}
	else if (parent instanceof String) {
	    menu = new JMenu((String)parent);
	}
	else return null;

	for (int i = 0; i < items.length; i++) {
	    // A null entry becomes a separator, keeping the position of the later items.
	    if (items[i] == null) menu.addSeparator();
	    else menu.add(makeMenuItem(items[i],target));
	}

	return menu;
    }

    public static JOptionPane createConfDialog(Object[] components, String message, Object[] buttonOptions) {

	// The first button option is the initial choice, so at least one option must be given.
	final JOptionPane optionPane = new JOptionPane(components,JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_CANCEL_OPTION,null,buttonOptions,buttonOptions[0]);
	// The frame owns the dialog and is disposed once the modal dialog returns.
	JFrame jf = new JFrame();
	jf.setLocationRelativeTo(optionPane);
	jf.show();
	JDialog jd = optionPane.createDialog(jf,message);
	jd.setResizable(true);
	// Closing the dialog window counts as no selection
	jd.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
		    // -1 equals JOptionPane.CLOSED_OPTION, which callers read from getValue().
		    optionPane.setValue(new Integer(-1));
		}
	    });
	jd.show();
	jf.dispose();
	return optionPane;

    }

    public static void initPolicies(JComboBox jcb) throws AuthorizationException {

	// Old entries are cleared; the manager's policies come first, then the four fixed entries in
	// this order.
	jcb.removeAllItems();
	AuthorizationManager authManager = AuthorizationManager.getInstance();
	Policy[] policies = authManager.toPolicyArray();
	for (int i = 0; i < policies.length; i++) {
	    jcb.addItem(policies[i].toString());
	}
	jcb.addItem("PUBLIC");
	jcb.addItem("PRIVATE");
	jcb.addItem("TRUSTED");
	jcb.addItem("NO POLICY");
    }

}
