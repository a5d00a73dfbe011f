/*
 * Gives each test its own home and project. Before each test user.home points at a fresh temporary
 * directory and the environment is initialised. After it, the last opened project is released, the
 * environment is shut down and the old home is restored. Projects are written into that home and
 * opened in a new workspace, whose references the subclasses use.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.ready.core.ApplicationEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Settings in a temporary home, projects from XML with their services on free ports, and HTTP
 * calls to them.
 */
public abstract class VirtTestBase {
    /**
     * JUnit creates and deletes this directory for every test.
     */
    @TempDir
    protected Path home;
    private String oldHome;
    protected WorkspaceImpl workspace;
    protected WsdlProject project;

    @BeforeEach
    void useTempHome() {
        // user.home is switched before init, so anything init resolves from it sees the temporary
        // directory.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ApplicationEnvironment.init();
    }

    @AfterEach
    void stopServicesAndRestoreHome() {
        // Only the project opened last is released, and the field stays null when a test opened
        // none.
        if (project != null) {
            project.release();
        }
        ApplicationEnvironment.shutdown();
        System.setProperty("user.home", oldHome);
    }

    /**
     * Opens a project whose "restMockService" elements are given; PORT in them becomes a free
     * port, LIVE a second one.
     */
    protected WsdlProject openProject(String services, int port) throws Exception {
        Path file = home.resolve("virt-project.xml");
        // Every "PORT" is replaced, so several services in one snippet share the port.
        Files.writeString(file, "<con:project xmlns:con=\"http://eviware.com/soapui/config\" name=\"Virt\">"
                + services.replace("PORT", String.valueOf(port)) + "</con:project>");
        return openProjectFile(file);
    }

    protected WsdlProject openProjectFile(Path file) throws Exception {
        // Each call starts a new workspace and replaces the fields without releasing an earlier
        // project.
        workspace = new WorkspaceImpl();
        project = workspace.openProject(file.toFile());
        return project;
    }

    /**
     * The example project, its services on free ports.
     */
    protected WsdlProject openExampleProject(int shopPort, int livePort) throws Exception {
        Path file = home.resolve("virt-project.xml");
        // The example is read relative to the working directory, and its 18080 and 18081 are
        // replaced textually by the two ports.
        Files.writeString(file, Files.readString(Path.of("examples/virt-project.xml"))
                .replace("18080", String.valueOf(shopPort)).replace("18081", String.valueOf(livePort)));
        return openProjectFile(file);
    }

    protected static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is closed again before the
        // number is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static HttpResponse<String> send(String method, String url, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // Headers are given as name, value pairs and are passed to the builder only when there are
        // some.
        if (headers.length > 0) {
            request.headers(headers);
        }
        // Each call uses a new client. Any status is returned rather than thrown, and a
        // ConnectException surfaces when nothing listens.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
