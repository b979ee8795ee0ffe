/*
 * Starts a test window for security settings. It initializes LDAP, registers the BouncyCastle
 * provider, sets AUTH_BASE to the user's home directory and loads the AuthorizationManager, then
 * builds a frame with File and Security menus and a grid of buttons. The menu items and buttons
 * open the password, user identity, CA, policy and group managers. A shared static flag makes
 * PseudoUser initialization run after whichever of several actions comes first, until one attempt
 * succeeds. File > Exit saves the manager before exiting, while closing the window exits without
 * saving.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.PseudoUser;
import gov.rallaren.dsd.auth.util.LDAPUtil;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.Security;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

class Tester
{
    /**
     * Stays true until a PseudoUser init call succeeds; if init throws, the flag is left true, so
     * the next action tries again.
     */
    private static boolean firstTime = true;

   /**
    * Accepts an existing JMenu or a String title, and returns null for any other parent; a null
    * item adds a separator, and every other item goes through makeMenuItem.
    */
   public static JMenu makeMenu(Object parent, Object[] items, Object target)  
   {
     JMenu menu=null;
     if(parent instanceof JMenu) 
       menu=(JMenu)parent;
     else if(parent instanceof String) 
       menu=new JMenu((String)parent);
     else return null;
     for(int i=0;i<items.length;i++) 
     {
       if(items[i]==null) { menu.addSeparator(); }
       else menu.add(makeMenuItem(items[i], target));
     }
     return menu;
   }

   /**
    * A String becomes a new item and a JMenuItem is reused as is; the listener is attached only
    * when target is an ActionListener.
    */
   public static JMenuItem makeMenuItem(Object item, Object target)  
   {
     JMenuItem menuItem=null;
     if(item instanceof String) 
     menuItem=new JMenuItem((String)item);
     else if(item instanceof JMenuItem) 
       menuItem=(JMenuItem)item;
     else return null;
     if(target instanceof ActionListener)
     menuItem.addActionListener((ActionListener)target);
     return menuItem;
   }
   
    public static void main(String[] args)
    {
        try
        {
            // If any setup step from here on throws, the trace is printed and no window is shown.
            LDAPUtil.init();
            Security.addProvider(new BouncyCastleProvider());
               
            Properties props = System.getProperties();
            // props is the same object as System.getProperties(), so this sets a system property;
            // for a home of /home/user, AUTH_BASE becomes /home/user.
            String base = System.getProperties().getProperty("user.home");//get home directory.
            System.out.println(base);
            props.setProperty("AUTH_BASE", base);
        
            final AuthorizationManager mngr = AuthorizationManager.getInstance();
            mngr.load();
    
           final JFrame frame = new JFrame();
           frame.setTitle ("Testing Security Settings");
           frame.setLocation (100, 100);
           frame.setSize (600,400);
           
           // Exit when the window is closed
           frame.addWindowListener (new WindowAdapter () {
             public void windowClosing (WindowEvent e) {
             // Exits without calling save, unlike File > Exit.
             System.exit (0);
             }
           });
    
           JMenuBar mbar = new JMenuBar();
           frame.setJMenuBar(mbar);
    
           JMenu fileMenu = new JMenu ("File");
           mbar.add(makeMenu(fileMenu, new Object[] { "Exit" },
                     new ActionListener () {
                           public void actionPerformed (ActionEvent e) {
                               try
                               {
                                  // A failed save is printed, and the program still exits.
                                  mngr.save();
                               }
                               catch (Exception ex)
                               {
                                  ex.printStackTrace();
                               }

                              System.exit(0);
                           }
                        }
            )
     );

      final PasswordManager passwdManager = PasswordManager.getInstance();

      // Menu 2
      JMenu secMenu = new JMenu ("Security");
      // makeMenu returns secMenu itself, so both calls put their items into the same Security
      // menu.
      mbar.add(makeMenu(secMenu, new Object[] { "Password Manager", "User Identity Manager"}, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
           String actionName = ((e.getActionCommand()));

           if(actionName.equals("Password Manager"))
           {
              // This item resets the new password and then runs the one-time PseudoUser init.
              passwdManager.resetNewPassword();
              if (firstTime)
                {
                    try
                    {
                       PseudoUser.getInstance().init();
                       firstTime = false;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            if(actionName.equals("User Identity Manager"))
            {
                try
                {
                   UserIdentityManager uim = UserIdentityManager.getInstance();
                   uim.createUserIdentityDialog(true);//true for manage usage.
                }
                catch (AuthorizationException ae)
                {
                   ae.printStackTrace();
                }

                // The init runs after the dialog call even if that call threw.
                if (firstTime)
                {
                    try
                    {
                       PseudoUser.getInstance().init();
                       firstTime = false;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
         }
      }));

      // The second makeMenu call appends its items after this separator.
      secMenu.add(new JSeparator());

      mbar.add(makeMenu(secMenu, new Object[] { "CA Manager", "Policy Manager", "Group Manager" }, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
           String actionName = ((e.getActionCommand()));

           if(actionName.equals("CA Manager"))
           {
              try
              {
                 CAInfoManager.getInstance().manage();
              }
              catch (AuthorizationException ae)
              {
                 ae.printStackTrace();
              }
           }
           if(actionName.equals("Policy Manager"))
           {
              try
              {
                 PolicyManager.getInstance().manage();
              }
              catch (AuthorizationException ae)
              {
                 ae.printStackTrace();
              }
           }
           if(actionName.equals("Group Manager"))
           {
              try
              {
                 GroupManager.getInstance().manage();
              }
              catch (AuthorizationException ae)
              {
                 ae.printStackTrace();
              }
           }
         }
      }));


      final JPanel jp = new JPanel();
      // The 3 by 3 grid holds four buttons.
      jp.setLayout(new GridLayout(3,3));
      JButton passwd = new JButton("Set New Password");
      passwd.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e)
         {
            String encryptedPasswd = null;

            try
            {
               // A device password is created, encrypted and saved; init runs only if those steps
               // succeed, and an init failure is caught here as well, leaving firstTime true.
               encryptedPasswd = passwdManager.encryptPassword(passwdManager.createSecurityDevicePassword());
               passwdManager.savePassword(encryptedPasswd);

               if (firstTime)
                  {
                      PseudoUser.getInstance().init();
                      firstTime = false;
                  }
            }
            catch (Exception ioe)
            {
                ioe.printStackTrace();
            }
         }
      });
      jp.add(passwd);

      JButton login = new JButton("Login");
      login.addActionListener(new ActionListener(){

         public void actionPerformed(ActionEvent e)
         {
             // A null result on the first dialog returns quietly, but a null result inside the
             // retry loop exits the whole program; the loop repeats the warning until a dialog
             // returns true.
             Boolean b = passwdManager.showUserPasswordDialog();
             if (b == null) return;
                 while(b.booleanValue()!=true)
                 {
                    JOptionPane.showMessageDialog(new JFrame(),
                       "Invalid Password!",
                       "Warning",
                       JOptionPane.WARNING_MESSAGE);

                    b = passwdManager.showUserPasswordDialog();
                    if (b == null)
                        System.exit(0);
                    else
                        if (b.booleanValue()==true) break;
                 }

                 // Init runs only after a valid password has been entered.
                 if (firstTime)
                  {
                      try
                      {
                         PseudoUser.getInstance().init();
                         firstTime = false;
                      }
                      catch (Exception ex)
                      {
                          ex.printStackTrace();
                      }
                  }
         }
  });
  jp.add(login);

   JButton userID = new JButton("Manage User Identity");
   userID.addActionListener(new ActionListener(){
   public void actionPerformed(ActionEvent e)
   {
      // The identity dialog opens only while firstTime is true and only after init succeeds, so
      // after one successful init this button does nothing.
      if (firstTime)
      {
            try
            {
               PseudoUser.getInstance().init();
               firstTime = false;
               UserIdentityManager uim = UserIdentityManager.getInstance();
               uim.createUserIdentityDialog(false);//false for regular usage.
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
      }
   }
   });
   jp.add(userID);

   JButton caManager = new JButton("Manage CA");
   caManager.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
         try
         {
            // Does the same as the CA Manager menu item.
            CAInfoManager.getInstance().manage();
         }
         catch (AuthorizationException ae)
         {
            ae.printStackTrace();
         }
      }
   });
   jp.add(caManager);

   frame.getContentPane().add(jp);
   frame.show();
   }
   catch (Exception ex)
   {
      ex.printStackTrace();
   }
  }
}
