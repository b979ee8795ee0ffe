/*
 * Shows a reusable window listing the identities held by the UntrustedUserList singleton and keeps
 * it in step as an Observer. The constructor registers with the list, and showUntrustedUsers
 * builds the frame and list panel once, then refills the model from getAllUsers and shows the
 * frame on each call. update appends identities the list reports. actionPerformed handles Delete,
 * which removes the selection from both the model and the list, View, which opens the selected
 * identity through UserIdentityManager, and OK, which hides the frame.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.UntrustedUserList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UntrustedUsers implements Observer, ActionListener {

  /**
   * The shared singleton; each instance registers itself as an observer in the constructor.
   */
  private UntrustedUserList uul = UntrustedUserList.getInstance();
  private JList users;
  private static String[] LIST_COMMANDS = { "Delete", "View" };
  private static String[] FRAME_COMMANDS = { "OK" };
  private static String TITLE = "Untrusted Users";
  private JPanel listPanel;
  /**
   * Created lazily; closing the window only hides it, so it can be shown again later.
   */
  JFrame frame;

  public UntrustedUsers() {
      uul.addObserver(this);
  }
  
  public void showUntrustedUsers() {

      JPanel contentPane;
      
      if (frame == null) {
          frame = new JFrame(TITLE);
          frame.addWindowListener(new WindowAdapter() {
                  public void windowClosing(WindowEvent evt) {
                      frame.setVisible(false);
                  }
              });
          contentPane = (JPanel) frame.getContentPane();
          contentPane.setLayout(new BorderLayout(5, 5));
          contentPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
          contentPane.add(Widgets.createHorizontalButtonPanel(FRAME_COMMANDS,
                                                              this),
                          BorderLayout.SOUTH);

          // Nested inside the frame check, so the list and its Delete/View buttons are created
          // only with the frame.
          if (listPanel == null) {
            users = new JList(new DefaultListModel());
            listPanel = Widgets.createListPanel("Untrusted Users:", users,
                                                LIST_COMMANDS, this);
          }
      } else {
          contentPane = (JPanel) frame.getContentPane();
      }

      // On later calls this places the same panel in the centre again.
      contentPane.add(listPanel, BorderLayout.CENTER);
      
      DefaultListModel usersModel = (DefaultListModel)users.getModel();
      // Cleared and refilled on each showing, so the list matches UntrustedUserList even though
      // update skips changes made while it did not yet exist.
      usersModel.clear();
      String[] untrustedUsers = uul.getAllUsers();
      for (int i=0; i < untrustedUsers.length; i++) {
          usersModel.addElement(untrustedUsers[i]);
      }
      frame.setLocation(100, 100);
      frame.pack();
      frame.setVisible(true);
  }

    /**
     * obj is expected to be the identity String of a user added to the list; notifications from
     * any other Observable are ignored.
     */
    public void update(Observable obs, Object obj) {
        if (obs instanceof UntrustedUserList) {
            String untrustedUser = (String) obj;
            // Before the window is first shown there is no list yet; it is filled when shown.
            if (users == null) return;
            DefaultListModel dlm = (DefaultListModel)users.getModel();
            // no duplicates
            if (dlm.contains(untrustedUser)) return;
            dlm.addElement(untrustedUser);
        }
    }

    public void actionPerformed(ActionEvent event) {
        String actionName = event.getActionCommand();
        if (actionName.equals("Delete")) {
            // Every selected row is removed from both the view and the underlying list.
            Object[] untrustedUsers = users.getSelectedValues();
            DefaultListModel dlm = (DefaultListModel)users.getModel();
            for (int i=0; i < untrustedUsers.length; i++) {
                dlm.removeElement(untrustedUsers[i]);
                uul.removeUntrustedUser((String)untrustedUsers[i]);
            }
        } // event {delete} processed
        if (actionName.equals("View")) {
            // With several rows selected, getSelectedValue yields only the first one.
            final String userIdentity = (String)users.getSelectedValue();
            try {
                UserIdentityManager.viewUserIdentity(userIdentity);
            } catch (IOException ioe) {
                // Errors while opening the identity are shown in a dialog over this frame.
                JOptionPane.showMessageDialog(frame, ioe.getMessage());
            } catch (GeneralSecurityException gse) {
                JOptionPane.showMessageDialog(frame, gse.getMessage());
            }
        }
        if (actionName.equals("OK")) {
            frame.setVisible(false);
        }
    }

}
