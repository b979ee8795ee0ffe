package gov.rallaren.dsd.auth.mngmt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Widget related functions
 */
 
 class Widgets 
 {
    /**
     * Creates a horizontal button panel with the specified actions and
     * ActionListener
     */
    public static JPanel createHorizontalButtonPanel(String[] cmds,
                             ActionListener listener) 
    {
        return createButtonPanel(cmds, listener, true);
    }

    /**
     * Creates a vertical button panel with the specified actions and
     * ActionListener
     */
    public static JPanel createVerticalButtonPanel(String[] cmds,
                           ActionListener listener) 
    {
        return createButtonPanel(cmds, listener, false);
    }

    /**
     * Creates a button panel with the specified actions, ActionListener
     * and whether or not the panel should be horizontally laid out
     */
    public static JPanel createButtonPanel(String[] cmds,
                       ActionListener listener,
                       boolean horizontal) 
    {
        JPanel panel = new JPanel();

        // There must be at least one command and a listener, or no usable button can be made.
        if (cmds.length == 0 || listener == null) {
            throw new IllegalArgumentException();
        }

        if (horizontal) {
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            // Glue at both ends keeps the buttons centred, and struts put 5 pixels between
            // neighbours, e.g. three buttons get two struts.
            panel.add(Box.createHorizontalGlue());
        } else {
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(Box.createVerticalGlue());
        }

        for (int i = 0; i < cmds.length; i++) {
            JButton button = new JButton(cmds[i]);
            button.addActionListener(listener);
            panel.add(button);

            if (i == cmds.length - 1) {
                panel.add(horizontal ? Box.createHorizontalGlue() :
                      Box.createVerticalGlue()); 
            } else {
                panel.add(horizontal ? Box.createHorizontalStrut(5) :
                      Box.createVerticalStrut(5));
            }
        }

        return panel;
    }

    /**
     * Creates a panel with the specified description and JList
     */
    public static JPanel createListPanel(String label,
                                         JList list)
    {
        return createListPanel(label, list, null, null);
    }

    /**
     * Creates a panel with the specified description and JList.
     * Takes optional actions and an associated ActionListener for
     * adding additional buttons
     */
    public static JPanel createListPanel(String label,
                     JList list,
                     String[] cmds,
                     ActionListener listener)
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(new JLabel(label), BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);

        // The button column is added only when commands are given. A null listener with commands
        // still throws inside the button panel.
        if (cmds != null && cmds.length != 0) {
            panel.add(createVerticalButtonPanel(cmds, listener),
                          BorderLayout.EAST);
        }

        // A fixed preferred size keeps the list panel at 250 by 300 pixels, however many entries
        // the list holds.
        panel.setPreferredSize(new Dimension(250, 300));
                    
        return panel;
    }

    /**
     * Creates a JOptionPane with the specified content, actions, and
     * ActionListener
     */
    public static JOptionPane createOptionPane(JComponent comp,
                   String[] cmds,
                   ActionListener listener)
    {
        final JOptionPane optionPane = new JOptionPane();
        optionPane.setLayout(new BorderLayout(5, 5));
        optionPane.add(comp, BorderLayout.CENTER);
        optionPane.add(createHorizontalButtonPanel(cmds, listener), BorderLayout.SOUTH);

        return optionPane;
    }

    /**
     * Get a selected item (including the possibility of edits) from
     * a combo box
     */
    public static Object getItem(final String title,
                 String label,
                 Object[] items) 
    {
        final JComboBox comboBox = new JComboBox(items);
        comboBox.setEditable(true);
        
        JPanel panel = wrapHorizontal(new JLabel(label), comboBox);
        
        final JOptionPane optionPane = new JOptionPane();
        optionPane.setLayout(new BorderLayout(5, 5));
        optionPane.add(panel, BorderLayout.CENTER);
        final String[] cmds = { "OK", "CANCEL" };
        ActionListener listener = new ActionListener() 
            {
                public void actionPerformed(ActionEvent evt) 
                {
                    String cmd = evt.getActionCommand();
                    if (cmd.equals("OK")) 
                    {
                        Object obj = comboBox.getSelectedItem();
                        // The choice is wrapped in a one-element array so that a chosen null item
                        // and Cancel stay distinct; an empty array means Cancel.
                        optionPane.setValue(new Object[] { obj });
                    }
                    else if (cmd.equals("CANCEL")) 
                    {
                        optionPane.setValue(new Object[0]);
                    }
                }
            };

        optionPane.add(createHorizontalButtonPanel(cmds, listener),
                           BorderLayout.SOUTH);
        // The dialog is modal, so getValue below is read only after a button or the window close
        // ends it.
        optionPane.createDialog(null, title).setVisible(true);

        // Closing the window without a button leaves a value that is not an Object array, and this
        // is treated as Cancel.
        Object value = optionPane.getValue();
        Object[] ret = value instanceof Object[] ? (Object[])value : new Object[0];
        // Returns null on Cancel; otherwise returns the selected or typed item.
        return ret.length == 0 ? null : ret[0];
    }

    /**
     * Wrap two components horizontally in a panel
     */
    public static JPanel wrapHorizontal(JComponent component1,
                    JComponent component2)
    {
        return wrapHorizontal(component1, component2, true);
    }

    /**
     * Wrap two components horizontally in a panel but 
     * with optional insets
     */
    public static JPanel wrapHorizontal(JComponent component1, 
                                        JComponent component2, 
                                        boolean useInsets)
    {
        return wrapHorizontal(new JComponent[] { component1 },
                                  new JComponent[] { component2 },
                              useInsets);
    }

    /**
     * Wrap arrays of labels and components horizontally in two columns
     */
    public static JPanel wrapHorizontal(JComponent[] labels, 
                    JComponent[] components)
    {
        return wrapHorizontal(labels, components, true);
    }

    /**
     * Wrap arrays of labels and components horizontally in two columns
     * with optional insets
     */
    public static JPanel wrapHorizontal(JComponent[] labels, 
                    JComponent[] components, 
                    boolean useInsets)
    {
        GridBagLayout gridbag = new GridBagLayout();
        JPanel panel = new JPanel(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        if (useInsets) {
            c.insets = new Insets(5, 5, 5, 5); // padding
        }

        // The components array must be at least as long as the labels array, or indexing it
        // throws.
        for (int i = 0; i < labels.length; i++) {
            // RELATIVE puts each label next to the last column, and REMAINDER ends the row, so
            // each pair takes one row. Only the component column grows with width.
            c.gridwidth = GridBagConstraints.RELATIVE;    
            c.fill = GridBagConstraints.NONE;    
            c.weightx = 0.0;
            gridbag.setConstraints(labels[i], c);
            panel.add(labels[i]);

            c.gridwidth = GridBagConstraints.REMAINDER; 
            c.fill = GridBagConstraints.HORIZONTAL;    
            c.weightx = 1.0;
            gridbag.setConstraints(components[i], c);
            panel.add(components[i]);
        }

        return panel;
    }

    /**
     * Creates a confirmation dialog with the given panel and
     * message. 
     */

    public static JOptionPane createConfDialog(Component parent,
                                               Object[] components, 
                                               String message, 
                                               Object[] buttonOptions)
    {
        // buttonOptions must hold at least one entry; the first is the default button.
        JOptionPane optionPane = new JOptionPane(components, 
                                                 JOptionPane.INFORMATION_MESSAGE, 
                                                 JOptionPane.OK_CANCEL_OPTION, 
                                                 null, 
                                                 buttonOptions, 
                                                 buttonOptions[0]);

        JDialog jd = optionPane.createDialog(parent, message);

        jd.setResizable(true);
        
        // Closing the window sets CLOSED_OPTION as an Integer, so callers always get a non-null
        // value to compare against their button labels.
        jd.addWindowListener(new WindowAdapter () {
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });
        
        // The dialog is modal, so this call returns only after the user answers; the pane then
        // holds the choice.
        jd.show();
        return optionPane;
    }    
}
