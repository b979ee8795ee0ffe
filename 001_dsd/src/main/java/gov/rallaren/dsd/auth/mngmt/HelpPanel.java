package gov.rallaren.dsd.auth.mngmt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
   Shows a help text in its own window. It is started as a program
   (through <code>CmdInterface</code>) with the text as its arguments;
   the arguments are joined with spaces and each "\n" (backslash, n)
   in them starts a new line.
 */
public class HelpPanel {

   private HelpPanel() {
   }

   /**
    * Runs as its own program. Close and window closing exit the JVM, so this must not run inside
    * the caller's process.
    */
   public static void main(String[] args) {
      StringBuffer sb = new StringBuffer();
      // exec split the text on white space, so the words are joined back with single spaces. Runs
      // of spaces collapse, e.g. {"a", "b\nc"} gives "a b", a line break, then "c".
      for (int i = 0; i < args.length; i++) {
         if (i > 0) {
            sb.append(' ');
         }
         sb.append(args[i]);
      }
      // The regex matches a literal backslash followed by n.
      String text = sb.toString().replaceAll("\\\\n", "\n");

      JTextArea jta = new JTextArea(text);
      jta.setEditable(false);
      jta.setLineWrap(true);
      jta.setWrapStyleWord(true);
      JScrollPane jsp = new JScrollPane(jta);
      jsp.setPreferredSize(new Dimension(450, 300));

      JPanel panel = new JPanel(new BorderLayout(5, 5));
      panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      panel.add(jsp, BorderLayout.CENTER);
      panel.add(Widgets.createHorizontalButtonPanel(new String[] { "Close" },
            new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  System.exit(0);
               }
            }), BorderLayout.SOUTH);

      JFrame frame = new JFrame("Help");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(panel);
      frame.pack();
      frame.setLocation(150, 150);
      frame.setVisible(true);
   }
}
