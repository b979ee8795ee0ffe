/*
 * A Swing panel for editing download, database-refresh timeout and view preferences. The
 * constructor builds the sub-panels, then setupOptions fills the widgets from
 * PreferencesUtilities. Every button, radio button and text field reports to actionPerformed,
 * which dispatches on the action command; OK and Apply call updatePreferences. updatePreferences
 * validates the folder and the download count, writes the values back to PreferencesUtilities, and
 * passes them to the PrefsObserver through ObservablePrefs in a PrefsHandler. A shared hasChanged
 * flag is set by most actions and by focus on the editable fields, cleared after a save attempt or
 * by cancelAction, and read through hasChanged().
 */
package gov.rallaren.dsd.scishare.gui.preferences;

import gov.rallaren.dsd.auth.mngmt.CmdInterface;
import gov.rallaren.dsd.scishare.gui.util.TextFieldFactory;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Registers itself as the ActionListener of its own controls, and takes DEFAULT_NUM_SIM_DOWNLOADS
 * from ScishareConstants.
 */
class DownloadPrefsPane extends JPanel implements ActionListener, ScishareConstants {

	/**
	 * Holds the simultaneous-download count only while Limited is selected; Unlimited is stored as
	 * the string "10000" instead.
	 */
	private JTextField numSimDownload = TextFieldFactory.createNumberField();
	private JTextField downloadFolder= new JTextField(30);
	private JTextField numRetry= TextFieldFactory.createNumberField();
	private JTextField retryTimer= new JTextField(10);

	private JRadioButton noRetry = new JRadioButton("No");
	private JRadioButton yesRetry = new JRadioButton("Yes");
	private JRadioButton unlimitedDownload = new JRadioButton("Unlimited");
	private JRadioButton limitedDownload = new JRadioButton("Limited");
	private JCheckBox showQueries = new JCheckBox("Show incoming queries", true);
	private JCheckBox showUploads = new JCheckBox("Show uploads", true);

	private JTextField timeout= TextFieldFactory.createNumberField();
	private JCheckBox jcbTimeout = new JCheckBox ("Timeout to refresh database (Sec)");

	private JButton applyButton= new JButton("Apply");
	private JButton okButton= new JButton("OK");
	private JButton cancelButton= new JButton("Cancel");
	private JButton helpButton= new JButton("HELP");
	/**
	 * Wraps the observer passed to the constructor; updatePreferences sends each successful save
	 * through it.
	 */
	private ObservablePrefs obs=null;
	/**
	 * True once the user has done anything except HELP, or focused the count or folder field; it
	 * is reset after every save attempt, successful or not.
	 */
	private boolean hasChanged=false;


