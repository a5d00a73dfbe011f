package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.MockServiceConfig;
import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.config.ProjectDocumentConfig;
import com.eviware.soapui.config.RESTMockServiceConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthRepositoryImpl;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.support.InterfaceFactoryRegistry;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.model.tree.nodes.support.SecurityTestsModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * A project and its file. The model items wrap the elements of the project document, so the
 * document always holds the project's state and saving writes it out whole.
 */
public class WsdlProject extends AbstractWsdlModelItem<ProjectConfig> implements Project, TestPropertyHolder, TestRunnable {
    public static final String NAMESPACE = "http://eviware.com/soapui/config";

    private final Workspace workspace;
    private final ProjectDocumentConfig projectDocument;
    private final List<AbstractInterface<?, ?>> interfaces = new ArrayList<>();
    private final List<WsdlTestSuite> testSuites = new ArrayList<>();
    private final List<RestMockService> restMockServices = new ArrayList<>();
    private final List<WsdlMockService> mockServices = new ArrayList<>();
    private final List<ProjectListener> projectListeners = new CopyOnWriteArrayList<>();
    private final List<ProjectRunListener> projectRunListeners = new CopyOnWriteArrayList<>();
    private final SecurityTestsModelItem securityTestsModelItem = new SecurityTestsModelItem(this);
    private final FunctionalModelItem functionalModelItem = new FunctionalModelItem(this);
    private String path;
    private AuthRepository authRepository;

    public WsdlProject(Workspace workspace, String name) {
        this(workspace, ProjectDocumentConfig.Factory.newInstance(), null);
        getConfig().setName(name);
    }

    public WsdlProject(Workspace workspace, File file) throws IOException, XmlException {
        this(workspace, ProjectDocumentConfig.Factory.parse(file), file.getAbsolutePath());
    }

    private WsdlProject(Workspace workspace, ProjectDocumentConfig projectDocument, String path) {
        super(projectElement(projectDocument), workspace, "/project.png");
        this.workspace = workspace;
        this.projectDocument = projectDocument;
        this.path = path;
        for (InterfaceConfig interfaceConfig : getConfig().getInterfaceList()) {
            AbstractInterface<?, ?> iface = InterfaceFactoryRegistry.build(this, interfaceConfig);
            if (iface != null) {
                interfaces.add(iface);
            }
        }
        for (TestSuiteConfig testSuiteConfig : getConfig().getTestSuiteList()) {
            testSuites.add(new WsdlTestSuite(this, testSuiteConfig));
        }
        for (RESTMockServiceConfig mockServiceConfig : getConfig().getRestMockServiceList()) {
            restMockServices.add(new RestMockService(this, mockServiceConfig));
        }
        for (MockServiceConfig mockServiceConfig : getConfig().getMockServiceList()) {
            mockServices.add(new WsdlMockService(this, mockServiceConfig));
        }
    }

