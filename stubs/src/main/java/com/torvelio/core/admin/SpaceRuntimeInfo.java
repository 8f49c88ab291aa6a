// Stand-in for the space server's admin API: what a space holds, class by class.
package com.torvelio.core.admin;

import java.io.Serializable;
import java.util.List;

/**
 * Three parallel lists: each class name with its number of entries and of templates.
 */
public class SpaceRuntimeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<String> m_ClassNames;

    public List<Integer> m_NumOFEntries;

    public List<Integer> m_NumOFTemplates;

    public SpaceRuntimeInfo(List<String> classNames, List<Integer> numOfEntries,
                            List<Integer> numOfTemplates) {
        m_ClassNames = classNames;
        m_NumOFEntries = numOfEntries;
        m_NumOFTemplates = numOfTemplates;
    }
}
