/*
 * Prints a component as a single page. print shows the platform print dialog, and if the user
 * confirms, the PrinterJob calls back into print(Graphics, PageFormat, int), which draws the
 * component; printing errors are logged as warnings.
 */
package gov.rallaren.dsd.scishare.gui.help;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import gov.rallaren.dsd.scishare.util.ScishareLog;

/**
 * Prints a component on one page, after the print dialog.
 */
public class PrintUtilities implements Printable {
    private Component component;

    public static void printComponent(Component c) {
        new PrintUtilities(c).print();
    }

    public PrintUtilities(Component component) {
        this.component = component;
    }

    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException pe) {
                ScishareLog.warn(this, "couldn't print: ", pe);
            }
        }
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Every page after the first is refused, so a component larger than the imageable area is
        // clipped rather than split across pages.
        if (pageIndex > 0) return NO_SUCH_PAGE;
        Graphics2D g2d = (Graphics2D) g;
        // Moves the origin to the imageable area so the component is not drawn into the
        // unprintable margin.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        component.printAll(g2d);
        return PAGE_EXISTS;
    }
}
