/*
 * Builds a ten-column text field whose document filter lets an insertion or a replacement through
 * only when every character of the new text is a digit; any other text is dropped whole, not
 * trimmed.
 */
package gov.rallaren.dsd.scishare.gui.util;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Makes the text fields of the forms.
 */
public class TextFieldFactory {

    /**
     * A text field that takes digits only.
     */
    public static JTextField createNumberField() {
        JTextField field = new JTextField(10);
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                throws BadLocationException {
                if (isNumber(text)) super.insertString(fb, offset, text, attr);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
                if (isNumber(text)) super.replace(fb, offset, length, text, attrs);
            }
        });
        return field;
    }

    private static boolean isNumber(String text) {
        // A null text passes so that a replace which only deletes still goes through, and an empty
        // string passes because the loop never runs; Character.isDigit also accepts digits of
        // scripts other than 0-9.
        if (text == null) return true;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) return false;
        }
        return true;
    }
}
