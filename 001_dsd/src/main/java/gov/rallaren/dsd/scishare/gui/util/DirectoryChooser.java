/*
 * Runs a save dialog that opens in the last directory browsed by any instance and builds the
 * target file from that directory plus the remembered file name. If the file already exists, the
 * user is asked to confirm replacement, and the old file is deleted on approval. Callers construct
 * it with a name, call createSaveDialog, then read isAction and getSelectFile.
 */
package gov.rallaren.dsd.scishare.gui.util;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Opens a dialog for selecting a download directory.
 */


public class DirectoryChooser extends JFileChooser {

    private String fileName = null;
    private String dirName = null;
    private File file = null;
    private boolean isAction = false;
    /**
     * Static, so every instance shares it; it is updated after each dialog, even on cancel.
     */
    private static String currentDir = ".";

    public DirectoryChooser(String fName) {
	super(DirectoryChooser.currentDir);
	fileName = fName;
	file = new File(fileName);
    }

    public void setSelectedFile(File f) {
	if (f == null) return; 
	// Directories are ignored, so entering a folder never replaces the remembered file name.
	if (!f.isDirectory()) {
	    fileName = f.getName();
	    super.setSelectedFile(f);
	}
    }

    public boolean isAction() { return isAction; }

    private boolean createConfDialog(String fName) {
	int value = JOptionPane.showConfirmDialog(this,
		fName+" already exists.\n"+"Do you want to replace it?","Save As",JOptionPane.OK_CANCEL_OPTION);

	return (value == JOptionPane.YES_OPTION);

    }

    public void createSaveDialog () {
	this.setDialogTitle("Select Download Folder");
	this.setSelectedFile(file);
	int result = showSaveDialog(this);
	String currDir = getCurrentDirectory().getAbsolutePath();
	this.setCurrentDir(currDir);
	switch(result) {
	case JFileChooser.APPROVE_OPTION:
	    // The file is placed in the directory the chooser ended in, not in the selected file's
	    // parent.
	    dirName = getCurrentDirectory().getAbsolutePath();
	    file = new File(dirName,fileName);
	    if (!file.exists()) { isAction = true; }
	    else {
		isAction = createConfDialog(getSelectedFile().getName());
		// The existing file is removed only after the user confirms replacement.
		if (isAction) file.delete();
	    }
	    break;
	case JFileChooser.CANCEL_OPTION:
	    break;
	case JFileChooser.ERROR_OPTION:
	    break;
	}

    }

    public String getDirName () { return dirName; }
    public String getFileName () { return fileName; }
    public void setCurrentDir(String dirName) { currentDir = dirName; }
    public File getSelectFile() { return file; }
}
