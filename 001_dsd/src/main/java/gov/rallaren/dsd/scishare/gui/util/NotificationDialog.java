package gov.rallaren.dsd.scishare.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Creates a <code>NotificationDialog</code>; a dialog to provide user
 * notification.
 */

public class NotificationDialog extends JDialog {

    private Object lock = new Object();
    private boolean condition = false;

    /**
     * Constructor for <code>NotificationDialog</code> object.
     * @param frame to which this dialog belongs
     * @param title the title of the dialog
     * @param comp the displayed component which notifies the user
     */
    public NotificationDialog (JFrame frame, String title, Component comp) {
	// Modal, so show() blocks until the dialog is hidden or disposed.
	super(frame, title, true);
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(comp, BorderLayout.CENTER);
	setSize(200,100);
	setLocationRelativeTo(super.getContentPane());
    }

    /**
     * Show this notification component.
     */
    public void show() {

	super.show();
	// Reached only after the modal show returns, which tells dispose() the dialog is really
	// closed.
	synchronized (lock) {
	    condition = true;
	    lock.notifyAll();
	}
    }

    /**
     * Dispose the dialog from the frame.
     */
    public void dispose() {

	if (SwingUtilities.isEventDispatchThread()) {
	    // On the event thread a modal show() cannot return until this call does.
	    super.dispose();
	    return;
	}
	synchronized (lock) {
	    // Disposes again every 100 ms until show() has returned. Interrupts are ignored, and
	    // resetting condition afterwards readies the next show and dispose pair.
	    while (!condition) {
		try {
		    super.dispose();
		    lock.wait(100);
		}
		catch (InterruptedException ie) {
		}
	    }
	    condition = false;
	}
    }
}
