/*
 * Holds one search result's column array and the folder node it belongs to, reading fixed
 * positions: 0 file name, 1 description, 4 source, 7 ItemDescription.
 */
package gov.rallaren.dsd.scishare.gui.search;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;

class SearchResponseRow {
	private Object[] row;

	private SearchResponseNode parent;

	public SearchResponseRow(Object[] row, SearchResponseNode parent) {
		this.row = row;
		this.parent = parent;
	}

	/**
	 * Hands out the array itself, so changes by callers, like setSource, alter this row.
	 */
	public Object[] getRow() {
		return row;
	}

	/**
	 * Empty or missing rows give "" so they can still serve as a file name.
	 */
	public String toString() {
		if(row == null || row.length == 0) {
			return "";
		}

		String fileName = (String) row[0];
		return fileName;
	}

    public SearchResponseNode getParent() {
        return(parent);
    }

    public ItemDescription getItemDescription() {
        return(((ItemDescription)row[7]));
    }

    public String getSource() {
        return((String)row[4]);
    }

    public void setSource(String source) {
        row[4] = source;
    }

    public String getDescription() {
        if (row == null || row[1] == null)
            return(null);

        return(row[1].toString());
    }

    /**
     * Makes a path to <code>this</code>.
     *
     * @return path to this
    */
    public Object[] getPath() {
        // Root, folder node, row: parent's parent is taken as the root of the three-level tree.
        Object[] retNodes = new Object[3];
        retNodes[0] = parent.getParent();
        retNodes[1] = parent;
        retNodes[2] = this;

        return retNodes;
    }
}
