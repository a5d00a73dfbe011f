/*
 * Implements the repository over the project's XML. entries is an in-memory list of wrappers kept
 * in step with the authRepository element, so every change edits both, and listeners hear of it
 * afterwards. Items that use a profile are found by walking the project tree and comparing names;
 * this is how delete and rename reach them. An item's choice list combines marker names with the
 * profiles the item accepts.
 */
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.AuthRepositoryConfig;
import com.eviware.soapui.config.BaseAuthEntryConfig;
import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthEntryType;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.AuthRepositoryListener;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.SamplerTestStep;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.xmlbeans.XmlCursor;

/**
 * The repository kept in the project's authRepository element, in the order of its groups.
 */
public class AuthRepositoryImpl implements AuthRepository, AuthRepository.Internal {
    /**
     * Marks the line between the markers and the profile names in getProfileNamesForModelItem.
     */
    public static final String SEPARATOR = "------------------";

    private final WsdlProject project;
    private final AuthRepositoryConfig config;
    private final List<AuthEntries.BaseAuthEntry> entries = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified; each
     * notification walks a snapshot.
     */
    private final List<AuthRepositoryListener> listeners = new CopyOnWriteArrayList<>();

    public AuthRepositoryImpl(WsdlProject project) {
        this.project = project;
        AuthRepositoryConfig existing = project.getConfig().getAuthRepository();
        // Reuses the element if the project has one and adds it otherwise, so config is never null
        // after construction.
        config = existing != null ? existing : project.getConfig().addNewAuthRepository();
        // Kinds are loaded in AuthEntryType order, so the list starts grouped by kind. Entries
        // created later are appended at the end instead, and only a new repository over the same
        // config groups them again.
        for (AuthEntryType type : AuthEntryType.values()) {
            for (BaseAuthEntryConfig entryConfig : type.getConfigs(config)) {
                entries.add(type.wrap(entryConfig));
            }
        }
    }

    @Override
    public WsdlProject getProject() {
        return project;
    }

    @Override
    public List<AuthEntries.BaseAuthEntry> getEntryList() {
        // A read-only view of the live list, not a copy: later creates and deletes show in it.
        return Collections.unmodifiableList(entries);
    }

    @Override
    public AuthEntries.BaseAuthEntry getEntry(String name) {
        // Returns the first entry with exactly that name; case matters.
        return entries.stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public AuthEntries.BaseAuthEntry createEntry(AuthEntryTypeConfig.Enum type, String name) {
        // The name is not checked here, since isValidProfileName is a separate check. An unknown
        // type throws from AuthEntryType.of before anything is added.
        AuthEntries.BaseAuthEntry entry = AuthEntryType.of(type).addNew(config);
        entry.setName(name);
        // A new OAuth 2.0 profile starts with the authorization code grant flow.
        if (entry instanceof AuthEntries.OAuth20AuthEntry oauth) {
            oauth.getConfig().setOAuth2Flow(OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT);
        }
        entries.add(entry);
        // Listeners run after the entry is in both the config and the list, so they can already
        // look it up by name.
        listeners.forEach(l -> l.entryAdded(entry));
        return entry;
    }

    @Override
    public void deleteEntry(String name) {
        // An unknown name does nothing and notifies no one.
        AuthEntries.BaseAuthEntry entry = getEntry(name);
        if (entry == null) {
            return;
        }
        // Holders are matched by their stored profile name and reset before the element is
        // removed.
        getAuthProfileHolderListByEntryName(name).forEach(h -> h.setAuthProfile(AuthEntryTypeConfig.NO_AUTHORIZATION.toString()));
        entries.remove(entry);
        // Removes the element from the project XML; the wrapper is already gone from the list.
        try (XmlCursor cursor = entry.getConfig().newCursor()) {
            cursor.removeXml();
        }
        // Listeners get the name, because the element behind the entry has been removed.
        listeners.forEach(l -> l.entryRemoved(name));
    }

    @Override
    public void renameEntry(String oldName, String newName) {
        AuthEntries.BaseAuthEntry entry = getEntry(oldName);
        if (entry == null) {
            return;
        }
        // Holders are collected under the old name before anything changes, then each is set to
        // the new name.
        List<AuthProfileHolder> holders = getAuthProfileHolderListByEntryName(oldName);
        entry.setName(newName);
        holders.forEach(h -> h.setAuthProfile(newName));
        listeners.forEach(l -> l.entryRenamed(oldName, newName));
    }

    @Override
    public List<AuthProfileHolder> getAuthProfileHolderListByEntryName(String name) {
        List<AuthProfileHolder> holders = new ArrayList<>();
        for (ModelItem item : getModelItems()) {
            // An exact, case-sensitive match on the holder's current profile; items that are not
            // holders are skipped.
            if (item instanceof AuthProfileHolder holder && name.equals(holder.getAuthProfile())) {
                holders.add(holder);
            }
        }
        return holders;
    }

    /**
     * The items searched are the project, each interface with every request of its operations, and
     * each test suite, test case and test step. Holders outside this tree are not found, so delete
     * and rename leave them as they are.
     */
    private List<ModelItem> getModelItems() {
        List<ModelItem> items = new ArrayList<>();
        items.add(project);
        for (AbstractInterface<?, ?> iface : project.getInterfaceList()) {
            items.add(iface);
            iface.getOperationList().forEach(operation -> items.addAll(operation.getRequestList()));
        }
        for (WsdlTestSuite testSuite : project.getTestSuiteList()) {
            items.add(testSuite);
            for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
                items.add(testCase);
                items.addAll(testCase.getTestStepList());
            }
        }
        return items;
    }

