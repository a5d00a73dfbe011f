/*
 * Turns conditional match models into JSON text and writes it either to a single file or to a ZIP
 * archive with one entry per model. readContent maps a model and stores the result in the content
 * field, and writeToFile and writeToArchive then write whatever content holds, so each write must
 * follow the readContent call for its model. Because the class is a singleton, that one content
 * field is shared by every caller that gets the writer from the injector. Failures are logged,
 * with the stack trace at trace level, and reported as null, an empty Optional or an empty list
 * instead of being thrown.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchJsonModelMapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.teamdev.jxbrowser.internal.Files;

import jakarta.validation.constraints.NotNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ConditionalMatchJsonFileWriter implements ConditionalMatchBulkFileWriter {
	private static final Logger logger = LoggerFactory.getLogger(ConditionalMatchJsonFileWriter.class);

	private static final String JSON_MAPPING_FAILURE = "Failed to map conditional match to JSON";
	/**
	 * The two placeholders take the target kind, file or archive, and its absolute path.
	 */
	private static final String SAVE_TO_FILE_FAILURE = "Failed to save conditional match(es) to {}: {}";
	private static final String JSON_FILE_EXTENSION = ".json";

	private final ConditionalMatchJsonModelMapper jsonMapper;

	private String content;

	@Inject
	public ConditionalMatchJsonFileWriter(ConditionalMatchJsonModelMapper jsonMapper) {
		this.jsonMapper = jsonMapper;
	}

	public Optional<String> getContent() {
		return Optional.ofNullable(content);
	}

	@Override
	public Optional<String> readContent(@NotNull ConditionalMatchModelConfig conditionalMatchModel) {
		try {
			// The result is stored for later writes. When mapping throws, content is cleared.
			content = jsonMapper.mapToJSON(conditionalMatchModel);
			return Optional.ofNullable(content);
		} catch (JsonProcessingException e) {
			content = null;
			logger.error(JSON_MAPPING_FAILURE);
			traceException(e);
		}

		return Optional.empty();
	}

	@Override
	public File writeToFile(@NotNull File file) {
		// Opening the stream creates or truncates the file, so with no stored content the result
		// is an empty file that is still returned.
		try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
			Optional<String> jsonContent = getContent();
			if (jsonContent.isPresent()) {
				outputStream.write(jsonContent.get().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			logger.error(SAVE_TO_FILE_FAILURE, "file", file.getAbsolutePath());
			traceException(e);
			return null;
		}
		return file;
	}

	@Override
	public List<ZipEntry> writeBulk(@NotNull File location, @NotNull List<ConditionalMatchModelConfig> conditionalMatchModelConfigs) {
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(location))) {
			// Work in a fresh subdirectory of the system temp directory, removed afterwards
			File temporaryDirectory = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
			temporaryDirectory.mkdirs();
			// toList pulls each model through both steps before the next one is mapped, so
			// writeToArchive always sees the content just produced for that same model. Example:
			// models named "a" and "b" yield entries "a.json" and "b.json". A second model also
			// named "a" makes putNextEntry throw for the duplicate entry name, and that entry is
			// logged and left out of the result.
			List<ZipEntry> zippedEntries = conditionalMatchModelConfigs.stream()
					.map(config -> createJsonFile(temporaryDirectory, config))
					.flatMap(file -> writeToArchive(zipOutputStream, file).stream())
					.toList();

			Files.deleteDir(temporaryDirectory.toPath());

			return zippedEntries;
		} catch (IOException e) {
			logger.error(SAVE_TO_FILE_FAILURE, "archive", location.getAbsolutePath());
			traceException(e);
			return List.of();
		}
	}

	private File createJsonFile(File temporaryDirectory, ConditionalMatchModelConfig conditionalMatchModelConfig) {
		File targetFile = new File(temporaryDirectory, conditionalMatchModelConfig.getName() + JSON_FILE_EXTENSION);

		readContent(conditionalMatchModelConfig);
		writeToFile(targetFile);
		return targetFile;
	}

	private Optional<ZipEntry> writeToArchive(ZipOutputStream zipOutputStream, File jsonFile) {
		try {
			// The entry is named after the temporary file, which is the model name plus .json, but
			// its bytes come from the stored content, not from reading the file back.
			ZipEntry zipEntry = new ZipEntry(jsonFile.getName());
			zipOutputStream.putNextEntry(zipEntry);
			// A model whose mapping failed still gets an entry, left empty.
			if (content != null) {
				zipOutputStream.write(content.getBytes(StandardCharsets.UTF_8));
			}
			zipOutputStream.closeEntry();
			return Optional.of(zipEntry);
		} catch (IOException e) {
			logger.error(SAVE_TO_FILE_FAILURE, "archive", jsonFile.getAbsolutePath());
			traceException(e);
		}
		return Optional.empty();
	}

	/**
	 * Only the stack frames are logged, one trace line each; the exception message is not.
	 */
	private void traceException(Exception e) {
		Arrays.stream(e.getStackTrace())
				.map(StackTraceElement::toString)
				.forEach(logger::trace);
	}
}
