/*
 * Keeps one shared manager that shows the AuthorizationManager's policies in a Swing list, either
 * inside a modal option pane for picking one (getPolicy) or in a reusable frame for administering
 * them (manage). Both entry points build the list panel lazily, reload the list with three fixed
 * built-in names followed by the stored policies, and select the first entry. The instance is the
 * ActionListener for every button, so actionPerformed dispatches on the command string. OK and
 * CANCEL set the option pane value that getPolicy reads back, while NEW, EDIT and DELETE change
 * policies through AuthorizationManager and keep the list model in step.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.Policy;
import gov.rallaren.dsd.auth.ResourceMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
   An instance of this class manages the policies known to the
   AuthorizationManager.

   The manager can be used as a dialog box (<code>getPolicy</code>) for
   picking a particular policy, or as a frame (<code>manage</code>) that
   allows creating, editing and deleting policies.
   @see Policy
 */
public class PolicyManager implements ActionListener {

   /**
      Commands that appear in the panel for policy actions.
   */
   static private String[] LIST_COMMANDS = { "NEW", "EDIT", "DELETE" };
   /**
      Commands that appear in the panel for the main managing frame.
   */
   static private String[] FRAME_COMMANDS = { "OK" };
   /**
      Commands that appear in the panel for the dialog for selecting a
      policy.
   */
   static private String[] DIALOG_COMMANDS = { "OK", "CANCEL" };
   /**
      The string title of the main manager frame.
   */
   static private String TITLE = "Policy Manager";

   /**
    * The built-in names are listed as plain Strings rather than Policy objects, so EDIT and DELETE
    * skip them and NEW refuses to create a policy with one of these exact names.
    */
   private static final String PUBLIC = "PUBLIC";
   private static final String PRIVATE = "PRIVATE";
   private static final String TRUSTED = "TRUSTED";

   /**
    * Set on the first getInstance call and reused afterwards, so the frame, pane and list fields
    * below persist between calls.
    */
   private static PolicyManager mngr = null;

   /**
    * Shared by the dialog and the frame; its model is always a DefaultListModel, which getPolicy,
    * manage and actionPerformed all cast to.
    */
   private JList policyList;

   /**
    * Null until manage first runs; both getPolicy and the OK command hide it.
    */
   JFrame frame;
   /**
    * Null until getPolicy first runs; its value carries the result, an Object[] of selected
    * entries set by OK or an empty array set by CANCEL.
    */
   private JOptionPane optionPane;
   /**
    * A Swing component has only one parent, so adding this panel to the pane or the frame takes it
    * away from the other; this is why getPolicy and manage each add it again before showing.
    */
   private JPanel listPanel;

   private PolicyManager() {
   }

   /**
      Returns an instance of this class.
      @return A reference to the policy manager.
   */
   static public PolicyManager getInstance() {
      if (mngr == null) {
         mngr = new PolicyManager();
      }
      return mngr;
   }

   /**
      Pops a dialog that allows a user to select a policy.
      @return A reference to the policy selected, or null if none was
      selected.
      @exception AuthorizationException If the policies cannot be retrieved.
   */
   public Object getPolicy() throws AuthorizationException {
      // The list panel is about to be moved into the option pane, so an open manage frame is
      // hidden first.
      if (frame != null) {
         frame.setVisible(false);
      }

      if (optionPane == null) {
         optionPane = new JOptionPane();
         optionPane.setLayout(new BorderLayout(5, 5));

         Component temp = Widgets.createHorizontalButtonPanel(DIALOG_COMMANDS, this);
         optionPane.add(temp, BorderLayout.SOUTH);
         // If manage already created the panel, the same list and panel are reused here.
         if (listPanel == null) {
            policyList = new JList(new DefaultListModel());
            listPanel = Widgets.createListPanel("Policies:",
                                                policyList,
                                                LIST_COMMANDS,
                                                this);
         }
      }
      // Runs on every call, not only when the pane is new, so the panel is taken back if manage
      // moved it into the frame.
      optionPane.add(listPanel, BorderLayout.CENTER);

      // Rebuilt on each call so that policies added or removed elsewhere appear; with two stored
      // policies the list holds five entries: PUBLIC, PRIVATE, TRUSTED, then the two Policy
      // objects.
      DefaultListModel policies = (DefaultListModel)policyList.getModel();
      policies.clear();
      policies.addElement(PUBLIC);
      policies.addElement(PRIVATE);
      policies.addElement(TRUSTED);

      Object[] temp = AuthorizationManager.getInstance().toPolicyArray();
      for (int i = 0; i < temp.length; i++) {
         policies.addElement(temp[i]);
      }
      // Index 0 is always PUBLIC, so the dialog opens with PUBLIC selected.
      policyList.setSelectedIndex(0);

      // A throwaway visible frame acts as the owner of the modal dialog and is disposed once the
      // dialog closes.
      JFrame jf = new JFrame();
      jf.setLocationRelativeTo(optionPane);
      jf.show();

      optionPane.createDialog(jf, TITLE).setVisible(true);
      jf.dispose();

      // Only the first selected entry is returned, and it may be a built-in name String or a
      // Policy; an empty array from CANCEL gives null.
      Object[] ret = (Object[])optionPane.getValue();
      if (ret == null || ret.length == 0) {
         return null;
      }
      return ret[0];
   }

