/*
 * Swing file chooser filter that shows directories, so the user can browse, and files whose
 * extension is txt, json or xml.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Request and response files of conditional matches.
 */
public class ConditionalMatchFileFilter extends FileFilter {
    public static final List<String> SUPPORTED_EXTENSIONS = List.of("txt", "json", "xml");

    @Override
    public boolean accept(File file) {
        // The extension check is case-sensitive, so data.xml is shown while data.XML is hidden.
        return file.isDirectory() || SUPPORTED_EXTENSIONS.contains(FilenameUtils.getExtension(file.getName()));
    }

    @Override
    public String getDescription() {
        return "Conditional Match Files";
    }
}
