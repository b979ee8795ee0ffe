/*
 * Lets the user assemble a URL in a modal Swing dialog from protocol, host, port and file (or LDAP
 * base) fields. The dialog offers the directory URLs of the CAs known to the AuthorizationManager
 * as hints. The widgets are static, built once on the first call and reused, and each call refills
 * the protocol combo box and the hint list before showing the pane. One Listener clears and
 * presets the fields when the protocol changes, and copies a chosen hint into them. For ldap it
 * also lets the user pick a base that LDAPUtil loads from the server, and after OK getURLString
 * joins the trimmed fields into the URL text.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.CAInfo;
import gov.rallaren.dsd.auth.util.LDAPUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class URLUtil {

    /**
     * Default protocols, used when the caller passes null or an empty array; the listener compares
     * the selection against these same strings.
     */
    private static String[] PROTS = { "ldap",
                                      "http",
                                      "file" };
    
    /**
     * Shared between the static methods and the Listener; all are created together on the first
     * getURL call, which must happen before any getter or listener method touches them.
     */
    private static JComboBox protComboBox;
    private static JOptionPane urlOptionPane;
    private static JTextField hostField;
    private static JTextField portField;
    private static JTextField fileField;
    private static JLabel baseLabel;
    private static JList urlList;
    private static JButton browse;

    private URLUtil() { }

    /**
     * Offers every protocol in PROTS.
     */
    static URL getURL() throws MalformedURLException {
        return getURL(null);
    }

    // directory URLs of all CAs are collected in a set to avoid duplicates
    static URL getURL(String[] prots) throws MalformedURLException {
        // URL.equals decides duplicates here, and the HashSet gives the hints no defined order.
        Set set = new HashSet();
        try {
            // load the appropriate AuthorizationManager
            CAInfo[] tempCaInfos=
                AuthorizationManager.getInstance().toCAInfoArray();
            for (int i=0; i < tempCaInfos.length; i++) {
                URL[] dirs=tempCaInfos[i].toDirArray();
                for (int j=0; j < dirs.length; j++) {
                    set.add(dirs[j]);
                }
            }
        } catch (AuthorizationException ae) {
            // Rethrown unchecked with no message or cause, so callers only declare
            // MalformedURLException.
            throw new RuntimeException();
        }
        return getURL(prots, (URL[]) set.toArray(new URL[0]));
    }

    /**
     * Blocks until the dialog closes, then returns a URL built from the fields, or null when the
     * pane reports cancel or no value.
     */
    private static URL getURL(String[] prots, URL[] hintURLs)
        throws MalformedURLException {

        // Built only once, so later calls show the same widgets.
        if (urlOptionPane == null) {

            Listener listener = new Listener();

            // A DefaultComboBoxModel is used so each call can cast it and replace the protocol
            // list.
            protComboBox = new JComboBox(new DefaultComboBoxModel());
            protComboBox.addItemListener(listener);

            hostField = new JTextField(15);
            portField = new JTextField(15);
            fileField = new JTextField(15);
            
            browse = new JButton("BROWSE");
            browse.addActionListener(listener);

            // Labels pair with the components below by index; baseLabel is kept so the listener
            // can switch its text between "File" and "Base".
            JComponent[] labels = {
                new JLabel("Protocol"),
                new JLabel("Host"),
                new JLabel("Port"),
                baseLabel = new JLabel("File")
            };

            JComponent[] components = {
                protComboBox,
                hostField,
                portField,
                Widgets.wrapHorizontal(fileField, browse, false)
            };

            JPanel p1 = Widgets.wrapHorizontal(labels, components);

            JPanel panel = new JPanel(new BorderLayout(5, 5));
            panel.add(p1, BorderLayout.NORTH);

            // Selecting a hint fills the fields through Listener.valueChanged.
            urlList = new JList(new DefaultListModel());
            urlList.addListSelectionListener(listener);

            p1 = Widgets.createListPanel("Hints:", urlList);
            p1.setPreferredSize(new Dimension(250, 150));
            panel.add(p1, BorderLayout.CENTER);

            urlOptionPane = new JOptionPane(panel);
            // With OK_CANCEL the pane's value is an Integer such as OK_OPTION or CANCEL_OPTION.
            urlOptionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        }

        if (prots == null || prots.length == 0) {
            prots = PROTS;
        }
        
        // side effect: prot is selected
        DefaultComboBoxModel model =
            (DefaultComboBoxModel) protComboBox.getModel();
        // Emptying and refilling the model selects the first protocol, and that item event makes
        // itemStateChanged reset the fields. For example, with PROTS "ldap" is selected, the port
        // becomes 389 and the label reads "Base".
        model.removeAllElements();
        for (int i = 0; i < prots.length; i++) {
            model.addElement(prots[i]);
        }

        DefaultListModel urls = (DefaultListModel) urlList.getModel();
        urls.removeAllElements();
        // Null hints count as none, and the contains check drops repeated URLs in the passed
        // array.
        if (hintURLs==null) hintURLs=new URL[0];
        for (int i=0; i<hintURLs.length; i++) {
            if (!urls.contains(hintURLs[i])) {
                urls.addElement(hintURLs[i]);
            }
        }

        // A throwaway frame is shown for as long as the modal dialog is open and disposed once it
        // returns.
        JFrame jf = new JFrame();
        jf.setLocationRelativeTo(urlOptionPane);
        jf.show();
        
        // A new modal dialog wraps the same pane on each call; setVisible blocks until it closes.
        urlOptionPane.createDialog(null,"URL Panel").setVisible(true);

        jf.dispose();

        Integer value = (Integer)urlOptionPane.getValue();

        // Any Integer other than CANCEL_OPTION is taken as OK.
        if (value != null && value.intValue() != JOptionPane.CANCEL_OPTION) {
            // A malformed result propagates to the caller as MalformedURLException.
            return new URL(getURLString());
        }

        return null;
    }

    private static String getProtocol() {
        // Assumes an item is selected, since the model holds only the protocol strings loaded in
        // getURL.
        return ((String) protComboBox.getSelectedItem()).trim();
    }

    private static String getHost() {
        return hostField.getText().trim();
    }

    private static String getPort() {
        return portField.getText().trim();
    }

    private static String getFile() {
        // An empty field becomes "/" and a missing leading slash is added, so "o=org" becomes
        // "/o=org".
        String file = fileField.getText().trim();
        if (file.length() == 0) {
            return "/";
        } else if (file.charAt(0) == '/') {
            return file;
        }
        return "/" + file;
    }

    private static String getURLString() {
        StringBuffer sb = new StringBuffer(getProtocol());
        String temp = getHost();
        sb.append(':');
        if (!temp.equals("")) {
            sb.append('/');
            sb.append('/');
            sb.append(temp);
            temp = getPort();
            if (!temp.equals("")) {
                sb.append(':');
                sb.append(temp);
            }
        }
        sb.append(getFile());
        return sb.toString();
    }

    /**
     * One instance serves the combo box, the browse button and the hint list.
     */
    private static class Listener implements ItemListener,
                                             ActionListener,
                                             ListSelectionListener {

        public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();

            try {
                // The command string is the button's label.
                if (cmd.equals("BROWSE")) {
                    String prot = getProtocol();

                    if (prot.equals("ldap")) {
                        URL url = new URL(getURLString());
                        // The path is dropped, so LDAPUtil receives only the server address to
                        // load bases from.
                        url = new URL(url.getProtocol(),
                                      url.getHost(),
                                      url.getPort(),
                                      "");

                        String[] bases = LDAPUtil.loadLDAPBases(url);

                        // When no bases are found nothing happens; otherwise the choice dialog
                        // preselects the first one.
                        if (bases.length != 0) {
                            String base = (String)
                                JOptionPane.showInputDialog(urlOptionPane,
                                                            null,
                                                            null,
                                                            JOptionPane.
                                                            INFORMATION_MESSAGE,
                                                            null,
                                                            bases,
                                                            bases[0]);
                            // Null means the choice was cancelled, and the field then keeps its
                            // text.
                            if (base != null) {
                                fileField.setText(base);
                            }
                        }

                    } else if (prot.equals("file") || prot.equals("http")) {
                    }

                }
            } catch (MalformedURLException ex) {
                // A listener cannot throw checked exceptions, so failures are shown in an error
                // dialog.
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null,
                                              ex.getMessage(),
                                              ex.getClass().getName(),
                                              JOptionPane.ERROR_MESSAGE);
            } catch (NamingException ex) {
                ex.printStackTrace();
                // The root cause's message and class are shown when the NamingException has one.
                Throwable t = (ex.getRootCause() == null) ?
                    ex : ex.getRootCause();
                JOptionPane.showMessageDialog(null,
                                              t.getMessage(),
                                              t.getClass().getName(),
                                              JOptionPane.ERROR_MESSAGE);
            }

        }

        /**
         * Called by the combo box on each selection change and directly with null from
         * valueChanged, so evt is never read. Clearing first keeps the result the same however
         * often it runs.
         */
        public void itemStateChanged(ItemEvent evt) {
            hostField.setText("");
            portField.setText("");
            fileField.setText("");
            
            String prot = (String) protComboBox.getSelectedItem();
            // Null when the model was just emptied; the fields then stay cleared.
            if (prot == null) return;
            
            if (prot.equalsIgnoreCase("file")) {
                // Host and port are locked for file URLs, so getURLString produces "file:/path".
                hostField.setEditable(false);
                portField.setEditable(false);
                baseLabel.setText("File");

            } else if (prot.equalsIgnoreCase("ldap")) {
                hostField.setEditable(true);
                portField.setEditable(true);
                // LDAP gets port 389 as a preset value that the user can overwrite.
                portField.setText("389");
                baseLabel.setText("Base");
                
            } else {
                hostField.setEditable(true);
                portField.setEditable(true);
                baseLabel.setText("File");
            }
        }

        public void valueChanged(ListSelectionEvent evt) {
            // Ignores intermediate events while the selection is still being dragged.
            if (!evt.getValueIsAdjusting()) {
                URL url = (URL) urlList.getSelectedValue();
                if (url == null) return;

                // A protocol the combo box does not list leaves the current selection in place.
                protComboBox.setSelectedItem(url.getProtocol());
                // Called explicitly because reselecting an already selected protocol fires no item
                // event, and the fields must still be reset before they are filled.
                itemStateChanged(null);
                hostField.setText(url.getHost());
                
                int port = url.getPort();
                // -1 means the URL has no port, so a preset such as 389 stays.
                if (port != -1) {
                    portField.setText(String.valueOf(port));
                }
                
                // A bare "/" leaves the field empty; getFile turns that back into "/".
                if (!url.getFile().equals("/")) {
                    fileField.setText(url.getFile());
                }
            }
        }
    }
}
