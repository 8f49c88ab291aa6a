package com.torvelio.tools.spacebrowser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and XML files.
 */
public class XMLFileFilter extends FileFilter {

    private final String m_description;

    public XMLFileFilter(String description) {
        m_description = description;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".xml");
    }

    public String getDescription() {
        return m_description;
    }
}
