package com.torvelio.tools.cluster;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter showing folders and the files of one extension.
 */
public class FileFilterExt extends FileFilter {

    private final String extension;
    private final String description;

    public FileFilterExt(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public String getDescription() {
        return description;
    }
}
