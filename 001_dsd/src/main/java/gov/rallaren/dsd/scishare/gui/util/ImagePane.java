package gov.rallaren.dsd.scishare.gui.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Creates an <code>ImagePane</code> that is used to display the user
 * icon image.
 */

public class ImagePane extends JPanel {

    private Image image;

    /**
     * Constructor for the <code>ImagePane</code> object.
     */
    public ImagePane(Image image) {
	super();
	this.image = image;
    }

    /**
     * Paints the image inside the panel.
     * @param g <code>Graphics</code>
     */
    public void paintComponent(Graphics g) {

	super.paintComponent(g);

	try {
	    int x = super.getWidth();
	    int y = super.getHeight();
	    // The offset is 30% of the width and 25% of the height; a 200x100 panel draws at (60,25).
	    int width = modifyPosition(x,true);
	    int height = modifyPosition(y,false);
	    // The width offset gives both drawn sides, so the example draws 60x60; transparent pixels
	    // show blue.
	    g.drawImage(image, width,height,width,width, Color.blue, this);
	}
	catch (ArrayIndexOutOfBoundsException e) {
	}
    }

    /**
     * Get the new position of the image.
     * @param position <code>int</code> - the current position.
     * @param isWidth <code>boolean</code> - indicating whether we
     * working on width or height
     */
    private int modifyPosition(int position, boolean isWidth) {
	double reg = 0.0;
	if (isWidth) {
	    reg = 0.30;
	}
	else { // is Height
	    reg = 0.250;
	}

	double newPos = position*reg;

	// The cast truncates toward zero, so 0.3*205 = 61.5 becomes 61.
	int intValue = (int)newPos;
	return intValue;
    }
}
