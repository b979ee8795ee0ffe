/*
 * Colours the user identity cell of the upload table from the identity text and the hidden trusted
 * flag, which is read from the model.
 */
package gov.rallaren.dsd.scishare.gui.datashare;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

  public class UploadTableCellRenderer implements TableCellRenderer{

    /**
     *  Colours the user identity cell by whether the user is a pseudo,
     *  trusted or untrusted user.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

	// A new default renderer is made for every cell and forced opaque so the background colour
	// shows.
	DefaultTableCellRenderer defaultRenderer =  new DefaultTableCellRenderer();
	Component renderer = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	((JLabel)renderer).setOpaque(true);
	Color background = Color.white;
	StringBuffer sbUserID = (StringBuffer)table.getValueAt(row, 3);
	String uid = sbUserID.toString();

	// Selected rows get a blue background with white text, or a white background with blue text
	// when trusted.
	if(isSelected){
	    background=Color.BLUE;
	    Boolean trusted = (Boolean)table.getModel().getValueAt(row,5) ;
	    if(trusted!=null && trusted.booleanValue()){
		renderer.setForeground(Color.blue);
		background=Color.white;
	    }
	    else renderer.setForeground(Color.white);
	}
	// The identity check runs after selection and overrides its background: PSEUDO identities turn
	// gray and untrusted ones red, even when selected.
	if(uid == null){
	    background=Color.white;
	}
	else if(uid.toString().startsWith("PSEUDO")){
	    background=Color.gray;
	}
	else{
	    // The trusted flag is assumed non-null for any identity that isn't a pseudo user.
	    Boolean trusted = (Boolean)table.getModel().getValueAt(row,5) ;
	    if(!trusted.booleanValue()){
		background=Color.red;
	    }
	}
	renderer.setBackground(background);

	return renderer;
    }
}
