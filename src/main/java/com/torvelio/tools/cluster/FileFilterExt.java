package com.torvelio.tools.cluster;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension.
 */
public class FileFilterExt extends FileFilter {

    private final String m_extension;
    private final String m_description;

    public FileFilterExt(String extension, String description) {
        m_extension = "." + extension.toLowerCase();
        m_description = description;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(m_extension);
    }

    public String getDescription() {
        return m_description;
    }
}