    @Override
    public List<String> getProfileNamesForModelItem(ModelItem modelItem, boolean withMarkers) {
        List<String> names = new ArrayList<>();
        // A model item that is not a holder accepts every profile.
        AuthProfileHolder holder = modelItem instanceof AuthProfileHolder h ? h : null;
        for (AuthEntries.BaseAuthEntry entry : entries) {
            if (holder == null || holder.isAuthProfileSupported(entry.getName())) {
                names.add(entry.getName());
            }
        }
        if (withMarkers) {
            List<String> markers = new ArrayList<>(List.of(AuthEntryTypeConfig.NO_AUTHORIZATION.toString()));
            // Walks up to the first ancestor that is a holder; one such ancestor is enough, and
            // the inherit-from-parent marker is added once.
            for (ModelItem parent = modelItem.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof AuthProfileHolder) {
                    markers.add(AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString());
                    break;
                }
            }
            // Only these step kinds get the inherit-from-service marker.
            if (modelItem instanceof MultiConfigurationTestStep || modelItem instanceof SamplerTestStep) {
                markers.add(AuthEntryTypeConfig.INHERIT_FROM_SERVICE.toString());
            }
            // When no profile is listed there is no separator, so a list of markers only ends
            // without the line.
            if (!names.isEmpty()) {
                markers.add(SEPARATOR);
            }
            // Markers go in front of the names, and with markers modelItem must not be null, since
            // its parent is read. Example: profiles A and B exist, the item accepts only A, has a
            // holder ancestor and is a SamplerTestStep. The result is NO_AUTHORIZATION,
            // INHERIT_FROM_PARENT, INHERIT_FROM_SERVICE, the separator, A.
            names.addAll(0, markers);
        }
        return names;
    }

    @Override
    public boolean isValidProfileName(String name, boolean showError) {
        // Blank and spaces-only names count as empty. The duplicate check uses the name as given,
        // so a name that differs only in case or surrounding spaces counts as new.
        String error = StringUtils.isNullOrEmpty(name == null ? null : name.trim()) ? "The profile name can not be empty"
                : getEntry(name) != null ? "A profile named [" + name + "] already exists" : null;
        // The message is shown only when asked for; the result is the same either way.
        if (error != null && showError) {
            UISupport.showErrorMessage(error);
        }
        return error == null;
    }

    @Override
    public void addListener(AuthRepositoryListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AuthRepositoryListener listener) {
        listeners.remove(listener);
    }
}