    private static ProjectConfig projectElement(ProjectDocumentConfig projectDocument) {
        ProjectConfig project = projectDocument.getProject();
        return project != null ? project : projectDocument.addNewProject();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * The file the project was opened from or last saved in; null for a project never saved.
     */
    public String getPath() {
        return path;
    }

    /**
     * The APIs of the project; an interface element of a type that no factory builds is kept in
     * the document but not listed.
     */
    public List<AbstractInterface<?, ?>> getInterfaceList() {
        return Collections.unmodifiableList(interfaces);
    }

    public AbstractInterface<?, ?> getInterfaceByName(String name) {
        return interfaces.stream().filter(iface -> name.equals(iface.getName())).findFirst().orElse(null);
    }

    /**
     * Adds an interface element and the API that the builder makes of it.
     */
    public <T extends AbstractInterface<?, ?>> T addNewInterface(Function<InterfaceConfig, T> builder) {
        T iface = builder.apply(getConfig().addNewInterface());
        interfaces.add(iface);
        for (ProjectListener listener : projectListeners) {
            listener.interfaceAdded(iface);
        }
        return iface;
    }

    public void removeInterface(AbstractInterface<?, ?> iface) {
        int index = interfaces.indexOf(iface);
        if (index < 0) {
            return;
        }
        interfaces.remove(index);
        for (ProjectListener listener : projectListeners) {
            listener.interfaceRemoved(iface);
        }
        iface.release();
        getConfig().removeInterface(getConfig().getInterfaceList().indexOf(iface.getConfig()));
    }

    public void fireInterfaceUpdated(AbstractInterface<?, ?> iface) {
        for (ProjectListener listener : projectListeners) {
            listener.interfaceUpdated(iface);
        }
    }

    public List<WsdlTestSuite> getTestSuiteList() {
        return Collections.unmodifiableList(testSuites);
    }

    public WsdlTestSuite addNewTestSuite(String name) {
        TestSuiteConfig testSuiteConfig = getConfig().addNewTestSuite();
        testSuiteConfig.setName(name);
        WsdlTestSuite testSuite = new WsdlTestSuite(this, testSuiteConfig);
        testSuites.add(testSuite);
        for (ProjectListener listener : projectListeners) {
            listener.testSuiteAdded(testSuite);
        }
        return testSuite;
    }

    /**
     * Listeners hear of the removal while the suite's config is still in the document.
     */
    public void removeTestSuite(WsdlTestSuite testSuite) {
        int index = testSuites.indexOf(testSuite);
        if (index < 0) {
            return;
        }
        testSuites.remove(index);
        for (ProjectListener listener : projectListeners) {
            listener.testSuiteRemoved(testSuite);
        }
        getConfig().removeTestSuite(index);
    }

    public synchronized AuthRepository getAuthRepository() {
        if (authRepository == null) {
            authRepository = new AuthRepositoryImpl(this);
        }
        return authRepository;
    }

    public List<RestMockService> getRestMockServiceList() {
        return Collections.unmodifiableList(restMockServices);
    }

    public RestMockService addNewRestMockService(String name) {
        RESTMockServiceConfig config = getConfig().addNewRestMockService();
        config.setName(name);
        RestMockService mockService = new RestMockService(this, config);
        restMockServices.add(mockService);
        projectListeners.forEach(listener -> listener.mockServiceAdded(mockService));
        return mockService;
    }

    /**
     * The service is stopped first.
     */
    public void removeRestMockService(RestMockService mockService) {
        int index = restMockServices.indexOf(mockService);
        if (index < 0) {
            return;
        }
        mockService.stop();
        restMockServices.remove(index);
        for (ProjectListener listener : projectListeners) {
            listener.mockServiceRemoved(mockService);
        }
        getConfig().removeRestMockService(index);
    }

    public List<WsdlMockService> getMockServiceList() {
        return Collections.unmodifiableList(mockServices);
    }

    public WsdlMockService addNewMockService(String name) {
        MockServiceConfig config = getConfig().addNewMockService();
        config.setName(name);
        WsdlMockService mockService = new WsdlMockService(this, config);
        mockServices.add(mockService);
        projectListeners.forEach(listener -> listener.mockServiceAdded(mockService));
        return mockService;
    }

    public void removeMockService(WsdlMockService mockService) {
        int index = mockServices.indexOf(mockService);
        if (index >= 0) {
            mockService.stop();
            mockServices.remove(index);
            projectListeners.forEach(listener -> listener.mockServiceRemoved(mockService));
            getConfig().removeMockService(index);
        }
    }

    /**
     * Stops the project's virtual services.
     */
    public void release() {
        restMockServices.forEach(RestMockService::stop);
        mockServices.forEach(WsdlMockService::stop);
    }

    /**
     * Runs the project's test cases, suite by suite, each with the properties in its run context; an
     * asynchronous run goes on in the thread pool.
     */
    @Override
    public WsdlProjectRunner run(StringToObjectMap properties, boolean async) {
        WsdlProjectRunner runner = new WsdlProjectRunner(this, properties);
        if (async) {
            ThreadPools.getThreadPool().execute(runner::run);
        } else {
            runner.run();
        }
        return runner;
    }

    public SecurityTestsModelItem getSecurityTestsModelItem() {
        return securityTestsModelItem;
    }

    public FunctionalModelItem getFunctionalModelItem() {
        return functionalModelItem;
    }

    public void addProjectListener(ProjectListener listener) {
        projectListeners.add(listener);
    }

    public void removeProjectListener(ProjectListener listener) {
        projectListeners.remove(listener);
    }

    /**
     * The project's properties, which ${#Project#name} reads.
     */
    @Override
    public List<TestProperty> getPropertyList() {
        return getConfig().isSetProperties()
                ? new XmlBeansPropertiesTestPropertyHolder(this, getConfig().getProperties()).getPropertyList()
                : List.of();
    }

    public void addProjectRunListener(ProjectRunListener listener) {
        projectRunListeners.add(listener);
    }

    public List<ProjectRunListener> getProjectRunListeners() {
        return new ArrayList<>(projectRunListeners);
    }

    @Override
    public void beforeSave() {
        interfaces.forEach(AbstractInterface::beforeSave);
        for (WsdlTestSuite testSuite : testSuites) {
            testSuite.beforeSave();
        }
    }

    /**
     * Writes the project to a temporary file beside the target first, so a failed write leaves the
     * old file as it was. The file becomes the project's path.
     */
    public void saveIn(File file) throws IOException {
        beforeSave();
        Path target = file.getAbsoluteFile().toPath();
        Path temp = target.resolveSibling(target.getFileName() + ".saving");
        try {
            projectDocument.save(temp.toFile(), new XmlOptions().setSavePrettyPrint()
                    .setSaveAggressiveNamespaces().setSaveSuggestedPrefixes(Map.of(NAMESPACE, "con")));
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
        path = target.toString();
    }
}
