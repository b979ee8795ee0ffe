/*
 * Runs the window for managing groups: their names, principals and identity directories. One
 * shared instance builds its frame on the first call to manage, and later calls only reload and
 * show it. The group list is the only widget with a selection listener, so each selection change
 * runs showMembers, which refills the principal and directory lists from the selected group.
 * actionPerformed applies each button's command to the AuthorizationManager and then refreshes the
 * lists, so the lists follow the manager rather than holding state of their own. The list fields
 * are null until manage has run, and every action handler depends on them.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.Group;
import gov.rallaren.dsd.auth.Subject;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
   An instance of this class manages the groups known to the
   AuthorizationManager: a frame (<code>manage</code>) lists the groups
   and, for the selected group, its principals and identity
   directories, and allows adding and removing each of them.
   @see Group
 */
public class GroupManager implements ActionListener, ListSelectionListener {

   /**
    * actionPerformed tests these same literal strings, so a change to a label here needs the
    * matching change there.
    */
   static private String[] GROUP_COMMANDS = { "NEW", "DELETE" };
   static private String[] PRINCIPAL_COMMANDS = { "ADD PRINCIPAL", "REMOVE PRINCIPAL" };
   static private String[] DIRECTORY_COMMANDS = { "ADD DIRECTORY", "REMOVE DIRECTORY" };
   static private String[] FRAME_COMMANDS = { "OK" };
   static private String TITLE = "Group Manager";

   /**
    * Set on the first call to getInstance, so every caller shares one frame and its lists.
    */
   private static GroupManager mngr = null;

   /**
    * Created in manage on its first call. The principal and directory lists only mirror whichever
    * group is selected here.
    */
   private JList groupList;
   private JList principalList;
   private JList directoryList;
   /**
    * Hidden on close, never disposed, so it lives as long as the shared instance.
    */
   JFrame frame;

   private GroupManager() {
   }

   /**
      Returns an instance of this class.
      @return A reference to the group manager.
   */
   static public GroupManager getInstance() {
      // Created only on the first call; every later call returns the same object.
      if (mngr == null) {
         mngr = new GroupManager();
      }
      return mngr;
   }

