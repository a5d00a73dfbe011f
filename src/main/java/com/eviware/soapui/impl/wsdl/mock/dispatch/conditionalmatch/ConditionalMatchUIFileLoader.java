/*
 * Loads conditional-match request files or response files through the injected
 * ConditionalMatchFileLoader. It keeps each model that loaded and collects each file's messages
 * under its file name. A file whose value is absent is left out of the result but does not stop
 * the loop. After the whole batch is read, displayErrorMessages logs every file that produced
 * messages and shows one HTML error dialog listing those files.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.util.ReadyTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ConditionalMatchUIFileLoader {
    private static final Logger logger = LoggerFactory.getLogger(ConditionalMatchUIFileLoader.class);

    private final ConditionalMatchFileLoader fileLoader;

    @Inject
    public ConditionalMatchUIFileLoader(ConditionalMatchFileLoader fileLoader) {
        this.fileLoader = fileLoader;
    }

    public List<ConditionalMatchFileModel> loadRequests(List<File> files) {
        Map<String, List<String>> warnings = new HashMap<>();
        List<ConditionalMatchFileModel> conditionalMatchModels = new ArrayList<>();
        for (File file : files) {
            ValueWithMessage<ConditionalMatchFileModel> loadedModel = fileLoader.loadRequest(file);
            // The value is optional: a file that failed to load adds nothing to the result, yet
            // its messages are still recorded on the next line.
            loadedModel.getValue().ifPresent(conditionalMatchModels::add);
            // Every file gets an entry, even with an empty message list; displayErrorMessages
            // later drops the empty ones.
            warnings.put(file.getName(), loadedModel.getMessage());
        }
        // Called once after the loop, so a batch of files yields at most one dialog.
        displayErrorMessages("Issues were encountered when loading conditional matches from the following files. "
                + "Please see error logs for more details:", warnings);
        return conditionalMatchModels;
    }

    /**
     * Same flow as loadRequests, but through loadResponse and with a response-specific dialog
     * header.
     */
    public List<ResponseFileModel> loadResponses(List<File> files) {
        Map<String, List<String>> warnings = new HashMap<>();
        List<ResponseFileModel> responseModels = new ArrayList<>();
        for (File file : files) {
            ValueWithMessage<ResponseFileModel> loadedModel = fileLoader.loadResponse(file);
            loadedModel.getValue().ifPresent(responseModels::add);
            warnings.put(file.getName(), loadedModel.getMessage());
        }
        displayErrorMessages("Issues were encountered when loading responses from the following files. "
                + "Please see error logs for more details:", warnings);
        return responseModels;
    }

    /**
     * A file counts as failed when its message list is non-empty, and failed files follow HashMap
     * iteration order rather than input order. Each failed file's messages are logged one by one
     * first. Then, if any file failed, the header and an ordered HTML list of the file names are
     * converted to HTML and shown in an error dialog. With no failed files nothing is logged or
     * shown.
     */
    private void displayErrorMessages(String header, Map<String, List<String>> warnings) {
        List<String> filesWithErrors = warnings.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .map(Map.Entry::getKey)
                .toList();

        for (String file : filesWithErrors) {
            logger.error("Following issues were encountered when loading file '{}':", file);
            warnings.get(file).forEach(logger::error);
        }

        if (!filesWithErrors.isEmpty()) {
            String errorFilesList = filesWithErrors.stream()
                    .map("<li>%s</li>"::formatted)
                    .collect(Collectors.joining());
            String errorMessage = ReadyTools.convertToHtml("""
                    %s
                    <ol>%s</ol>
                    """.formatted(header, errorFilesList));
            UISupport.showErrorMessage(errorMessage);
        }
    }
}
