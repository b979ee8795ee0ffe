/*
 * Edits one policy at a time in a dialog that holds the policy's groups, its rejected users and
 * its allow-any flag. setPolicy must be called before edit, because edit and every command read
 * the policy's name. edit builds the panel once, fills it through show, and opens the dialog. Each
 * command in actionPerformed changes the AuthorizationManager by the policy's name, then calls
 * show, which reads the widgets back from the policy object, so the dialog never holds unsaved
 * edits.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.Group;
import gov.rallaren.dsd.auth.Policy;
import gov.rallaren.dsd.auth.Subject;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
   Edits one policy in a modal dialog: the groups it grants access to,
   the users it rejects, and whether it allows any user. Each change is
   made on the AuthorizationManager at once.
   @see PolicyManager
 */
public class PolicyEditor implements ActionListener {

   /**
    * actionPerformed compares commands with these literal strings, so labels and branches must
    * change together.
    */
   static private String[] GROUP_COMMANDS = { "ADD GROUP", "REMOVE GROUP" };
   static private String[] USER_COMMANDS = { "ADD USER", "REMOVE USER" };
   static private String[] DIALOG_COMMANDS = { "Close" };
   /**
    * The checkbox sets no action command of its own, so Swing reports its text. This string is
    * therefore both its label and the command actionPerformed tests.
    */
   static private String ALLOW_ANY = "Allow any user";

   /**
    * Shared by all callers, so setPolicy for one policy replaces the previous one for later edits.
    */
   private static PolicyEditor editor = null;

   /**
    * Null until setPolicy is called. edit, show and actionPerformed all dereference it.
    */
   private Policy policy;
   private JList groupList;
   private JList userList;
   private JCheckBox allowAnyBox;
   private JPanel panel;

   private PolicyEditor() {
   }

   /**
      Returns an instance of this class.
      @return A reference to the policy editor.
   */
   static public PolicyEditor getInstance() {
      if (editor == null) {
         editor = new PolicyEditor();
      }
      return editor;
   }

   /**
      Sets the policy that <code>edit</code> works on.
   */
   public void setPolicy(Policy policy) {
      this.policy = policy;
   }

   /**
      Shows the policy set by <code>setPolicy</code> in a modal dialog
      and returns when the dialog is closed.
   */
   public void edit() {
      // Built on the first edit only. Later calls reuse the same widgets for whatever policy is
      // set.
      if (panel == null) {
         groupList = new JList(new DefaultListModel());
         userList = new JList(new DefaultListModel());
         allowAnyBox = new JCheckBox(ALLOW_ANY);
         allowAnyBox.addActionListener(this);

         JPanel lists = new JPanel(new GridLayout(1, 2, 5, 5));
         lists.add(Widgets.createListPanel("Groups:", groupList, GROUP_COMMANDS, this));
         lists.add(Widgets.createListPanel("Rejected Users:", userList, USER_COMMANDS, this));
         panel = new JPanel(new BorderLayout(5, 5));
         panel.add(lists, BorderLayout.CENTER);
         panel.add(allowAnyBox, BorderLayout.SOUTH);
      }
      // Refills the widgets before opening, so the dialog shows this policy and not one from an
      // earlier edit.
      show();
      // The Close option is passed to the dialog itself; actionPerformed has no branch for it.
      Widgets.createConfDialog(null, new Object[] { panel },
                               "Policy Editor: " + policy.getName(), DIALOG_COMMANDS);
   }

   /**
      Fills the widgets from the policy.
   */
   private void show() {
      DefaultListModel groups = (DefaultListModel)groupList.getModel();
      // Cleared before refilling, because show runs after every command.
      groups.clear();
      Group[] temp = policy.toGroupArray();
      for (int i = 0; i < temp.length; i++) {
         groups.addElement(temp[i]);
      }
      DefaultListModel users = (DefaultListModel)userList.getModel();
      users.clear();
      Subject[] rejUsers = policy.toRejectedUserArray();
      for (int i = 0; i < rejUsers.length; i++) {
         users.addElement(rejUsers[i]);
      }
      // Resets the checkbox from the stored flag. If setAllowAny fails, the show call after the
      // error puts the box back as it was.
      allowAnyBox.setSelected(policy.getAllowAny());
   }

   public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();
      // Read once. Every change below names the policy by this string.
      String pName = policy.getName();
      try {
         AuthorizationManager authorizationManager = AuthorizationManager.getInstance();

         if (cmd.equals("ADD GROUP")) {
            Object item = Widgets.getItem("Groups", "Group:", authorizationManager.toGroupArray());
            // The chosen item is trimmed and checked by name, and an unknown name gets a message
            // instead of a change.
            if (item != null) {
               String gName = item.toString().trim();
               if (!authorizationManager.containsGroup(gName)) {
                  JOptionPane.showMessageDialog(panel, "No such group: " + gName);
               }
               else {
                  authorizationManager.addGroup(gName, pName);
               }
            }
         }
         else if (cmd.equals("REMOVE GROUP")) {
            Object[] selected = groupList.getSelectedValues();
            for (int i = 0; i < selected.length; i++) {
               // The two-argument removeGroup takes the policy's name as well as the group's.
               authorizationManager.removeGroup(((Group)selected[i]).getName(), pName);
            }
         }
         else if (cmd.equals("ADD USER")) {
            Subject user = PrincipalUtil.getPrincipal();
            if (user != null) {
               authorizationManager.addRejectedUser(user, pName);
            }
         }
         else if (cmd.equals("REMOVE USER")) {
            Object[] selected = userList.getSelectedValues();
            for (int i = 0; i < selected.length; i++) {
               authorizationManager.removeRejectedUser((Subject)selected[i], pName);
            }
         }
         else if (cmd.equals(ALLOW_ANY)) {
            // Allowing any user drops the policy's groups.
            authorizationManager.setAllowAny(allowAnyBox.isSelected(), pName);
         }
      }
      catch (Exception ex) {
         // Any exception ends the command with its message. The show call below still runs.
         JOptionPane.showMessageDialog(panel,
                                       ex.getMessage(),
                                       "Authorization Error",
                                       JOptionPane.ERROR_MESSAGE);
      }
      // Runs after both success and failure, so the lists and checkbox always match the policy's
      // current state.
      show();
   }
}
