/*
 * Builds a preferences panel for sharing, multicast group and connection options, loads its field
 * values from stored preferences and writes them back when Apply or OK is pressed. The constructor
 * assembles five sub-panels. createMulticastGroupPanel fills the multicast address, port and TTL
 * fields as it builds, and setupOptions then fills the check boxes and the two server port fields.
 * Caret listeners on the five text fields set the shared hasChanged flag and enable or disable OK,
 * Apply and Proxy depending on which required fields are empty. A single actionPerformed handles
 * every button and check box by its action command; the NAT and Proxy dialogs store their values
 * directly, while Apply and OK must pass samePorts before updatePreferences runs.
 */
package gov.rallaren.dsd.scishare.gui.preferences;

import gov.rallaren.dsd.auth.mngmt.CmdInterface;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.TextFieldFactory;
import gov.rallaren.dsd.scishare.util.ObservablePrefs;
import gov.rallaren.dsd.scishare.util.PrefsObserver;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareUtil;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Implements ScishareConstants so DEFAULT_META_PORT and DEFAULT_PORT can be used unqualified, and
 * serves as the ActionListener for its own buttons and check boxes.
 */
class SharePrefsPane extends JPanel implements ActionListener, ScishareConstants {

	/**
	 * These initial states are replaced by setupOptions from stored preferences during
	 * construction.
	 */
	private JCheckBox jcbShareMeta = new JCheckBox("Share out metadata",true);
	private JCheckBox jcbShareData = new JCheckBox("Share out data",true);
   private JCheckBox connectOnStartUp = new JCheckBox("Connect on Start Up");

	private JTextField mcIPAddress = new JTextField(15);
	/**
	 * Number fields come from TextFieldFactory; their text is stored as a string, and this class
	 * never parses it.
	 */
	private JTextField mcPort = TextFieldFactory.createNumberField();
	private JTextField ttlField = TextFieldFactory.createNumberField();
	private JTextField metadataPort = TextFieldFactory.createNumberField();
	private JTextField dataPort =  TextFieldFactory.createNumberField();

	private JButton proxyButton = new JButton("Proxy");
	private JButton applyButton = new JButton("Apply");
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	private JButton helpButton = new JButton("HELP");

	/**
	 * Set by caret updates on the text fields and by every action other than HELP; read through
	 * hasChanged() and cleared only by cancelAction.
	 */
	private boolean hasChanged = false;

	/**
	 * Wraps the observer passed to the constructor.
	 */
	private ObservablePrefs obs = null;

    /**
     * createMulticastGroupPanel loads the multicast fields while it builds, and setupOptions runs
     * once all panels exist so it can overwrite the check box and port field states. The caret
     * listeners are attached only after the fields are filled.
     */
    public SharePrefsPane(PrefsObserver po) {
		obs = new ObservablePrefs(po);
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(createSharingPanel());
		add(createMulticastGroupPanel());
      add(createConnectionOptPane());
		add(createWarningPanel());
		add(createButtonPanel());

		setupOptions();

		// Buttons are only enabled while all the required fields hold a value
		mcIPAddress.addCaretListener(new CaretListener() {
										public void caretUpdate(CaretEvent event) {
											// An empty field disables the buttons; otherwise they
											// are enabled once every other required field also
											// holds a value.
											if (mcIPAddress.getText().length() > 0) {
												// A caret move alone, such as clicking into a
												// non-empty field, also sets hasChanged, because
												// caretUpdate fires on caret movement as well as on
												// edits.
												hasChanged = true;
												if (mcPort.getText().length() > 0 &&
														ttlField.getText().length() > 0 &&
														metadataPort.getText().length() > 0 &&
														dataPort.getText().length() > 0) {
													// This branch only turns buttons on. For example,
													// clearing mcPort disables them, and typing "8" back
													// in re-enables them once the other four fields are
													// non-empty.
													activateButtons(true);
												}
											} else activateButtons(false);
										}
									});
		mcPort.addCaretListener(new CaretListener() {
										public void caretUpdate(CaretEvent event) {
											if (mcPort.getText().length() > 0) {
												hasChanged = true;
												if (mcIPAddress.getText().length() > 0 &&
														ttlField.getText().length() > 0 &&
														metadataPort.getText().length() > 0 &&
														dataPort.getText().length() > 0) {
													activateButtons(true);
												}
											} else activateButtons(false);
										}
									});
		ttlField.addCaretListener(new CaretListener() {
										public void caretUpdate(CaretEvent event) {
											if (ttlField.getText().length() > 0) {
												hasChanged = true;
												if (mcIPAddress.getText().length() > 0 &&
														mcPort.getText().length() > 0 &&
														metadataPort.getText().length() > 0 &&
														dataPort.getText().length() > 0) {
													activateButtons(true);
												}
											} else activateButtons(false);
										}
									});
		metadataPort.addCaretListener(new CaretListener() {
												public void caretUpdate(CaretEvent event) {
													// Unlike the first three fields, any empty field
													// disables the buttons without setting hasChanged.
													if (metadataPort.getText().length() > 0 &&
															dataPort.getText().length() > 0 &&
															mcIPAddress.getText().length() > 0 &&
															mcPort.getText().length() > 0 &&
															ttlField.getText().length() > 0) {
														hasChanged = true;
														activateButtons(true);
													} else activateButtons(false);
												}
											});
		dataPort.addCaretListener(new CaretListener() {
												public void caretUpdate(CaretEvent event) {
													if (dataPort.getText().length() > 0 &&
															metadataPort.getText().length() > 0 &&
															mcIPAddress.getText().length() > 0 &&
															mcPort.getText().length() > 0 &&
															ttlField.getText().length() > 0) {
														hasChanged = true;
														activateButtons(true);
													} else activateButtons(false);
												}
											});
	}