   /**
      Shows a frame listing the groups, with the principals and
      directories of the selected one.
      @exception AuthorizationException If the groups cannot be retrieved.
   */
   public void manage() throws AuthorizationException {
      // The widgets are built once. Later calls skip this block and only reload the groups and
      // show the frame again.
      if (frame == null) {
         frame = new JFrame(TITLE);
         // Closing only hides the frame, so the next manage call reuses it and its lists.
         frame.addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                  frame.setVisible(false);
               }
            });
         JPanel contentPane = (JPanel)frame.getContentPane();
         contentPane.setLayout(new BorderLayout(5, 5));
         contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

         groupList = new JList(new DefaultListModel());
         // Only the group list gets this listener. Selecting in the other two lists only marks
         // items for the REMOVE commands.
         groupList.addListSelectionListener(this);
         principalList = new JList(new DefaultListModel());
         directoryList = new JList(new DefaultListModel());

         // One row of three equal columns, 5 pixels apart: groups, principals, directories.
         JPanel lists = new JPanel(new GridLayout(1, 3, 5, 5));
         lists.add(Widgets.createListPanel("Groups:", groupList, GROUP_COMMANDS, this));
         lists.add(Widgets.createListPanel("Principals:", principalList, PRINCIPAL_COMMANDS, this));
         lists.add(Widgets.createListPanel("Directories:", directoryList, DIRECTORY_COMMANDS, this));
         contentPane.add(lists, BorderLayout.CENTER);
         contentPane.add(Widgets.createHorizontalButtonPanel(FRAME_COMMANDS, this),
                         BorderLayout.SOUTH);
         frame.setLocation(100, 100);
      }

      DefaultListModel groups = (DefaultListModel)groupList.getModel();
      // Cleared first so that a second showing does not list the groups twice.
      groups.clear();
      Group[] temp = AuthorizationManager.getInstance().toGroupArray();
      for (int i = 0; i < temp.length; i++) {
         groups.addElement(temp[i]);
      }
      // Selects the first group so its members show at once. With no groups there is no selection,
      // and showMembers leaves both member lists empty.
      if (temp.length != 0) {
         groupList.setSelectedIndex(0);
      }
      // Called directly because an empty group list fires no selection event. When the list is not
      // empty, the lists may simply be filled twice.
      showMembers();
      frame.pack();
      frame.setVisible(true);
   }

   /**
      Fills the principal and directory lists from the selected group.
   */
   private void showMembers() {
      DefaultListModel pris = (DefaultListModel)principalList.getModel();
      DefaultListModel dirs = (DefaultListModel)directoryList.getModel();
      // Both lists are cleared before the null check, so no selection means empty member lists
      // rather than those of an earlier group.
      pris.clear();
      dirs.clear();
      // With several groups selected, JList returns the first selected one, so the member lists
      // show only that group.
      Group group = (Group)groupList.getSelectedValue();
      if (group == null) {
         return;
      }
      Subject[] temp = group.toPrincipalArray();
      for (int i = 0; i < temp.length; i++) {
         pris.addElement(temp[i]);
      }
      URL[] urls = group.toDirectoryArray();
      for (int i = 0; i < urls.length; i++) {
         dirs.addElement(urls[i]);
      }
   }

   public void valueChanged(ListSelectionEvent evt) {
      // Skips the events fired while a selection is still being dragged, so the lists are refilled
      // once at the end.
      if (!evt.getValueIsAdjusting()) {
         showMembers();
      }
   }

   public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();

      // OK only hides the frame. Every change has already been applied to the AuthorizationManager
      // by the commands below.
      if (cmd.equals("OK")) {
         frame.setVisible(false);
         return;
      }
      try {
         AuthorizationManager authorizationManager = AuthorizationManager.getInstance();
         DefaultListModel groups = (DefaultListModel)groupList.getModel();

         if (cmd.equals("NEW")) {
            String groupName = JOptionPane.showInputDialog(frame, "Enter a group name:");
            // Null means the dialog was cancelled. A name that is empty after trimming is dropped
            // without a message.
            if (groupName == null) {
               return;
            }
            groupName = groupName.trim();
            if (groupName.length() == 0) {
               return;
            }
            // An existing group is selected rather than created twice.
            Group group = authorizationManager.getGroup(groupName);
            if (group == null) {
               group = authorizationManager.createGroup(groupName, true);
               groups.addElement(group);
            }
            // The listener reacts to this selection and fills the member lists of the new or
            // existing group.
            groupList.setSelectedValue(group, true);
            return;
         }
         if (cmd.equals("DELETE")) {
            // Groups are removed one at a time, each from the list only after the manager accepted
            // it. If one removal throws, the earlier ones stand and the rest are not tried.
            Object[] selected = groupList.getSelectedValues();
            for (int i = 0; i < selected.length; i++) {
               authorizationManager.removeGroup(((Group)selected[i]).getName());
               groups.removeElement(selected[i]);
            }
            // Refreshes the member lists, because the group they showed may be gone.
            showMembers();
            return;
         }

         // The member commands work on the selected group.
         Group group = (Group)groupList.getSelectedValue();
         // Member commands do nothing when no group is selected.
         if (group == null) {
            return;
         }
         if (cmd.equals("ADD PRINCIPAL")) {
            Subject pri = PrincipalUtil.getPrincipal();
            // A null principal is taken as nothing chosen, and no change is made.
            if (pri != null) {
               authorizationManager.addPrincipal(pri, group.getName());
            }
         }
         else if (cmd.equals("REMOVE PRINCIPAL")) {
            // Each selected principal is removed from the selected group by that group's name.
            Object[] selected = principalList.getSelectedValues();
            for (int i = 0; i < selected.length; i++) {
               authorizationManager.removePrincipal((Subject)selected[i], group.getName());
            }
         }
         else if (cmd.equals("ADD DIRECTORY")) {
            URL dir = URLUtil.getURL();
            if (dir != null) {
               authorizationManager.addDirectory(dir, group.getName());
            }
         }
         else if (cmd.equals("REMOVE DIRECTORY")) {
            Object[] selected = directoryList.getSelectedValues();
            for (int i = 0; i < selected.length; i++) {
               authorizationManager.removeDirectory((URL)selected[i], group.getName());
            }
         }
         // Reloads the member lists after any member command. A thrown exception skips this and
         // goes to the dialog below.
         showMembers();
      }
      catch (Exception ex) {
         // Any exception, runtime ones included, ends the command with its message shown in a
         // dialog.
         JOptionPane.showMessageDialog(frame,
                                       ex.getMessage(),
                                       "Authorization Error",
                                       JOptionPane.ERROR_MESSAGE);
      }
   }
}
