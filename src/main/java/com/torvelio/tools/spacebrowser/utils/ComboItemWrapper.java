package com.torvelio.tools.spacebrowser.utils;

/**
 * A combo box item: a label shown for a value.
 */
public class ComboItemWrapper {

    private final String m_label;
    private final int m_value;

    public ComboItemWrapper(String label, int value) {
        m_label = label;
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public String toString() {
        return m_label;
    }
}