	/**
	 * Dispatches on the action command, which for these buttons and check boxes is their label
	 * text, so renaming a label changes which branch runs. The NAT and Proxy branches fall through
	 * to the later checks but match none of them, so they never close the window.
	 */
	public void actionPerformed(ActionEvent event) {
		String actionName = event.getActionCommand();
		// Check box toggles and dialog buttons all mark the pane changed; only HELP does not.
		if (!actionName.equals("HELP"))
			hasChanged = true;
		if (actionName.equals("Behind NAT")){
			JPanel natPanel = new JPanel();
			final JTextField ipAddress = new JTextField(20);
			// A non-empty stored NAT address preselects Enable NAT.
			String natAddress = PreferencesUtilities.getStringPreferences("multicast", "NAT","");
			boolean isNAT = false;
			if (natAddress != null && natAddress.length() >= 1) {
				isNAT = true;
			}
			final JRadioButton jrb = new JRadioButton("Enable NAT",isNAT);
			// Unchecking clears and disables the address field; checking re-enables it and fills
			// it from ScishareUtil.convertLocalHost().
			jrb.addActionListener(new ActionListener() {
											public void actionPerformed(ActionEvent event) {
												if (!jrb.isSelected()) {
													ipAddress.setText("");
													ipAddress.setEnabled(false);
												} else {
													ipAddress.setEnabled(true);
													ipAddress.setText(ScishareUtil.convertLocalHost());
												}
											}
										});
			natPanel.add(jrb);
			natPanel.add(ipAddress);
			// The stored address is shown even when it is empty, and the field stays editable
			// until the radio button is toggled.
			ipAddress.setText(natAddress);
			Object[] comp = {natPanel};
			Object[] buttons = {"OK","Cancel"};
			JOptionPane jop = GuiUtil.createConfDialog(comp,
																	 "Converting Localhost Address",
																	 buttons);
			// On OK the stored NAT address is replaced by whatever the field holds. Clearing
			// Enable NAT empties the field, so OK then stores an empty address, which the next
			// open reads as NAT disabled.
			if (jop.getValue().toString().equals("OK")) {
				PreferencesUtilities.setStringPreferences("multicast","NAT",ipAddress.getText());
			}
		}
		if (actionName.equals("Proxy")) {
			JPanel proxyPanel = new JPanel();
			proxyPanel.setLayout(new GridLayout(2,2));
			proxyPanel.add(new JLabel("Proxy IP Address: "));
			JTextField ipAddress = new JTextField(20);
			proxyPanel.add(ipAddress);
			proxyPanel.add(new JLabel("Proxy Port: "));
			JTextField proxyPort = TextFieldFactory.createNumberField();
			proxyPanel.add(proxyPort);

			// Missing stored proxy values fall back to localhost and a fixed default port, the
			// same fallbacks that updatePreferences uses.
			String proxyAddress =  PreferencesUtilities.getStringPreferences("multicast",
																								  "pAddress",
																								  "");
			if (proxyAddress == null || proxyAddress.length() < 1) {
				proxyAddress = "localhost";
			}
			ipAddress.setText(proxyAddress);
			String port =  PreferencesUtilities.getStringPreferences("multicast",
																						"pPort",
																						"");
			if (port == null || port.length() < 1) {
				port = "1973";
			}
			proxyPort.setText(port);

			Object[] comp = {proxyPanel};
			Object[] buttons = {"OK","Cancel"};
			JOptionPane jop = GuiUtil.createConfDialog(comp,
																	 "Proxy Settings",
																	 buttons);
			if (jop.getValue().toString().equals("OK")) {
				// If either field is left empty, both are replaced with the defaults before
				// storing, so this branch never stores an empty proxy value.
				if (ipAddress.getText().length() < 1 ||
					 proxyPort.getText().length() < 1) {
					JOptionPane.showMessageDialog(this,
															"Invalid input for IP Address or Port!\n"+
															"The default values will be used.",
															"Invalid Input for Proxy",
															JOptionPane.WARNING_MESSAGE);
					ipAddress.setText("localhost");
					proxyPort.setText("1973");
				}
				PreferencesUtilities.setStringPreferences("multicast",
																	 "pAddress",ipAddress.getText());
				PreferencesUtilities.setStringPreferences("multicast",
																	 "pPort",proxyPort.getText());
			}
		}
		// The enclosing window is looked up before dispatch, because both OK and Cancel dispose
		// it.
		Window win = SwingUtilities.getWindowAncestor(this);
		if (actionName.equals("Apply")) {
			// Equal port texts abort Apply. samePorts has already reset both fields to their
			// defaults, so pressing Apply again stores those defaults.
			if (samePorts()) return;
			updatePreferences();
		} else if (actionName.equals("OK")){
			if (samePorts()) return;
			updatePreferences();
			win.dispose();
		} else if (actionName.equals("Cancel")){
			// Cancel closes without storing anything; hasChanged keeps the value set above.
			win.dispose();
		} else if (actionName.equals("HELP")) {
			// Where breaks are meant, the text contains a backslash followed by n rather than
			// newline characters. It is appended after a space to the command string passed to
			// CmdInterface.execCmd.
			String help = "Sharing : 1. Sharing Information Options : By default sharing metadata is turned ON and sharing data is turned OFF."+
				" The user can change these settings by clicking on the check boxes for metadata and data sharing."+
				" Defining the ports for metadata and data servers can be done by changing the values in "+
				"\" Metadata Server Port \" and  \"Data Server Port \" fields. \\n" +
				" \\n 2. Define the IP Address if behind NAT : Network Address Translation "+
				" takes a computer's internal IP and converts it to the external IP when sending data to the internet, "+
				"and when data is received from the Internet for that computer, it translates the external IP to the internal IP so that it can be routed to the correct computer. "+
				"This is useful in a home network. User can click on \" Behind NAT \" button to set the NAT address. "+
				"If \" Enable NAT \" radio button is selected the application will find NAT address and set that value in the NAT field. "+
				"Otherwise the user can set a new NAT address. These changes will take effect after the user restarts the application. "+
				"\\n \\n 3. Multicast Group Options: The user can (also) use a proxy for multicast by clicking on the \" Proxy \" button. " +
				"This option can be used when the intergroup is running in some other machine rather than locally. By default, the intergroup will run locally. " +
            "\\n \\n 4. Connection Options :  The user can set the application to connect at start up. This will start the services for sharing data and metadata unless they are unchecked by the user.";
			// The help text is shown by a separate JVM running the help panel
			if (!(new File("lib/scishare.jar")).exists()){
				// Without lib/scishare.jar relative to the working directory, the help class is
				// looked up on the default classpath; otherwise the jar is named with -cp.
				CmdInterface.execCmd("java gov.rallaren.dsd.auth.mngmt.HelpPanel "+help);
			} else {
				CmdInterface.execCmd("java -cp lib/scishare.jar gov.rallaren.dsd.auth.mngmt.HelpPanel "+help);
			}
		}
	}

