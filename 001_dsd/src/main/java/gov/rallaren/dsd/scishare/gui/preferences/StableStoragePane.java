/*
 * Shows a preferences panel where the user picks the folder that holds the application's saved
 * state, either by typing it or through a directory chooser, and stores it under the
 * "stableStorageRoot"/"storage" preference key. The constructor wraps the given PrefsObserver in
 * an ObservablePrefs, then stacks an information panel, the path field with its Browse button, and
 * the Help/Apply/OK/Cancel row. All four buttons and the text field's Enter key go to
 * actionPerformed. For Apply and OK it calls updatePrefs, which creates the folder if needed,
 * saves the preference and pushes the new path to the observer through notifyChanges. The
 * hasChanged flag is set by button actions and by focusing the field, and cleared by updatePrefs
 * or cancelAction.
 */
package gov.rallaren.dsd.scishare.gui.preferences;

import gov.rallaren.dsd.auth.mngmt.CmdInterface;
import gov.rallaren.dsd.scishare.util.ObservablePrefs;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.PrefsObserver;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * StableStoragePane.java<br>
 * Class that contains Stable Storage Preferences GUI
 * 
 */

class StableStoragePane extends JPanel implements ActionListener,
		ScishareConstants {

	private JTextField jtfStableStorage = new JTextField(30);
	private JButton applyButton = new JButton("Apply");
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	private JButton helpButton = new JButton("HELP");
	/**
	 * Set by any non-help action and whenever the text field gains focus; cleared by updatePrefs
	 * and cancelAction; reported by hasChanged().
	 */
	private boolean hasChanged = false;
	/**
	 * Built in the constructor around the observer passed in; notifyChanges sends each announced
	 * path through it.
	 */
	private ObservablePrefs obs = null;
	
	public StableStoragePane(PrefsObserver po) {
		obs = new ObservablePrefs(po);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Container.add returns the component it was given, so this adds the blank label itself as
		// a spacer, not a panel holding it.
		add(new JPanel().add(new JLabel(" ")));
		add(this.createInfoPane());
		add(new JPanel().add(new JLabel(" ")));
		add(this.createStableStorageRootPane());
		add(this.createButtonPanel());
	}

	/**
	 * Branches on the action command, which for these buttons is their label text; the text
	 * field's Enter key sends the field text as its command, so it matches no branch and only sets
	 * hasChanged.
	 */
	public void actionPerformed(ActionEvent event) {
		String actionName = event.getActionCommand();
		//every action other than the help button marks the pane as changed
		if(!actionName.equals("HELP"))
			hasChanged = true;
        // Only OK and Cancel use it, and they close the whole enclosing window rather than just
        // this pane.
        Window win = SwingUtilities.getWindowAncestor(this);	      
		if (actionName.equals("Apply")) {
			// updatePrefs returns false on an empty field or when the folder cannot be created.
			// Both answers return here, so choosing Yes only fills in the default path, and the
			// user must press Apply again to save it.
			if(updatePrefs() == false){
				//file doesn't exists
				int value = JOptionPane.showConfirmDialog(this, jtfStableStorage.getText()+" does not exists\n" +
						"Do you want to create a default storage?", "Warning", JOptionPane.YES_NO_OPTION);
				if(value == JOptionPane.YES_OPTION){
					String base = System.getProperties().getProperty("user.home");
					//default root
					jtfStableStorage.setText(base + File.separator + ".SCISHARE");
				}
				return;
			}
		} else if (actionName.equals("OK")) {
			// Unlike Apply, a Yes here announces the default path to the observer at once through
			// notifyChanges, without saving it to preferences, and the window stays open.
			if(updatePrefs() == false){
				//file doesn't exists
				int value = JOptionPane.showConfirmDialog(this, jtfStableStorage.getText()+" does not exists\n" +
						"Do you want to create a default storage?", "Warning", JOptionPane.YES_NO_OPTION);
				if(value == JOptionPane.YES_OPTION){
					String base = System.getProperties().getProperty("user.home");
					//default root
					jtfStableStorage.setText(base + File.separator + ".SCISHARE");
					notifyChanges();
				}
				//return in both cases
				//if the user selected YES_OPTION, it will return so he can review anything
				//if the user wants to keep the changes done
				return;
			}
			// Reached only after updatePrefs saved the path.
			win.dispose();
		} else if (actionName.equals("Cancel")) {			
			win.dispose();
		}else if (actionName.equals("HELP")) {
			String help = "Stable Storage : The stable storage location can be set by clicking on the \" Browse \" button and selecting a folder which will be used to store information pertaining to the state of Scishare. "
					+ "\\n \\n This information includes the user's identity and it's corresponding password. It also stores information about the user's policies "
					+ "and groups and the location of the files that have been included for sharing. ";
			// The help viewer runs as a separate java process; the classpath option for
			// lib/scishare.jar is added only when that jar exists relative to the working
			// directory.
			if (!new File("lib/scishare.jar").exists()){				
				CmdInterface
						.execCmd("java gov.rallaren.dsd.auth.mngmt.HelpPanel "
								+ help);
			} else {
				CmdInterface
						.execCmd("java -cp lib/scishare.jar gov.rallaren.dsd.auth.mngmt.HelpPanel "
								+ help);
			}
		}

	}

	/**
	 * Ten-row grid holding nine labels, so the last row stays empty.
	 */
	private JPanel createInfoPane() {
		JPanel jp = new JPanel();
		jp.setLayout(new GridLayout(10, 1));
		jp
				.add(new JLabel(
						" -- Stable Storage represents the root where the state of Scishare is stored --"));
		jp.add(new JLabel(" "));
		jp.add(new JLabel("List of files and folders stored in this root:"));
		jp.add(new JLabel(" "));
		jp
				.add(new JLabel(
						"1. SCIDB folder - Represents the database containing the metadata of local files for sharing."));
		jp
				.add(new JLabel(
						"2. scishare file - An xml file containing information about previous search and transfer results, incoming queries, and uploads."));
		jp
				.add(new JLabel(
						"3. items folder - Contains all files that are in a \"paused\" state."));
		jp
				.add(new JLabel(
						"4. AUTH_STATE folder - The location where policies, groups, mapping resources with policies are stored."));
		jp
				.add(new JLabel(
						"3. SD folder - This is the security device location where user identities and passwords are stored."));
		return jp;
	}

	private JPanel createStableStorageRootPane() {
		JPanel jp = new JPanel();
		jp.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), " Create Stable Storage Root "));
		jp.add(jtfStableStorage);
		// Only gaining focus matters: entering the field counts as a change even if the text is
		// never edited.
		jtfStableStorage.addFocusListener(new FocusListener(){
			public void focusLost(FocusEvent e) {
				
			}
			public void focusGained(FocusEvent e) {
				hasChanged = true;
			}			
		});
		jtfStableStorage.addActionListener(this);
		// An empty stored value, which is also the default when nothing is stored, falls back to
		// the home folder plus .SCISHARE, e.g. /home/u/.SCISHARE.
		String root = PreferencesUtilities.getStringPreferences(
				"stableStorageRoot", "storage", "");
		if(root != null && root.length() > 0){
			jtfStableStorage.setText(root);
		}else{
			//use the user home as stable storage root
			jtfStableStorage.setText(System.getProperties().getProperty("user.home")+
					File.separator + ".SCISHARE");
		}		
		JButton browseButton = new JButton("Browse");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int result = jfc.showOpenDialog(StableStoragePane.this);

				if (result == JFileChooser.APPROVE_OPTION) {
					File ssrFile = jfc.getSelectedFile();
					// A chosen path that is missing, or is not a directory, goes through mkdirs;
					// if that fails a warning is shown, but the path is still put in the field and
					// updatePrefs checks it again later.
					if (ssrFile.exists() == false
							|| ssrFile.isDirectory() == false) {
						boolean flag = ssrFile.mkdirs();
						if (flag == false) {
							JOptionPane
									.showMessageDialog(
											jp,
											"couldn't create stable storage root",
											"WARNING",
											JOptionPane.WARNING_MESSAGE);
						}
					}
					jtfStableStorage.setText(ssrFile.getAbsolutePath());
				}
			}
		});
		jp.add(browseButton);

		return jp;
	}

	/**
	 * Every button shares this class as listener, and actionPerformed tells them apart only by
	 * label text.
	 */
	private JPanel createButtonPanel() {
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
		buttonPanel.add(p, BorderLayout.SOUTH);
		return buttonPanel;
	}

	/**
	 * Since the labels double as action commands, the relabelled buttons no longer match the
	 * Apply, OK or Cancel branches.
	 */
	private void changeTextButtons() {
		applyButton.setText("Back");
		okButton.setText("Finish");
		cancelButton.setText("Exit");
	}

	/**
	 * Clears hasChanged before checking, so a failed save also reports no pending change. Only a
	 * path that does not exist gets mkdirs; any existing path is saved as typed. The preference is
	 * written and observers notified only when true is returned.
	 */
	public boolean updatePrefs() {
		hasChanged = false;
		String storage = jtfStableStorage.getText();
		if (storage == null || storage.length() < 1){
			return false;
		}
		File file = new File(storage);
		if (file.exists() == false && file.isDirectory() == false) {
			boolean flag = file.mkdirs();
			if (flag == false) {
				return false;
			}
		}
		PreferencesUtilities.setStringPreferences("stableStorageRoot", 
				"storage", jtfStableStorage.getText());		
		//notify observers
		notifyChanges();
		return true;
	}

	public boolean hasChanged() {
		// Asks for focus for this pane before reporting the flag.
		requestFocus();
		return hasChanged;
	}
	
	public void cancelAction() {
		hasChanged = false;
	}
	
	/**
	 * Sends the field text, not the stored preference, under the stableStorageRoot key in a fresh
	 * PrefsHandler, so it can announce a path that was never saved, as in the OK-then-Yes case.
	 */
	private void notifyChanges(){
		PrefsHandler ph = new PrefsHandler();
		ph.setPrefs("stableStorageRoot", jtfStableStorage.getText());
		obs.notifyChanges(ph);
	}
}
