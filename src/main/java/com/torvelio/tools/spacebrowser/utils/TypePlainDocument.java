package com.torvelio.tools.spacebrowser.utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class implements a PlainDocument that accepts input according to a
 * dictated custom-type
 */
public class TypePlainDocument extends PlainDocument{
    /*
     * Members
     */
    private int documentType;

    /*
     * Document types
     */
    public static final int DT_INT = 1;
    public static final int DT_LONG = 2;
    public static final int DT_FLOAT = 3;
    public static final int DT_DOUBLE = 4;
    public static final int DT_STRING = 5;

    /**
     * DT_STRING or any unknown type accepts every input.
     */
    public TypePlainDocument(int docType){
        super();
        documentType = docType;
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException{
        if(text == null){
            // nothing to insert
            return;
        }

        if(!isValid(offset, text)){
            // reject the input audibly
            Toolkit.getDefaultToolkit().beep();
        }else{
            // Valid and we can do what we want.
            super.insertString(offset, text, attributes);
        }
    }

    /**
     * The whole resulting text is checked, not just the inserted piece. Typing "-" before "12"
     * gives "-12", which is accepted, but "-" alone is rejected. For DT_INT, "3000000000" is
     * rejected because it overflows. Float and double also accept forms such as "1e5", "NaN" or
     * "1f".
     */
    private boolean isValid(int offs, String text) throws BadLocationException{
        String currStr = getText(0, getLength());
        String newStr  = currStr.substring(0, offs) + text + currStr.substring(offs, currStr.length());

        // An empty result counts as valid so the field can be cleared.
        if(newStr.length() == 0){
            // let's let the blanks count as valid
            return true;
        }

        try{
            switch(documentType){
            case DT_INT:
                new Integer(newStr);
                break;
            case DT_LONG:
                new Long(newStr);
                break;
            case DT_FLOAT:
                new Float(newStr);
                break;
            case DT_DOUBLE:
                new Double(newStr);
                break;
            }

            // if no exception was thrown it's a hit
            return true;
        }catch(NumberFormatException ee){
            return false;
        }
    }
}