	/**
	 * Fills a 3 by 3 grid in row order: the metadata check box, label and port field; then the
	 * data counterparts; then an empty panel and the Behind NAT button, leaving one cell unused.
	 * Both check boxes report to this pane, so toggling either sets hasChanged.
	 */
	private JPanel createSharingPanel(){
			JPanel sharingPanel = new JPanel();
			sharingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
																						" Sharing Information Options "));
			sharingPanel.setLayout(new GridLayout(3,3));
			sharingPanel.add(jcbShareMeta);
			jcbShareMeta.addActionListener(this);
			sharingPanel.add(new JLabel("Metadata Server Port: "));
			sharingPanel.add(metadataPort);

			sharingPanel.add(jcbShareData);
			jcbShareData.addActionListener(this);
			sharingPanel.add(new JLabel("Data Server Port: "));
			sharingPanel.add(dataPort);

			JPanel jp1 = new JPanel();
			jp1.setLayout(new GridLayout(1,1));
			sharingPanel.add(jp1);

			JPanel jp2 = new JPanel();
			// The Behind NAT button is a local, not a field, so activateButtons never disables it.
			JButton jb = new JButton("Behind NAT");
			jb.addActionListener(this);
			jp2.add(jb);
			sharingPanel.add(jp2);
		return sharingPanel;
	}

	/**
	 * Each of the three multicast fields is filled from the multicast preferences node, falling
	 * back to a fixed default when the stored value is missing or empty.
	 */
	private JPanel createMulticastGroupPanel() {
		JPanel mcPanel = new JPanel();
		mcPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), " Multicast Group Options "));
		mcPanel.setLayout(new BoxLayout(mcPanel,BoxLayout.Y_AXIS));
		JPanel mcGroupPanel = new JPanel();
		mcGroupPanel.setLayout(new GridLayout(3,2));
		mcGroupPanel.add(new JLabel("IP Address: "));
		
		mcGroupPanel.add(mcIPAddress);
		String mcAddress = PreferencesUtilities.getStringPreferences("multicast","mcIPAddress","");
		if (mcAddress == null || mcAddress.length() < 1) {
			mcAddress = "224.26.54.32";
		}
		mcIPAddress.setText(mcAddress);
		
		mcGroupPanel.add(new JLabel("Port: "));
		mcGroupPanel.add(mcPort);
		
		String mcport = PreferencesUtilities.getStringPreferences("multicast","mcPort","");
		if (mcport == null || mcport.length() < 1) {
			mcport = "8094";
		}
		mcPort.setText(mcport);
		
		mcGroupPanel.add(new JLabel("Group TTL: "));
		mcGroupPanel.add(ttlField);
		
		String groupTTL = PreferencesUtilities.getStringPreferences("multicast","groupTTL","");
		if (groupTTL == null || groupTTL.length() < 1) {
			groupTTL = "127";
		}
		ttlField.setText(groupTTL);

		mcPanel.add(mcGroupPanel);

		JPanel advPanel = new JPanel();
		// Proxy opens the proxy dialog in actionPerformed and is disabled together with OK and
		// Apply when a required field is empty.
		proxyButton.addActionListener(this);
		advPanel.add(proxyButton);
		mcPanel.add(advPanel);

		return mcPanel;
	}

   private JPanel createConnectionOptPane(){
      JPanel jp = new JPanel();
      jp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), " Connection Options "));
      jp.setLayout(new GridLayout(1,1));
      // Toggling connect-on-start-up only marks the pane changed; the value is stored by
      // updatePreferences.
      connectOnStartUp.addActionListener(this);
      jp.add(connectOnStartUp);

      return jp;
   }
	
	/**
	 * Help comes first, followed by Apply, OK and Cancel, in a flow-laid panel pinned to the
	 * bottom of a BorderLayout.
	 */
	private JPanel createButtonPanel(){
		 JPanel buttonPanel = new JPanel();
		 buttonPanel.setLayout(new BorderLayout());

		 applyButton.addActionListener(this);
		 okButton.addActionListener(this);
		 cancelButton.addActionListener(this);
		 helpButton.addActionListener(this);

		 JPanel p = new JPanel();
		 p.add(helpButton);

		 p.add(applyButton);
		 p.add(okButton);
		 p.add(cancelButton);
		 buttonPanel.add(p,BorderLayout.SOUTH);

		 return buttonPanel;
	}

	/**
	 * Writes every field to the sharing, security and multicast nodes. The proxy address and port
	 * are read back and rewritten unchanged, except that missing values become localhost and the
	 * default proxy port, so after a save both keys hold non-empty values. Being public, it does
	 * not itself call samePorts, so direct callers skip the equal-port check.
	 */
	public void updatePreferences(){
		String proxyAddress =  PreferencesUtilities.getStringPreferences("multicast", "pAddress","");
		if (proxyAddress == null || proxyAddress.length() < 1) {
			proxyAddress = "localhost";
		}
		String port =  PreferencesUtilities.getStringPreferences("multicast", "pPort","");
		if (port == null || port.length() < 1) {
			port = "1973";
		}
		PreferencesUtilities.setBooleanPreferences("sharing", "shareMetadata", jcbShareMeta.isSelected());
		PreferencesUtilities.setBooleanPreferences("sharing", "shareData", jcbShareData.isSelected());
		PreferencesUtilities.setStringPreferences("security","metaport",metadataPort.getText());
		PreferencesUtilities.setStringPreferences("security","dataport",dataPort.getText());
		PreferencesUtilities.setStringPreferences("multicast", "mcIPAddress", mcIPAddress.getText());
		PreferencesUtilities.setStringPreferences("multicast", "mcPort", mcPort.getText());
		PreferencesUtilities.setStringPreferences("multicast", "groupTTL", ttlField.getText());
		PreferencesUtilities.setStringPreferences("multicast", "pAddress", proxyAddress);
		PreferencesUtilities.setStringPreferences("multicast", "pPort", port);
      PreferencesUtilities.setBooleanPreferences("sharing", "connectOnStartUp", connectOnStartUp.isSelected());
	}

	/**
	 * Loads the three check boxes with their own defaults: metadata on, data off and
	 * connect-on-start-up off. A missing or empty stored metadata port gets DEFAULT_META_PORT and
	 * forces both sharing boxes on and connect-on-start-up off, overriding the booleans just read.
	 * The data port falls back to DEFAULT_PORT on its own and does not touch the boxes.
	 */
	private void setupOptions(){
		jcbShareMeta.setSelected(PreferencesUtilities.getBooleanPreferences("sharing","shareMetadata",true));
		jcbShareData.setSelected(PreferencesUtilities.getBooleanPreferences("sharing","shareData",false));
      connectOnStartUp.setSelected(PreferencesUtilities.getBooleanPreferences("sharing", "connectOnStartUp",false));
		String metaPort = PreferencesUtilities.getStringPreferences("security","metaport","");
		if (metaPort == null || metaPort.length() < 1) {
			metaPort = String.valueOf(DEFAULT_META_PORT);
			jcbShareMeta.setSelected(true);
			jcbShareData.setSelected(true);
         connectOnStartUp.setSelected(false);
		}
		metadataPort.setText(metaPort);
		String dPort = PreferencesUtilities.getStringPreferences("security","dataport","");
		if (dPort == null || dPort.length() < 1) {
			dPort = String.valueOf(DEFAULT_PORT);
		}
		dataPort.setText(dPort);
	}

	/**
	 * Six one-line labels in a 6 by 1 grid, with each numbered note spanning two labels.
	 */
	private JPanel createWarningPanel(){
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), " Warning "));
		infoPanel.setLayout(new GridLayout(6,1));

		String label_1 = "1. Changing the settings (IP Address, Port, GroupTTL, Proxy, NAT) of sharing options";
		String label_2 = "   will take effect after clicking on \"Reconnect\" menu item of File.";

		String label_3 = "2. Turning sharing options ON (for metadata and data) will take effect after clicking";
		String label_4 = "   on \"Connect\" or \"Reconnect\" menu items of File.";

		String label_5 = "3. Turning sharing options OFF (for metadata and data) will take effect after clicking";
		String label_6 = "   on \"Disconnect\" menu item of File.";

		infoPanel.add(new JLabel(label_1));
		infoPanel.add(new JLabel(label_2));
		infoPanel.add(new JLabel(label_3));
		infoPanel.add(new JLabel(label_4));
		infoPanel.add(new JLabel(label_5));
		infoPanel.add(new JLabel(label_6));

		return infoPanel;
	}

	/**
	 * Cancel, Help and Behind NAT are left enabled regardless of the flag.
	 */
	private void activateButtons(boolean flag) {
		okButton.setEnabled(flag);
		applyButton.setEnabled(flag);
		proxyButton.setEnabled(flag);
	}

	/**
	 * Compares the raw texts, so "80" and "080" count as different. On a match, for example both
	 * fields holding "5000", it shows an error, resets the fields to DEFAULT_META_PORT and
	 * DEFAULT_PORT and returns true, so the caller stops before saving.
	 */
	private boolean samePorts(){
		boolean flag = false;
		if (metadataPort.getText().equals(dataPort.getText())) {
			flag = true;
			String info = "Can not allow ports with the same value!\n"+
				"They will be reset at their default values";
			JOptionPane.showMessageDialog(this,info,"Error",JOptionPane.ERROR_MESSAGE);
			metadataPort.setText(String.valueOf(DEFAULT_META_PORT));
			dataPort.setText(String.valueOf(DEFAULT_PORT));
		}
		return flag;
	}

	/**
	 * Requests focus for this pane as a side effect before reporting the flag.
	 */
	public boolean hasChanged() {
		requestFocus();
		return hasChanged;
	}

	/**
	 * Only clears the flag; the field contents and stored preferences are left as they are.
	 */
	public void cancelAction() {
		hasChanged = false;
	}
}
