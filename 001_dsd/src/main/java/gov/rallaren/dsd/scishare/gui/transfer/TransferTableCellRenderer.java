/*
 * Draws table cells, colouring only view column 5, the user identity column, by the row's identity
 * and trust: grey for identities starting with PSEUDO, red when the trust flag reads "false", and
 * blue or white highlighting on selected rows. All other columns keep the default look.
 */
package gov.rallaren.dsd.scishare.gui.transfer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TransferTableCellRenderer implements TableCellRenderer {

  public Component getTableCellRendererComponent (
                                                JTable table,
                                                Object value,
                                                boolean isSelected,
                                                boolean hasFocus,
                                                int row,
                                                int column) {

    Component renderer;
    // A new default renderer for each cell keeps colours set here from carrying over into other
    // cells.
    DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
    renderer = defaultRenderer.getTableCellRendererComponent(
             table, value, isSelected, hasFocus, row, column
    );

    
    if (column != 5) {
        return (renderer);
    }

    ((JLabel)renderer).setOpaque(true);

    /* Get an appropriate background. */
    Color background = Color.WHITE;
    // The identity comes from view column 5; trust is read from model column 7, which is hidden
    // from the view.
    StringBuffer uid = (StringBuffer)table.getValueAt(row, 5);

    /* If the row is selected, set the background. */
    if (isSelected == true) {
      background = Color.BLUE;

      //Get the trust for the row.  If it is 'trusted',
      //then set the text to blue; otherwise set it
      //to white.
      StringBuffer trusted = (StringBuffer) table.getModel().getValueAt(row, 7);

      if (trusted != null && trusted.toString().equalsIgnoreCase("true")) {
        renderer.setForeground(Color.blue);
        background = Color.white;
      } else {
        renderer.setForeground(Color.white);
      }
    }

    // These rules override the selection colours: a selected row with trust "false" and identity
    // "user1" ends up with white text on red.
    if (uid == null) {
      background = Color.WHITE;
    } else {
      if (uid.toString().startsWith("PSEUDO")) {
        background = Color.GRAY;
      } else {
        StringBuffer trusted = (StringBuffer) table.getModel().getValueAt(row, 7);

        if (trusted.toString().equals("false")) {
          background = Color.RED;
        }
      }
    }

    renderer.setBackground(background);
    return renderer;
  }
}
