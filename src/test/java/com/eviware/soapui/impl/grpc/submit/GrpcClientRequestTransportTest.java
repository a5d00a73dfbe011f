/*
 * Tests GrpcClientRequestTransport against one GrpcTestHost that all tests share. It covers unary
 * and streaming calls, sent from the request panel and through submit; request filters and their
 * after hooks on success and failure; error statuses and JSON that does not match the message; and
 * TLS trust through the application's trust store. start imports the service once and adds the
 * host's endpoint. Each request() call adds a fresh request, but the service settings are shared,
 * so a test that changes them has to restore them.
 */
package com.eviware.soapui.impl.grpc.submit;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.GrpcTestHost;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.grpc.panels.GrpcRequestDesktopPanel;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcRequest;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcResponse;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.submit.RequestFilter;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.support.components.ReadyApiTrustManagerFactory;
import com.google.protobuf.InvalidProtocolBufferException;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.TlsServerCredentials;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.swing.JLabel;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(TempHome.class)
@Timeout(60)
class GrpcClientRequestTransportTest {
    /**
     * Created once in start and shared by all tests; host is closed in stop after the last test.
     */
    private static GrpcTestHost host;
    private static GrpcService service;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        host = new GrpcTestHost(0);
        service = (GrpcService) ImportApiAction.importApi(new WsdlProject(null, "Calc"), GrpcTestHost.DEFINITION, null)[0];
        service.addEndpoint(host.getEndpoint());
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    /**
     * Adds a new request, named after the method, to the operation with that name and replaces its
     * messages; each string is one JSON message, so two strings make a stream of two messages.
     */
    private static GrpcRequest request(String method, String... messages) {
        GrpcRequest request = service.getOperationList().stream().filter(m -> m.getName().equals(method)).findFirst().orElseThrow()
                .addNewRequest(method);
        request.setRequestMessages(List.of(messages));
        return request;
    }

    /**
     * Reads the "value" field of every response message in order; the cast requires a
     * GrpcResponse.
     */
    private static List<Double> values(Response response) {
        return ((GrpcResponse) response).getResponseMessages().stream().map(m -> new JSONObject(m).getDouble("value")).toList();
    }

    private static Response send(GrpcRequest request) throws Exception {
        return request.submit(new WsdlSubmitContext(request));
    }

    @Test
    void sendShowsTheSumOfAUnaryCall() throws Exception {
        // "{}" is only a starting message; the text typed into the message area below is what gets
        // sent.
        GrpcRequest add = request("Add", "{}");
        GrpcRequestDesktopPanel panel = onEdt(() -> new GrpcRequestDesktopPanel(add));
        JLabel status = find(panel, JLabel.class, label -> "ResponseStatus".equals(label.getName()));
        onEdt(() -> {
            find(panel, RSyntaxTextArea.class, area -> "Message".equals(area.getName())).setText("{\"values\": [1, 2, 3.5]}");
            button(panel, "Send").doClick();
            return null;
        });
        // Polls every 20 ms until the status label mentions messages, which it does once the
        // response has arrived.
        while (!status.getText().contains("message")) {
            Thread.sleep(20);
        }
        onEdt(() -> {
            assertTrue(status.getText().startsWith("1 message"), status.getText());
            JSONObject answer = new JSONObject(find(panel, RSyntaxTextArea.class, area -> "ResponseBody".equals(area.getName())).getText());
            assertEquals(6.5, answer.getDouble("value"));
            // The host echoes the terms it summed in the order sent: 1 + 2 + 3.5 = 6.5.
            assertEquals("1 + 2 + 3.5 = 6.5", answer.getString("expression"));
            // The panel is released inside the same task, on the event dispatch thread.
            return panel.release();
        });
    }

    @Test
    void streamsSendEveryMessageAndGetEveryAnswer() throws Exception {
        // Countdown answers 3, 2, 1 for the first message with value 3; Total sums the values of
        // both client messages, 1 + 2 + 4 = 7.
        assertEquals(List.of(3.0, 2.0, 1.0), values(send(request("Countdown", "{\"values\": [3]}", "{\"values\": [9]}"))));
        assertEquals(List.of(7.0), values(send(request("Total", "{\"values\": [1, 2]}", "{\"values\": [4]}"))));
    }

