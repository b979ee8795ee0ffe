/*
 * A file chooser that accepts several files and folders at once, hidden ones included, with an
 * "Include subfolders" checkbox as its accessory. createAddDialog shows it and sets isAction when
 * the user approves and every selected entry exists. isRecursive reports the checkbox, which
 * itemStateChanged tracks and setSelectedFiles disables when the first selection is a file.
 */
package gov.rallaren.dsd.scishare.gui.local;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

class  MultiFileChooser
    extends JFileChooser implements ItemListener
{
    private boolean isAction = false;
    /**
     * Static, so a folder set through setCurrentDir is shared by all instances and only takes
     * effect when the next chooser is built.
     */
    private static String currentDir = ".";
    private JCheckBox jcb = null;
    private boolean isRecur = false;

    public MultiFileChooser () {
	super(currentDir);
	jcb = new JCheckBox("Include subfolders", false);
	jcb.addItemListener(this);
	JPanel panel = createOptionPanel();
	setAccessory(panel);
	this.setFileSelectionMode(FILES_AND_DIRECTORIES);
	this.setMultiSelectionEnabled(true);
	this.setFileHidingEnabled(false);	
    }
    
    // manage the checkbox according to the first selected entry
    public void setSelectedFiles(File[] files) {
	// A file as the first entry unchecks and disables the box, and a folder enables it again;
	// unchecking fires itemStateChanged, so isRecur turns false too. An empty array skips this but
	// still reaches the superclass.
	if (files == null)
	    return;

	if (files.length > 0) {
	    File f = files[0];
	    if (f.isFile()) {
		if (jcb.isSelected())
		    jcb.setSelected(false);
		jcb.setEnabled(false);
	    }
	    else {
		jcb.setEnabled(true);
	    }
	}
	
	super.setSelectedFiles(files);
    }
    
    public boolean isAction () {
	return isAction;
    }

    public void createAddDialog() {
	setDialogTitle("Add Files to Database");
	setDialogType(JFileChooser.OPEN_DIALOG);
	int result = showDialog(this, "Add File");
	switch (result) {
	case JFileChooser.APPROVE_OPTION:
	    File[] files = getSelectedFiles();
	    if (files == null || files.length == 0)
		break;
	    for (int i = 0; i < files.length; i++) {
		File f = files[i]; 
		// A null or missing entry returns at once, so isAction is not set by this dialog.
		if (f == null || !f.exists())
		    return;
	    }

	    isAction = true;
	    break;
	}
    }

    // this is needed to keep the past directory as current
    public void setCurrentDir(String dirName) {
	currentDir = dirName;
    }

    private JPanel createOptionPanel() {
	Box b = Box.createVerticalBox();
	// The 100-pixel strut pushes the checkbox down inside the accessory.
	b.add(Box.createVerticalStrut(100)); 
	b.add(Box.createHorizontalStrut(10));
	b.add(jcb);
	JPanel panel = new JPanel();
	panel.add(b, BorderLayout.SOUTH);
	return panel;
    }

    public boolean isRecursive() {
	return isRecur;
    }
    
    /**
     * Flips isRecur on every state change instead of reading the box, which stays in step because
     * each check or uncheck fires one event.
     */
    public void itemStateChanged(ItemEvent event) {
	Object source = event.getItemSelectable();
	
	if (source == jcb) {
	    // Toggle recursive property
	    if (isRecur)
		isRecur = false;
	    else
		isRecur = true;
	}
    }
} // end of class
