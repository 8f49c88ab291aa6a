// Stand-in for the space server's client API: an entry described by its class name.
package com.torvelio.core.client;

import net.jini.core.entry.Entry;

/**
 * As a template it matches the entries of the named class or of its subclasses. Its callers
 * give no field values, so any value matches.
 */
public class ExternalEntry implements Entry {

    private static final long serialVersionUID = 1L;

    public String m_ClassName;

    public ExternalEntry(String className, Object[] fieldsValues, String[] fieldsNames) {
        m_ClassName = className;
    }
}
