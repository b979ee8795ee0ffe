package gov.rallaren.dsd.scishare.gui.help;

import java.io.File;

/**
 * Deletes the highlighted copies of the help pages (lib/parseDoc/*.htm, written by MyHighLight
 * for the search results) when the help window closes; the index source (*.txt) stays.
 */
public class DirDeletor implements Runnable {

    public void run() {
        File[] files = new File("lib/parseDoc").listFiles();
        // listFiles returns null when lib/parseDoc is missing or unreadable, and then there is
        // nothing to delete.
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".htm"))
                files[i].delete();
        }
    }
}
