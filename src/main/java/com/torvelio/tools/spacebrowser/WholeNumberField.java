package com.torvelio.tools.spacebrowser;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only and holds a whole number.
 */
public class WholeNumberField extends JTextField {

    public WholeNumberField() {
        setDocument(new PlainDocument() {
            public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
                if (text != null && text.chars().allMatch(Character::isDigit))
                    super.insertString(offset, text, attributes);
            }
        });
    }

    /**
     * 0 when the field is empty or the number is too large for an int.
     */
    public int getValueInt() {
        try {
            return Integer.parseInt(getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setValueInt(int value) {
        setText(String.valueOf(value));
    }
}
