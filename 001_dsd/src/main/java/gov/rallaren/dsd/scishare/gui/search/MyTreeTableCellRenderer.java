/*
 * Colours the cells of column 4 by trust, leaving every other column as the default renderer draws
 * it. Column 0 of the row holds the tree node and column 6 its trust flag string. For a
 * SearchResponseNode with more than one child, the colour sums up the children's rows (index 6
 * trust flag, index 5 user string): white when all are trusted, gray when all are pseudo users,
 * red when every child is untrusted and not pseudo, orange for a mix. Other rows use their own
 * flag or a PSEUDO-prefixed cell value.
 */
package gov.rallaren.dsd.scishare.gui.search;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Custom table treecell renderer for our specific need
 * 
 * 
 */
public class MyTreeTableCellRenderer implements TableCellRenderer {

	/**
	 * This method returns the cell renderer used to display data's value.
	 */
	public Component getTableCellRendererComponent(
		  JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A new default renderer on each call supplies the standard text, font and selection
		// colours; only column 4 is then changed.
		DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
			Component renderer = defaultRenderer.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
        
			//only the trust column gets a colored background
			if(column != 4){
				return renderer;
			}
		
			((JLabel) renderer).setOpaque(true);		
			Color background = Color.white;
			
			Object node = table.getValueAt(row, 0) ;
			// Selection also sets the text colour: blue when the row's flag is true, white
			// otherwise.
			if(isSelected == true){
				background = Color.BLUE;
				//grab the trusted flag of this row
				String flag = (String)table.getValueAt(row, 6);
				if(flag != null && flag.equalsIgnoreCase("true")){
					renderer.setForeground(Color.blue);
				}else{
					renderer.setForeground(Color.white);
				}
			}

			if (node instanceof  SearchResponseNode) {
				SearchResponseNode srn = (SearchResponseNode)node;
				
				// More than one child counts as a folder; a node with exactly one child is
				// coloured like a single row. A null cell value marks the folder row itself and
				// matches users by the PSEUDO prefix; a non-null value that does not start with
				// PSEUDO matches only the exact user string PSEUDO USER, ignoring case.
				if(srn.getChildren().length > 1){
					//this is a folder node so reset
					//the background properly
					Object[] children = srn.getChildren();
					if(value == null){
						boolean isTrusted = true;
						int counterPseudo = 0;
						int counterNotTrusted = 0;
						boolean isPseudo = false;
						for(int i = 0; i < children.length; i++){
							// Assumes every child is a SearchResponseRow whose row array holds
							// strings at indexes 5 and 6.
							SearchResponseRow srr = (SearchResponseRow)children[i];
							Object[] rowInfo = srr.getRow();
							String trusted = (String)rowInfo[6];
							String ui = (String)rowInfo[5];
							if(trusted.equalsIgnoreCase("false")){
								isTrusted = false;
								if(ui.startsWith("PSEUDO") == false)
									counterNotTrusted++;
							}
							if(ui.startsWith("PSEUDO")){
								isPseudo = true;
								counterPseudo++;
							}								
						}						
						// Example with three children, flags true, false, false and users A,
						// PSEUDO x, B: isTrusted becomes false, counterPseudo 1, counterNotTrusted
						// 1, so orange. All three false with no pseudo users gives
						// counterNotTrusted 3, so red.
						if (isTrusted) {
							background = Color.white;
						}else if(isPseudo && counterPseudo == children.length){
							background = Color.gray;
						}else if (!isTrusted && counterNotTrusted == children.length) {
							background = Color.red;
						} else {
							background = Color.orange;
						}
					}else if(value.toString().startsWith("PSEUDO")){
						background = Color.gray;
					}else{
						boolean isTrusted = true;
						int counterPseudo = 0;
						int counterNotTrusted = 0;
						boolean isPseudo = false;
						for(int i = 0; i < children.length; i++){
							SearchResponseRow srr = (SearchResponseRow)children[i];
							Object[] rowInfo = srr.getRow();
							String trusted = (String)rowInfo[6];
							String ui = (String)rowInfo[5];
							if(trusted.equalsIgnoreCase("false")){
								isTrusted = false;
								if(ui.equalsIgnoreCase("PSEUDO USER") == false)
									counterNotTrusted++;
							}
							if(ui.equalsIgnoreCase("PSEUDO USER")){
								isPseudo = true;
								counterPseudo++;
							}								
						}								
						if (isTrusted) {
							background = Color.white;
						}else if(isPseudo && counterPseudo == children.length){
							background = Color.gray;
						}else if (!isTrusted && counterNotTrusted == children.length) {
							background = Color.red;
						} else {
							background = Color.orange;
						}
					}
				}else {								
					//this is not a folder, color by the row's own flag
					if(value.toString().startsWith("PSEUDO")){
						background = Color.gray;
					}else{
						// Flag strings true, false and pseudo, in any case, map to white, red and
						// gray; null or any other text gives orange.
						String flag = (String)table.getValueAt(row, 6);
						if (flag != null
								&& flag.equalsIgnoreCase("false")) {
							background = Color.red;
						}else if(flag != null && flag.equalsIgnoreCase("true")){
							 background = Color.white;
						}else if(flag != null && flag.equalsIgnoreCase("pseudo")){
							background =  Color.gray;
						}else {
							 	background = Color.orange;
						}					 					  
					}										
				}				
			}else if(value.toString().startsWith("PSEUDO")){
				//grey
				background = Color.gray;
			}else{
				String flag = (String)table.getValueAt(row, 6);
				if (flag != null
						&& flag.equalsIgnoreCase("false")) {
					background = Color.red;
				}else if(flag != null && flag.equalsIgnoreCase("true")){
					 background = Color.white;
				}else if(flag != null && flag.equalsIgnoreCase("pseudo")){
					background =  Color.gray;
				}else {
						 background = Color.orange;
				}					 
			}			
			// Every branch above sets a colour, so it always replaces the white or blue chosen
			// earlier.
			renderer.setBackground(background);
            return renderer;

		}
	}
