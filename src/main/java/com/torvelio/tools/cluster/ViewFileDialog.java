/*
 * Shows a file's whole text, decoded as UTF-8, in a modal, read-only, scrollable 30 by 80 text
 * area centred on its parent.
 */
package com.torvelio.tools.cluster;

import java.awt.BorderLayout;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a text file, read only.
 */
public class ViewFileDialog extends JDialog {

    /**
     * Reads the file; throws when it cannot be read.
     */
    public ViewFileDialog(JFrame parent, String path) throws Exception {
        super(parent, path, true);
        JTextArea textArea = new JTextArea(30, 80);
        // A failed read throws out of the constructor before the dialog is packed or placed.
        textArea.setText(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        textArea.setEditable(false);
        // Puts the caret at the start so the view opens at the top of the text.
        textArea.setCaretPosition(0);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(parent);
    }
}
