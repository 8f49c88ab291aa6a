package com.torvelio.tools.spacebrowser;

import com.torvelio.tools.spacebrowser.utils.TypePlainDocument;

import javax.swing.JTextField;

/**
 * A text field for a number: whole numbers only, or with a decimal point when made with false.
 * Text that is not a number reads as 0.
 */
public class WholeNumberField extends JTextField {

    public WholeNumberField() {
        this(true);
    }

    public WholeNumberField(boolean wholeOnly) {
        setDocument(new TypePlainDocument(wholeOnly ? TypePlainDocument.DT_INT : TypePlainDocument.DT_FLOAT));
    }

    public int getValueInt() {
        return (int) value();
    }

    public float getValueFloat() {
        return (float) value();
    }

    private double value() {
        try {
            return Double.parseDouble(getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setValueInt(int value) {
        setText(String.valueOf(value));
    }
}
