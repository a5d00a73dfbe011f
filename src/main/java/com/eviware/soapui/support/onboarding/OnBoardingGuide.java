/*
 * Describes one tour and carries its run state. The constructor resolves #PROJECT_ID# in step ids
 * once. A runner then calls setup to apply settings, start to show the module and rewind, next and
 * getCurrentStep to walk the steps, and restore to put the settings back. setup and restore must
 * come in pairs, since oldValues holds what was overwritten in between.
 */
package com.eviware.soapui.support.onboarding;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.Navigator;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.module.ModuleType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A tour: its steps, the project it walks through (a class path resource with a known project id,
 * which step ids name as #PROJECT_ID#), and the settings it applies while it runs.
 */
public class OnBoardingGuide extends MouseAdapter implements ActionListener {
    private static final String PROJECT_ID = "#PROJECT_ID#";
    private static final String NAVIGATOR_ID = "READY_API_NAVIGATOR";

    private final OnBoardingStep[] steps;
    private final String projectResource;
    private final String projectId;
    private final String finishButtonText;
    private final ModuleType module;
    private final SettingEntry[] settings;
    /**
     * Maps each setting key to its value before setup; restore passes each stored value, null
     * included, back to setString.
     */
    private final Map<String, String> oldValues = new HashMap<>();
    /**
     * Set to -1 before the first next call; after next has returned false it is at least
     * steps.length.
     */
    private int current = -1;

    public OnBoardingGuide(OnBoardingStep[] steps, String projectResource, String projectId, String finishButtonText,
            ModuleType module, SettingEntry... settings) {
        // A step whose id holds the placeholder is rebuilt with every occurrence replaced, so
        // "#PROJECT_ID#/suite" with project id "p1" becomes "p1/suite". Other steps, including
        // those with a null id, are reused as they are, and the caller's array is left unchanged.
        this.steps = Arrays.stream(steps).map(step -> step.id == null || !step.id.contains(PROJECT_ID) ? step
                : new OnBoardingStep(step.type, step.id.replace(PROJECT_ID, projectId), step.message, step.params,
                        step.postStepAction)).toArray(OnBoardingStep[]::new);
        this.projectResource = projectResource;
        this.projectId = projectId;
        this.finishButtonText = finishButtonText;
        this.module = module;
        this.settings = settings;
    }

    public OnBoardingStep[] getSteps() {
        return steps;
    }

    public String getFinishButtonText() {
        return finishButtonText;
    }

    /**
     * Applies the guide's settings, keeping the values they replace for restore.
     */
    public void setup() {
        Settings applicationSettings = ApplicationEnvironment.getSettings();
        for (SettingEntry setting : settings) {
            // setup must not run twice before restore, because the second pass would record the
            // guide's own values as the old ones.
            oldValues.put(setting.key, applicationSettings.getString(setting.key, null));
            applicationSettings.setString(setting.key, setting.value);
        }
    }

    public void restore() {
        // The map is emptied after writing back, so a second restore does nothing.
        oldValues.forEach(ApplicationEnvironment.getSettings()::setString);
        oldValues.clear();
    }

    public void start() {
        current = -1;
        UISupport.displayModule(module.name());
    }

    /**
     * Moves to the next step; false when there is none.
     */
    public boolean next() {
        // Pre-increments, so the first call moves from -1 to 0. With three steps, the fourth call
        // returns false.
        return ++current < steps.length;
    }

    public OnBoardingStep getCurrentStep() {
        return current >= 0 && current < steps.length ? steps[current] : null;
    }

    /**
     * The number of steps that show a message.
     */
    public int uiStepCount() {
        return (int) Arrays.stream(steps).filter(step -> step.message != null).count();
    }

    /**
     * The number of steps before the current one that show a message.
     */
    public int currentUiStepIndex() {
        // Counts message steps in the range 0 up to current, exclusive. With messages on steps 0
        // and 2 and current at 2, the result is 1. Math.max keeps the range empty while current is
        // -1.
        return (int) Arrays.stream(steps, 0, Math.max(current, 0)).filter(step -> step.message != null).count();
    }

    /**
     * Opens the guide's project unless it is open already, and selects it in the navigator.
     */
    public void prepareWorkspace() {
        // Looked up before the UI-thread block. If the navigator did not register within the wait,
        // this is null and no selection is made.
        Navigator navigator = (Navigator) EntryRegistry.waitForComponent(EntryType.PANEL, NAVIGATOR_ID, null);
        // Carries an exception out of the lambda, which cannot throw checked exceptions, so it can
        // be rethrown on the calling thread.
        AtomicReference<Exception> failure = new AtomicReference<>();
        UISupport.invokeAndWaitIfNotInEDT(() -> {
            try {
                ModelItem project = ModelSupport.findModelItemById(projectId, ApplicationEnvironment.getWorkspace());
                if (project == null) {
                    // Only the resource's file name is kept: "/tours/demo.xml" becomes "demo.xml"
                    // in the settings folder, and any earlier copy is overwritten.
                    Path file = ApplicationEnvironment.getSettingsFolder().resolve(Path.of(projectResource).getFileName());
                    Files.createDirectories(file.getParent());
                    try (InputStream in = OnBoardingGuide.class.getResourceAsStream(projectResource)) {
                        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                    }
                    project = ApplicationEnvironment.getWorkspace().openProject(file.toFile());
                }
                if (navigator != null) {
                    navigator.selectModelItem(project);
                }
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw new IllegalStateException("The tour's project cannot be opened", failure.get());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