   /**
      Management of policies.
      Shows a frame listing the policies that allows creating, editing
      and deleting them.

      @exception AuthorizationException If the policies cannot be retrieved.
   */
   public void manage() throws AuthorizationException {
      JPanel contentPane = null;

      // The frame and its OK button panel are built only once; later calls reuse the existing
      // content pane.
      if (frame == null) {
         frame = new JFrame(TITLE);
         frame.addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                  // Closing the window only hides the frame, so the next manage call can show the
                  // same frame again.
                  frame.setVisible(false);
               }
            });

         contentPane = (JPanel)frame.getContentPane();
         contentPane.setLayout(new BorderLayout(5, 5));
         contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

         if (listPanel == null) {
            policyList = new JList(new DefaultListModel());
            listPanel =
               Widgets.createListPanel("Policies:",
                                       policyList,
                                       LIST_COMMANDS,
                                       this);
         }

         contentPane.add(Widgets.createHorizontalButtonPanel(FRAME_COMMANDS,
                                                             this),
                         BorderLayout.SOUTH);
         frame.setLocation(100, 100);
      }
      else {
         contentPane = (JPanel)frame.getContentPane();
      }

      // Adding the panel again takes it back if getPolicy had moved it into the option pane.
      contentPane.add(listPanel, BorderLayout.CENTER);

      // Same reload as in getPolicy: built-in names first, then the stored policies.
      DefaultListModel policies = (DefaultListModel)policyList.getModel();
      policies.clear();
      policies.addElement(PUBLIC);
      policies.addElement(PRIVATE);
      policies.addElement(TRUSTED);

      Object[] temp = AuthorizationManager.getInstance().toPolicyArray();
      for (int i = 0; i < temp.length; i++) {
         policies.addElement(temp[i]);
      }
      policyList.setSelectedIndex(0);
      // Packing after the reload sizes the frame to the current list contents.
      frame.pack();
      frame.setVisible(true);
   }

   /**
      This a method part of ActionListener. It responds to action
      events such as adding a policy, or canceling a dialog.
      @param evt The action event that will passed to this actionPerformed.
   */
   public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();

      // OK is shared by the frame and the dialog: it hides the frame and stores the selection as
      // the pane value, which closes a dialog that getPolicy is waiting on.
      if (cmd.equals("OK")) {
         if (frame != null) {
            frame.setVisible(false);
         }
         if (optionPane != null) {
            optionPane.setValue(policyList.getSelectedValues());
         }
         return;
      }
      else if (cmd.equals("EDIT")) {
         // Only Policy entries are edited, one at a time through the shared PolicyEditor; built-in
         // name Strings are skipped.
         Object[] selectedPolicies = policyList.getSelectedValues();
         for (int i = 0; i < selectedPolicies.length; i++) {
            PolicyEditor policyEditor = PolicyEditor.getInstance();
            if (selectedPolicies[i] instanceof Policy) {
               policyEditor.setPolicy((Policy)selectedPolicies[i]);
               policyEditor.edit();
            }
         }
         return;
      }
      else if (cmd.equals("CANCEL")) {
         // An empty array makes getPolicy return null.
         optionPane.setValue(new Object[0]);
         return;
      }
      // Only NEW and DELETE reach this point; an AuthorizationException from either is shown in an
      // error dialog.
      try {
         AuthorizationManager authorizationManager =
         AuthorizationManager.getInstance();
         DefaultListModel policies = (DefaultListModel)policyList.getModel();

         if (cmd.equals("NEW")) {
            String policyName;
            policyName = JOptionPane.showInputDialog("Enter a policy name:");
            // A null name means the input dialog was cancelled.
            if (policyName == null) {
               return;
            }
            policyName = policyName.trim();
            if (policyName.length() == 0) {
               return;
            }
            // Compared after trimming and case-sensitively, so " PUBLIC " is ignored but "public"
            // is accepted.
            if (policyName.equals(PUBLIC) ||
                policyName.equals(PRIVATE) ||
                policyName.equals(TRUSTED)) {
               return;
            }

            // An existing policy is selected instead of being created again; entering " audit "
            // trims to "audit", and if that policy exists it is selected at its index in the
            // model.
            Policy policy = authorizationManager.getPolicy(policyName);
            if (policy != null) {
               policyList.setSelectedIndex(policies.indexOf(policy));
            }
            else {
               // A new policy is appended to the end of the list and scrolled into view.
               policy = authorizationManager.createPolicy(policyName);
               policies.addElement(policy);
               policyList.setSelectedValue(policy, true);
            }
         }
         else if (cmd.equals("DELETE")) {
            // Each selected Policy is handled separately, so declining the warning for one still
            // lets the others be removed.
            Object[] selectedPolicies = policyList.getSelectedValues();
            for (int i = 0; i < selectedPolicies.length; i++) {
               if (selectedPolicies[i] instanceof Policy) {
                  Policy policy = (Policy)selectedPolicies[i];
                  ResourceMap resDataMap =
                     authorizationManager.getDataResourceMap();
                  ResourceMap resMetaMap =
                     authorizationManager.getMetaResourceMap();

                  // The confirmation is shown only when the policy name maps to a resource in the
                  // data map or the metadata map.
                  if (resDataMap.mapToResource(policy.getName()) ||
                      resMetaMap.mapToResource(policy.getName())) { // warning
                     String[] dataResources = resDataMap.getResources(
                        policy.getName());
                     JPanel infoPanel = new JPanel();

                     infoPanel.setLayout(new BoxLayout(infoPanel,
                           BoxLayout.Y_AXIS));
                     infoPanel.add(new JLabel("Resources:"));

                     JTextArea jta = new JTextArea(5, 10);
                     //if this can't fit; a scroll bar should show.
                     jta.setEditable(false);
                     // Builds the text as data resources, a blank line, then metadata resources,
                     // one name per line under each heading.
                     String infoNames = "Protecting Data:\n";
                     for (int y = 0; y < dataResources.length; y++) {
                        infoNames += dataResources[y] + "\n";
                     }
                     String[] metaResources = resMetaMap.getResources(policy.
                        getName());
                     infoNames += "\n" + "Protecting Metadata:\n";
                     for (int y = 0; y < metaResources.length; y++) {
                        infoNames += metaResources[y] + "\n";
                     }

                     jta.setText(infoNames);
                     JScrollPane jsp = new JScrollPane(jta);
                     infoPanel.add(jsp);
                     infoPanel.add(new JLabel(
                        "Confirm removing " + policy.getName() +
                        " from resources."));
                     Object[] comp = new Object[1];
                     comp[0] = infoPanel;

                     Object[] actions = { "OK", "Cancel" };
                     JOptionPane confPane = Widgets.createConfDialog(frame, comp,
                        "WARNING", actions);
                     Object temp = confPane.getValue();
                     String result = temp.toString();
                     // Any answer other than OK keeps this policy and moves on to the next
                     // selected one.
                     if (!result.equals("OK")) {
                        continue;
                     }
                  }
                  // The policy is removed from the manager first and then from the list, so the
                  // list keeps matching the stored policies.
                  authorizationManager.removePolicy(policy.getName());
                  policies.removeElement(policy);
               }
            }
         }
      }
      catch (AuthorizationException ex) {
         JOptionPane.showMessageDialog(optionPane,
                                       ex.getMessage(),
                                       "Authorization Error",
                                       JOptionPane.ERROR_MESSAGE);
      }
   }
}
