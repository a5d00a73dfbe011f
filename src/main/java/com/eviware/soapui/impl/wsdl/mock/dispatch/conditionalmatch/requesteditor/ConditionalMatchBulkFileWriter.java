/*
 * Contract for exporting conditional matches: read one match's content, write a single file, or
 * write many matches under a location and return the archive entries written.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.config.ConditionalMatchModelConfig;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;

/**
 * Writes conditional matches as files: one at a time, or many into an archive.
 */
public interface ConditionalMatchBulkFileWriter {

    Optional<String> readContent(ConditionalMatchModelConfig conditionalMatchModel);

    File writeToFile(File file);

    List<ZipEntry> writeBulk(File location, List<ConditionalMatchModelConfig> conditionalMatchModelConfigs);
}