	public DownloadPrefsPane(PrefsObserver po){
		// Rejects a null observer at construction instead of failing later inside
		// updatePreferences.
		if(po==null) throw new NullPointerException("PrefsObserver is null");
		obs= new ObservablePrefs(po);
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS ));


		add(createDownloadPrefPanel());
		add(createTimeoutPanel());
		add(createViewPanel());

		add(createButtonPanel());    //apply OK Cancel and Help buttons

		// Must run after the panels exist because it writes into their fields. It also corrects
		// the timeout checkbox, which createTimeoutPanel set while the timeout field was still
		// empty.
		setupOptions();
	}


	/**
	 * Called when user selects a button or presses enter in a field;
	 * dispatches on the event's action command.
	 */
	public void actionPerformed(ActionEvent event){
		String actionName = event.getActionCommand( );
		// Cancel and Browse also count as changes, so the flag records interaction rather than an
		// actual edit.
		if(!actionName.equals("HELP")){
			hasChanged=true;
		}

		// Unlimited clears and locks the count field so that no stale number appears later;
		// Limited makes it usable again.
		if (actionName.equals("Unlimited")){
			numSimDownload.setText("");
			numSimDownload.setEditable(false);
		}

		if (actionName.equals("Limited")){
			numSimDownload.setEnabled(true);
			numSimDownload.setEditable(true);
		}


		// Looked up on every event, but only OK and Cancel use it to close the enclosing window.
		Window win = SwingUtilities.getWindowAncestor(this);
		if (actionName.equals("OK")){  //save the preferences; stay open if they could not be saved
			// A failed save keeps the dialog open so the user can see the prompt result and press
			// OK again.
			if(!updatePreferences()){
				return;
			}

			win.dispose();
		}

		if (actionName.equals("Apply")) {
			updatePreferences();
		}

		if (actionName.equals("Cancel"))
			win.dispose();

		if (actionName.equals("Browse")) {
			JFileChooser jfc = new JFileChooser();
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Closing or cancelling the chooser leaves the folder field unchanged.
			if(jfc.showOpenDialog(new JFrame()) != JFileChooser.APPROVE_OPTION){
				return;
			}
			File file=jfc.getSelectedFile(); 
			// A chosen directory that does not exist yet is created before its path is shown.
			boolean flag=(file != null & !file.exists());

			if(flag)
				file.mkdir();
			downloadFolder.setText(file.getAbsolutePath());
		}

		if (actionName.equals("HELP")) {

			String help="Download/View : "+
				"1.	Unlimited / Limited : Defines the number of simultaneous downloads. "+
				"If limited is selected then the user can enter a numeric value defining the number of simultaneous downloads. \\n \\n "+
				"2. Download folder location :  Clicking on the \" Browse \" button will allow the user to select the folder where "+
				"the downloaded files will be stored.  \\n \\n "+
				"3. Timeout Options :  If the time to refresh the database is specified then the user will not have "+
				"to explicitly refresh it to reflect any changes in the files uploaded. "+
				"The application will take care of this at the allocated time intervals. \\n \\n ";
			// The relative path is resolved against the working directory. If the jar is there, it
			// is put on the classpath for the separate help process; otherwise the current default
			// classpath is relied on.
			File file=new File("lib/scishare.jar");
			if(!file.exists()){
				CmdInterface.execCmd("java gov.rallaren.dsd.auth.mngmt.HelpPanel "+help);	
			}
			else{
				CmdInterface.execCmd("java -cp lib/scishare.jar gov.rallaren.dsd.auth.mngmt.HelpPanel "+help);
			}	
		}
	}

	private void setupOptions()
	{   
		// Both view options default to false here. They are forced to true below when no download
		// folder has been stored yet.
		boolean isQuery = PreferencesUtilities.getBooleanPreferences("sharing","queryViewOption",false);
		showQueries.setSelected(isQuery);
		boolean isUpload = PreferencesUtilities.getBooleanPreferences("sharing","uploadViewOption",false);
		showUploads.setSelected(isUpload);
		

		String numDownloads=PreferencesUtilities.getStringPreferences("download","numSimDownloads","");
		// "10000" is the value updatePreferences writes for Unlimited, so it is read back as
		// Unlimited.
		if(numDownloads.equals("10000")) {
			unlimitedDownload.setSelected(true);
			numSimDownload.setEnabled(false);
		}
		else{
			limitedDownload.setSelected(true);
			numSimDownload.setEnabled(true);
			// An empty stored value becomes "10", because "" + 10 concatenates to "10".
			if(numDownloads==null || numDownloads.length()<1)
				numDownloads=numDownloads+10;
			numSimDownload.setText(numDownloads);
		}

		//Download Directory Property
		String dirName=PreferencesUtilities.getStringPreferences("download","downloadFolder","");
		// No stored folder is treated as a first run. The folder defaults to
		// <user.home>/downloads, and both view options are switched on.
		if(dirName==null || dirName.length()<1){
			String base = System.getProperties().getProperty("user.home");
			dirName=base+ File.separator +"downloads";
			showQueries.setSelected(true);
			showUploads.setSelected(true);
		}
		downloadFolder.setText((new File(dirName)).getAbsolutePath());

		// Setup the timeout.
		String oldTimeOutValue = PreferencesUtilities.getStringPreferences("sharing","timeoutValue","0");
		timeout.setText(oldTimeOutValue);   
		if (oldTimeOutValue == null || oldTimeOutValue.equals("0")) {
			timeout.setEditable(false);
		}
		else {
			jcbTimeout.setSelected(true);
		}
	}


	private JPanel createDownloadPrefPanel()
	{
		JPanel downloadPrefPanel=new JPanel();
		downloadPrefPanel.setLayout(new BorderLayout());

		JPanel downloadOptionsPanel=new JPanel();
		downloadOptionsPanel.setLayout(new BoxLayout(downloadOptionsPanel,BoxLayout.Y_AXIS));
		downloadOptionsPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), " Download Options "));

		JPanel topDownloadOptionsPanel=new JPanel();
		topDownloadOptionsPanel.setLayout(new BoxLayout(topDownloadOptionsPanel,BoxLayout.X_AXIS));
		topDownloadOptionsPanel.add(createNumDownloadPanel(),BorderLayout.NORTH);

		JPanel bottomDownloadOptionsPanel=new JPanel();
		bottomDownloadOptionsPanel.setLayout(new BoxLayout(bottomDownloadOptionsPanel,BoxLayout.X_AXIS));

		downloadOptionsPanel.add(topDownloadOptionsPanel);
		downloadOptionsPanel.add(bottomDownloadOptionsPanel);

		downloadPrefPanel.add(downloadOptionsPanel,BorderLayout.NORTH);
		downloadPrefPanel.add(createDownloadFolderPanel(), BorderLayout.CENTER);

		return downloadPrefPanel;

	}

	private JPanel createNumDownloadPanel()
	{
		JPanel buttonPanel=new JPanel(new GridLayout(0,2));
		ButtonGroup bg=new ButtonGroup();
		bg.add(unlimitedDownload);
		bg.add(limitedDownload);
		unlimitedDownload.addActionListener(this);
		limitedDownload.addActionListener(this);

		buttonPanel.add(unlimitedDownload); // radio button
		buttonPanel.add(limitedDownload);   // radio button

		JPanel numDownloadPanel=new JPanel();
		numDownloadPanel.setLayout(new BoxLayout(numDownloadPanel,BoxLayout.Y_AXIS));
		numDownloadPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Simultaneous Downloads"),
				BorderFactory.createEmptyBorder(10,10,10,10))
		);

		JPanel textPanel =new JPanel();
		textPanel.setLayout(new BorderLayout());
		textPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Number of Simultaneous Downloads"),
				BorderFactory.createEmptyBorder(10,10,10,10))
		);

		numSimDownload.addActionListener(this);
		// Only gaining focus marks a change; the text itself is not compared with the stored
		// value.
		numSimDownload.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent e){
				hasChanged=true;
			}

			public void focusLost(FocusEvent e){}
		});

		textPanel.add(numSimDownload,BorderLayout.NORTH);

		numDownloadPanel.add(buttonPanel);
		numDownloadPanel.add(textPanel);
		return numDownloadPanel;
	}


	private JPanel createRetryPanel() {
		JPanel retryButtonPanel=new JPanel(new GridLayout(0,2));
		ButtonGroup bg=new ButtonGroup();
		bg.add(noRetry);
		bg.add(yesRetry);
		noRetry.addActionListener(this);
		yesRetry.addActionListener(this);

		retryButtonPanel.add(noRetry);    //radio button
		retryButtonPanel.add(yesRetry);   //radio button

		JPanel retryTextPanel =new JPanel();
		retryTextPanel.setLayout(new BorderLayout());
		retryTextPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Number of Retries"),
				BorderFactory.createEmptyBorder(10,10,10,10))
		);
		numRetry.addActionListener(this);
		retryTextPanel.add(numRetry,BorderLayout.NORTH);

		JPanel retryTimerPanel=new JPanel();
		retryTimerPanel.setLayout(new BorderLayout());
		retryTimerPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Timer for Failed Download (Sec)"),
				BorderFactory.createEmptyBorder(10,10,10,10))
		);

		retryTimer.addActionListener(this);
		retryTimerPanel.add(retryTimer,BorderLayout.NORTH);


		JPanel retryPanel=new JPanel();
		retryPanel.setLayout(new BoxLayout(retryPanel,BoxLayout.Y_AXIS));
		retryPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Retry After Failing"),
				BorderFactory.createEmptyBorder(10,10,10,10))
		);
		retryPanel.add(retryButtonPanel);
		retryPanel.add(retryTextPanel);
		retryPanel.add(retryTimerPanel);
		return retryPanel;
	}



	private JPanel createDownloadFolderPanel(){

		JPanel downloadFolderPanel=new JPanel();
		downloadFolderPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), " Download Folder Location "));
		downloadFolderPanel.setLayout(new BorderLayout());

		downloadFolder.addActionListener(this);
		downloadFolder.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent e){
				hasChanged=true;
			}

			public void focusLost(FocusEvent e){}
		});
		JButton browseButton=new JButton("Browse");
		browseButton.addActionListener(this);
		JPanel p=new JPanel();
		p.add(downloadFolder);
		p.add(browseButton);
		downloadFolderPanel.add(p,BorderLayout.WEST);
		return downloadFolderPanel;

	}


	private JPanel createTimeoutPanel()
	{
		JPanel timeoutPanel=new JPanel();
		timeoutPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), " Timeout Options "));
		timeoutPanel.setLayout(new GridLayout(2,2));
		timeout.addActionListener(this);
		timeoutPanel.add(jcbTimeout);
		timeoutPanel.add(new JLabel("        "));
		timeoutPanel.add(timeout);

		// At construction time the timeout field is still empty, so this always clears the
		// checkbox; setupOptions sets it afterwards if a non-zero timeout is stored.
		if (timeout.getText().length() > 0 &&!timeout.getText().equals("0")) {
			jcbTimeout.setSelected(true);
		}
		else {
			jcbTimeout.setSelected(false);
		}
		jcbTimeout.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						// Unticking writes "0", the same value setupOptions treats as "no
						// timeout", so the stored setting is switched off on the next save.
						if (!jcbTimeout.isSelected()) {
							timeout.setText("0");
							timeout.setEditable(false);
						}
						else {
							timeout.setEditable(true);
						}
					}
				}
		);

		return timeoutPanel;

	}

	private JPanel createViewPanel() {
		JPanel jp = new JPanel();
		jp.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), " Views "));
		jp.setLayout(new GridLayout(2,1));
		jp.add(showQueries);
		jp.add(showUploads);
		return jp;
	}


	private JPanel createButtonPanel(){
		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		applyButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		JPanel p=new JPanel();
		p.add(helpButton);
		p.add(applyButton);
		p.add(okButton);
		p.add(cancelButton);
		buttonPanel.add(p, BorderLayout.SOUTH);
		return buttonPanel;
	}


	/**
	 * Returns true only when everything was written and the observer was notified. When it returns
	 * false, nothing is stored, although the fields may have been filled with defaults for the
	 * next attempt.
	 */
	public boolean updatePreferences(){

		String simDownload="";
		boolean flag=true;
		File file=new File(downloadFolder.getText());
		// First tries to create the typed path. If that fails, the user is offered
		// <user.home>/downloads. flag becomes the mkdirs result, so when that folder already
		// exists, mkdirs returns false and this attempt still aborts, but the field now shows a
		// valid path for the next press.
		if(!file.exists() || !file.isDirectory()){

			boolean result=file.mkdirs();
			
			if(!result){
				flag=false;
				int value=JOptionPane.showConfirmDialog(this,file.getAbsolutePath()+" is not created.\n"+"Do you want to create a default folder?","Warning", JOptionPane.YES_NO_OPTION);
				if(value==JOptionPane.YES_OPTION){
					String base = System.getProperties().getProperty("user.home") + File.separator;
					file=new File(base,"downloads");
					flag=file.mkdirs();
					downloadFolder.setText(file.getAbsolutePath());
				}
			}
		}
		if(unlimitedDownload.isSelected()){
			simDownload = "10000";
		}
		else {  // limitedDownload.isSelected() is true
			// An empty count aborts this attempt even when the user accepts the default. Accepting
			// only fills the field, so the next OK or Apply succeeds. Option type 0 is
			// YES_NO_OPTION.
			if(numSimDownload.getText().length()< 1){
				flag=false;
				int value=JOptionPane.showConfirmDialog(this,"No input for simultaneous downloads!\n"+"Do you want to set the default value?","Warning", 0);
				if(value==JOptionPane.YES_OPTION){
					numSimDownload.setText(String.valueOf(DEFAULT_NUM_SIM_DOWNLOADS));
				}
			}
			simDownload = numSimDownload.getText();
		}
		
		// Aborting here happens before any preference is written or any observer is notified.
		if(!flag){
			hasChanged=false;
			return flag;
		}
		
		String timeValue=timeout.getText();
		// An empty timeout is stored as "0", meaning no automatic refresh, which matches how
		// setupOptions reads it.
		if (timeValue.length() < 1){
			timeValue = "0";
		}
		
		// Persisted first and then broadcast. The count is stored as text, but the observer
		// receives it as an Integer, for example "10000" becomes 10000 for Unlimited.
		PreferencesUtilities.setStringPreferences("download","numSimDownloads",simDownload);
		PreferencesUtilities.setStringPreferences("download","downloadFolder", downloadFolder.getText());
		PreferencesUtilities.setStringPreferences("sharing","timeoutValue",timeValue);
		PreferencesUtilities.setBooleanPreferences("sharing","queryViewOption",showQueries.isSelected());
		PreferencesUtilities.setBooleanPreferences("sharing","uploadViewOption",showUploads.isSelected());

		PrefsHandler ph = new PrefsHandler();
		ph.setPrefs("timeoutValue",timeValue);
		ph.setPrefs("numSimDownloads", new Integer(simDownload));
		ph.setPrefs("queryViewOption",new Boolean(showQueries.isSelected()));
		ph.setPrefs("uploadViewOption",new Boolean(showUploads.isSelected()));
		obs.notifyChanges(ph);
		hasChanged=false;
		return flag;
	}

	/**
	 * Requests focus for this panel before reporting the flag, so a pending focus change on the
	 * count or folder field can take effect first.
	 */
	public boolean hasChanged(){
		requestFocus();
		return hasChanged;
	}

	/**
	 * Clears only the flag; stored preferences and the widgets are left as they are.
	 */
	public void cancelAction(){
		hasChanged=false;
	}
}