    @Test
    void filtersRunAroundTheCallEvenWhenOneFailsOrTheHostIsGone() throws Exception {
        // A transport of its own keeps the filters below from reaching any other test.
        GrpcClientRequestTransport transport = new GrpcClientRequestTransport();
        List<String> calls = new ArrayList<>();
        // The broken filter is added first and throws from filterRequest; the call still goes
        // ahead, so a failing filter does not stop later filters or the send.
        transport.addRequestFilter(filter(calls, "broken", context -> {
            throw new IllegalStateException("broken filter");
        }));
        // The swap filter replaces the request's messages through the context, so the host sums 5
        // + 5 = 10 instead of the request's own 1.
        transport.addRequestFilter(filter(calls, "swap", context -> context.setProperty(
                GrpcClientRequestTransport.GRPC_REQUEST_MESSAGES, List.of("{\"values\": [5, 5]}"))));
        GrpcRequest add = request("Add", "{\"values\": [1]}");
        WsdlSubmitContext context = new WsdlSubmitContext(add);
        assertEquals(List.of(10.0), values(transport.sendRequest(context, add)));
        // Only the after hooks record; they run in reverse order of addition, and the broken
        // filter's hook runs even though its filterRequest threw.
        assertEquals(List.of("after swap", "after broken"), calls);

        // A port is bound and released at once, so the endpoint points at a port where nothing is
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            add.setEndpoint("localhost:" + socket.getLocalPort());
        }
        // The refused connection surfaces as a StatusRuntimeException with code UNAVAILABLE.
        StatusRuntimeException e = assertThrows(StatusRuntimeException.class, () -> transport.sendRequest(context, add));
        assertEquals(Status.Code.UNAVAILABLE, e.getStatus().getCode());
        // Both after hooks ran again for the failed call, which makes four entries in total.
        assertEquals(4, calls.size());
        // The client stored in the context under GRPC_CLIENT is removed after the failed call as
        // well.
        assertNull(context.getProperty(GrpcClientRequestTransport.GRPC_CLIENT));
    }

    /**
     * filterRequest runs the given action, and afterRequest records "after " plus the name, so the
     * list shows only the after hooks.
     */
    private static RequestFilter filter(List<String> calls, String name, Consumer<SubmitContext> before) {
        return new RequestFilter() {
            @Override
            public void filterRequest(SubmitContext context, Request request) {
                before.accept(context);
            }

            @Override
            public void afterRequest(SubmitContext context, Request request) {
                calls.add("after " + name);
            }
        };
    }

    @Test
    void errorStatusesAndUnknownFieldsFailTheSend() {
        // Countdown given an empty values list ends with the host's INVALID_ARGUMENT status,
        // thrown from send.
        StatusRuntimeException e = assertThrows(StatusRuntimeException.class, () -> send(request("Countdown", "{\"values\": []}")));
        assertEquals(Status.Code.INVALID_ARGUMENT, e.getStatus().getCode());
        // "numbers" is not a field of Add's input message, so turning the JSON into protobuf
        // throws InvalidProtocolBufferException.
        assertThrows(InvalidProtocolBufferException.class, () -> send(request("Add", "{\"numbers\": [1]}")));
    }

    @Test
    void secureTransportTrustsTheCertificatesOfTheTrustStore() throws Exception {
        // The JDK's keytool makes a self-signed RSA key for CN=localhost, with a DNS SAN so host
        // name checks pass, valid for 2 days and stored as PKCS12.
        File keyStore = dir.resolve("host.p12").toFile();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "host", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance(keyStore, "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        // The certificate is written as PEM: the MIME Base64 of its DER encoding, broken into
        // lines, between BEGIN and END markers.
        Path pem = Files.writeString(dir.resolve("host.pem"), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(store.getCertificate("host").getEncoded()) + "\n-----END CERTIFICATE-----\n");
        try (GrpcTestHost tlsHost = new GrpcTestHost(0, TlsServerCredentials.newBuilder().keyManager(keyManagers.getKeyManagers()).build())) {
            // Secure transport is set on the shared service, so the finally block turns it off
            // again for the other tests.
            service.setSecureTransport(true);
            GrpcRequest add = request("Add", "{\"values\": [2, 2]}");
            add.setEndpoint(tlsHost.getEndpoint());
            // Before the certificate is added the handshake is not trusted, and the call fails
            // with UNAVAILABLE.
            ReadyApiTrustManagerFactory.reloadTrustManagers();
            assertEquals(Status.Code.UNAVAILABLE, assertThrows(StatusRuntimeException.class, () -> send(add)).getStatus().getCode());
            // After the PEM is added and the trust managers are reloaded, the same request
            // succeeds: 2 + 2 = 4.
            ReadyApiTrustManagerFactory.addCertificate(pem.toFile());
            ReadyApiTrustManagerFactory.reloadTrustManagers();
            assertEquals(List.of(4.0), values(send(add)));
        } finally {
            service.setSecureTransport(false);
            // Reloading here keeps the trust managers in step with the trust store for the tests
            // that follow.
            ReadyApiTrustManagerFactory.reloadTrustManagers();
        }
    }
}
