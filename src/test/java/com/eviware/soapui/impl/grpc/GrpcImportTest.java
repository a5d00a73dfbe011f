/*
 * Tests importing a .proto through ImportApiAction. Each rpc becomes an operation tagged with its
 * call type; that type, the request message skeleton and the parsed descriptors survive saving and
 * reopening the project, and the service panel shows them as a tree. A proto that does not compile
 * must fail the import without adding anything to the project.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.impl.grpc.panels.GrpcServiceDesktopPanel;
import com.eviware.soapui.impl.grpc.support.GrpcInterfaceDefinition;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(TempHome.class)
class GrpcImportTest {
    @TempDir
    Path dir;

    /**
     * Gives one "name TYPE" entry per operation, for example "Add UNARY", taking the type from the
     * operation's first entry.
     */
    private static List<String> describe(GrpcService service) {
        return service.getOperationList().stream().map(m -> m.getName() + " " + m.getOperationAt(0).getType()).toList();
    }

    @Test
    void protoImportsARpcEachWithItsCallTypeKeptInTheProjectFile() throws Exception {
        WsdlProject project = new WsdlProject(null, "Calc");
        GrpcService service;
        try (RestTestHost host = new RestTestHost(0)) {
            // The host only serves the definition; it is closed before the checks, so everything
            // after this comes from the imported and saved data.
            service = (GrpcService) ImportApiAction.importApi(project, host.getDefinitionUrl("calculator.proto"), null)[0];
        }
        assertEquals("Calculator", service.getName());
        assertEquals(List.of("Add UNARY", "Countdown SERVER_STREAM", "Total CLIENT_STREAM", "RunningSum BI_DIRECTIONAL_STREAM"),
                describe(service));
        service.getOperationList().get(0).addNewRequest("Request 1");
        File file = dir.resolve("calc.xml").toFile();
        project.saveIn(file);

        GrpcService reopened = (GrpcService) new WsdlProject(null, file).getInterfaceList().get(0);
        assertEquals(describe(service), describe(reopened));
        // The new request on Add starts from a JSON skeleton of the input message, with values as
        // an empty array, and it must keep that skeleton after reopening.
        assertEquals(List.of("{\n  \"values\": []\n}"), reopened.getOperationList().get(0).getRequestList().get(0).getRequestMessages());
        GrpcInterfaceDefinition definition = reopened.getDefinitionContext().getInterfaceDefinition();
        assertEquals(2, definition.getParts().size());
        // The descriptor of the reopened definition still resolves Total's input message as
        // "Numbers".
        assertEquals("Numbers", definition.getServiceDescriptor().getMethodDescriptor("Total").getInputType().getName());

        GrpcServiceDesktopPanel panel = onEdt(() -> new GrpcServiceDesktopPanel(reopened));
        // The first child of the tree root is the proto node, whose first child is the service
        // node with its four rpcs.
        TreeNode proto = (TreeNode) find(panel, JTree.class).getModel().getChild(find(panel, JTree.class).getModel().getRoot(), 0);
        assertEquals("service Calculator", proto.getChildAt(0).toString());
        assertEquals(4, proto.getChildAt(0).getChildCount());
        // The panel is released on the event dispatch thread, the same thread that created it.
        onEdt(panel::release);
    }

    @Test
    void protocErrorsFailTheImport() throws Exception {
        // The proto refers to a message type "Missing" that is never defined, so compiling it
        // fails and the compiler's error text must appear in the exception message.
        Path broken = Files.writeString(dir.resolve("broken.proto"),
                "syntax = \"proto3\";\nservice Broken {\n  rpc Get (Missing) returns (Missing);\n}\n");
        WsdlProject project = new WsdlProject(null, "Calc");
        InvalidDefinitionException e = assertThrows(InvalidDefinitionException.class,
                () -> ImportApiAction.importApi(project, broken.toString(), null));
        assertTrue(e.getMessage().contains("\"Missing\" is not defined"), e.getMessage());
        // The failed import leaves the project with no interfaces.
        assertEquals(0, project.getInterfaceList().size());
    }
}
