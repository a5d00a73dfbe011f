/*
 * Builds and shows the application's Swing file choosers for opening one or many files, saving a
 * file and picking a folder. Every public method goes through createChooser, which sets the title
 * and the start location. All but openFiles then pass their owner to parentOf to pick the dialog's
 * parent. Extension lists are normalised by stripping a leading "*." or "." before they become
 * FileNameExtensionFilter entries. saveAs also fixes up the chosen name and confirms an overwrite
 * before it returns.
 */
package com.eviware.x.impl.swing;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosers of the application. Every method returns null when the chooser is cancelled. The
 * owner is used as the chooser's parent when it is a component, otherwise the main frame is.
 */
public class SwingFileDialogs {

    /**
     * @param extensions filter descriptions mapped to the file extensions they accept
     * @param fileType   description of the filter selected first
     * @param current    file or folder the chooser starts in
     */
    public File openFile(Object owner, String title, Map<String, StringList> extensions, String fileType,
            String current) {
        JFileChooser chooser = createChooser(title, current == null ? null : new File(current));
        if (extensions != null) {
            for (Map.Entry<String, StringList> entry : extensions.entrySet()) {
                List<String> suffixes = new ArrayList<>();
                for (String extension : entry.getValue()) {
                    // Strips an optional "*" and the dot so that "*.xml" and ".xml" both become
                    // "xml", as FileNameExtensionFilter expects; "xml" stays as it is.
                    suffixes.add(extension.replaceFirst("^\\*?\\.", ""));
                }
                // FileNameExtensionFilter rejects an empty extension array, so a description with
                // no extensions adds no filter.
                if (!suffixes.isEmpty()) {
                    FileFilter filter = new FileNameExtensionFilter(entry.getKey(), suffixes.toArray(new String[0]));
                    chooser.addChoosableFileFilter(filter);
                    // Only the entry whose description equals fileType becomes the active filter;
                    // with no match the chooser keeps its default filter.
                    if (entry.getKey().equals(fileType)) {
                        chooser.setFileFilter(filter);
                    }
                }
            }
        }
        return chooser.showOpenDialog(parentOf(owner)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public File[] openFiles(String title, FileFilter filter) {
        JFileChooser chooser = createChooser(title, null);
        chooser.setMultiSelectionEnabled(true);
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        return chooser.showOpenDialog(UISupport.getMainFrame()) == JFileChooser.APPROVE_OPTION
                ? chooser.getSelectedFiles() : null;
    }

    /**
     * Appends the extension when the chosen name lacks it, and asks before overwriting a file.
     */
    public File saveAs(Object owner, String title, String extension, String fileType, File defaultFile) {
        JFileChooser chooser = createChooser(title, defaultFile);
        // A null or empty extension leaves suffix empty, which turns off both the filter and the
        // name fix-up below.
        String suffix = extension == null ? "" : extension.replaceFirst("^\\*?\\.", "");
        if (!suffix.isEmpty()) {
            chooser.setFileFilter(new FileNameExtensionFilter(fileType == null ? suffix : fileType, suffix));
        }
        if (chooser.showSaveDialog(parentOf(owner)) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // The check ignores case, so "REPORT.XML" is kept while "report" becomes "report.xml" in
        // the same folder.
        if (!suffix.isEmpty() && !file.getName().toLowerCase().endsWith("." + suffix.toLowerCase())) {
            file = new File(file.getParentFile(), file.getName() + "." + suffix);
        }
        // Declining the overwrite returns null, just as Cancel does, so callers cannot tell the
        // two apart.
        if (file.exists() && !UISupport.confirm("File [" + file.getName() + "] exists, overwrite?", title)) {
            return null;
        }
        return file;
    }

    public File saveAsDirectory(Object owner, String title, File defaultDirectory) {
        JFileChooser chooser = createChooser(title, defaultDirectory);
        // Only folders can be selected, so the result is the chosen folder itself.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser.showSaveDialog(parentOf(owner)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private static JFileChooser createChooser(String title, File start) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (start != null) {
            // A folder becomes the starting folder; a file is preselected, so the chooser opens in
            // its parent folder with the name filled in.
            if (start.isDirectory()) {
                chooser.setCurrentDirectory(start);
            } else {
                chooser.setSelectedFile(start);
            }
        }
        return chooser;
    }

    private static Component parentOf(Object owner) {
        // Any owner that is not an AWT component, null included, falls back to the main frame.
        return owner instanceof Component component ? component : UISupport.getMainFrame();
    }
}
