// Stand-in for the space server's client API: an entry described by class name and field values.
package com.torvelio.core.client;

import net.jini.core.entry.Entry;

/**
 * As a template it matches the entries of the named class (or of its subclasses) whose named
 * fields equal the given values; null values, or no names, match any value.
 */
public class ExternalEntry implements Entry {

    private static final long serialVersionUID = 1L;

    public String m_ClassName;

    public Object[] m_FieldsValues;

    public String[] m_FieldsNames;

    public ExternalEntry(String className, Object[] fieldsValues, String[] fieldsNames) {
        m_ClassName = className;
        m_FieldsValues = fieldsValues;
        m_FieldsNames = fieldsNames;
    }
}
