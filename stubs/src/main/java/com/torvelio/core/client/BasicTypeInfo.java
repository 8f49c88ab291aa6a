// Stand-in for the space server's client API: the fields of a class a space holds.
package com.torvelio.core.client;

import java.io.Serializable;

/**
 * The names and type names of a class's entry fields, in the same order.
 */
public class BasicTypeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String[] m_FieldsNames;

    public String[] m_FieldsTypes;

    public BasicTypeInfo(String[] fieldsNames, String[] fieldsTypes) {
        m_FieldsNames = fieldsNames;
        m_FieldsTypes = fieldsTypes;
    }
}
