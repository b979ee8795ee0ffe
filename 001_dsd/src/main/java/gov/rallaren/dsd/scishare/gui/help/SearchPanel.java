/*
 * Builds a help-search panel in which a text field and button run a SearchFiles search. Each
 * matching text file is listed in a read-only area under an .htm display name. Clicking with a
 * name selected loads that page from lib/parseDoc into the shared HelpTopics editor and adds it to
 * the history. Pressing Enter in the field or on the button runs the same action through
 * MyKeyListener.
 */
package gov.rallaren.dsd.scishare.gui.help;

import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SearchPanel extends JPanel {
    /**
     * Holds the raw paths from the latest search; it is replaced on each run and left as it was
     * when the search text is blank.
     */
    public String [] pathArray;
    private JPanel boxLayout = new JPanel();
    /**
     * Created further down than the search action, which works because the action only reads it
     * once the user starts a search.
     */
    JTextArea searchResult;
    private JEditorPane he;
    private JButton goButton;

    public SearchPanel() {
	boxLayout.setLayout(new BoxLayout(boxLayout, BoxLayout.Y_AXIS));

	JLabel searchLabel = new JLabel("SEARCH");
	searchLabel.setFont(new Font("Helvetica", Font.BOLD, 13));
	searchLabel.setHorizontalAlignment(SwingConstants.CENTER);

	JPanel srchLabelPanel = new JPanel();
	srchLabelPanel.add(searchLabel, BorderLayout.CENTER);

	final JTextField searchText = new JTextField(10);
        searchText.addKeyListener(new MyKeyListener(this));

	Action action = new AbstractAction("SEARCH") {
		public void actionPerformed(ActionEvent evt) {
		    String searchStr = searchText.getText().trim();

		    // Old results are cleared before the blank check, so searching with empty text leaves
		    // the area empty.
		    searchResult.setText("");
		    if (searchStr.length() == 0)
			return;

		    SearchFiles sf = new SearchFiles();
		    pathArray = sf.findFiles(searchStr);

		    if (pathArray == null || pathArray.length == 0) {
			searchResult.append("No Matches Found!");
		    }
		    else {
			searchResult.setCursor(new Cursor(Cursor.HAND_CURSOR));

			for (int i = 0; i < pathArray.length; i++) {
			    String[] tempArray = new String[2];
			    
			    // Turns each path into a display name; for example ".../lib/parseDoc/intro.txt"
			    // splits after "parseDoc" into "/intro.txt", slashes become spaces giving "
			    // intro.txt", splitting on ".txt" keeps " intro", and ".htm" is appended. Each
			    // path is expected to contain "parseDoc", since the part after it is read.
			    tempArray = pathArray[i].split("parseDoc");
			    tempArray[1] = tempArray[1].replace('/', ' ');
			    tempArray = tempArray[1].split(".txt");
			    tempArray[0] = tempArray[0].concat(".htm");
			    searchResult.append(tempArray[0] + "\n");
			}
			
			// Moves the caret back to the start so the area shows the first result after all the
			// appends.
			searchResult.setCaretPosition(0);
			searchResult.setToolTipText("Double click to display " +
						    "search results");
		    }
		} // Actionhandler end
	    }; // Action end

	goButton = new JButton(action);
	goButton.requestFocus();
	goButton.addKeyListener(new MyKeyListener(this));

	JPanel searchTextPanel = new JPanel();
	searchTextPanel.add(goButton, BorderLayout.EAST);
	searchTextPanel.add(searchText, BorderLayout.CENTER);

	// Create the text area for displaying the search results
	searchResult = new JTextArea(10, 20);
	searchResult.setEditable(false);

	JScrollPane scrollingArea = new JScrollPane();
	scrollingArea.setViewportView(searchResult);
	// Add a border to this scrollable text area....
	scrollingArea.setBorder(BorderFactory.createLineBorder(Color.BLACK,
							       1));

	JPanel srchResultPanel = new JPanel();
	srchResultPanel.add(scrollingArea);
	srchResultPanel.setPreferredSize(new Dimension(400, 300));

	// Add listener for the text area
	searchResult.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    // Acts only when text is selected, such as a word picked by a double click, and uses
		    // that selection as a file name under lib/parseDoc, resolved against the working
		    // directory.
		    String fileName = searchResult.getSelectedText();
		    if (fileName != null) {
			File lib = new File("lib");
			
			try {
			    // The tree root is turned white and its selection cleared while the page loads;
			    // the earlier color is put back on the path where loading succeeds.
			    Color prevColor =
				HelpTopics.helpTreeRoot.getForeground();
			    HelpTopics.helpTreeRoot.setForeground(Color.WHITE);
			    HelpTopics.helpTreeRoot.clearSelection();
			    File f = new File(lib.getAbsolutePath()
					      + "/parseDoc/" + fileName);
			    HelpTopics.helpEditor.setPage(f.toURL());
			    // The URL is recorded in the history only after setPage has loaded it without an
			    // IOException.
			    HelpTopics.addHistory(f.toURL().toString());
			    HelpTopics.helpTreeRoot.setForeground(prevColor);
			}
			catch(IOException io) {
			    JOptionPane.showMessageDialog(null, "Cannot locate the file!",
							  "Error", JOptionPane.ERROR_MESSAGE);
			    ScishareLog.error(this, "couldn't locate the file: ", io); 
			}
		    }
		}
	    });
	
	boxLayout.add(srchLabelPanel);
	boxLayout.add(searchTextPanel);
	boxLayout.add(srchResultPanel);
	add(boxLayout, BorderLayout.CENTER);
    } // end of constructor

    /**
     * One instance each is attached to the text field and the button, so Enter in either fires the
     * search.
     */
    static class MyKeyListener extends KeyAdapter { 
        private final SearchPanel searchPanel;

        MyKeyListener(final SearchPanel searchPanel) {
            super();
            this.searchPanel = searchPanel;
        }

	public void keyPressed(KeyEvent evt) {
	    if (java.awt.event.KeyEvent.VK_ENTER == evt.getKeyCode()) {
                // doClick runs goButton's action just as a mouse click would.
                searchPanel.goButton.doClick();
	    }
	} // end of keyPressed

        public void keyTyped(KeyEvent evt) {
	    if (java.awt.event.KeyEvent.VK_ENTER == evt.getKeyCode()) {
                searchPanel.goButton.doClick();
	    }
	} // end of function

    } // end of inner class
} // end of class
