/*
 * Opens the REST service panel for an imported OpenAPI or Swagger definition and checks that
 * choosing a node in the definition outline shows the right document tab with the caret on the
 * node's line. One test host serves the definition files for the whole class. All panel work goes
 * through onEdt, which runs a callable on the Swing event thread and hands its value back. select
 * combines node lookup, selection and reading the caret into a file:line string that the tests
 * compare.
 */
package com.eviware.soapui.impl.rest.panels.service;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.panels.AbstractDefinitionContentPanel;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import static com.eviware.soapui.ComponentFinder.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

@ExtendWith(TempHome.class)
class RestServiceExDesktopPanelTest {
    /**
     * Started once before all tests and closed after them, so both tests fetch their definitions
     * from the same host.
     */
    private static RestTestHost host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new RestTestHost(0);
    }

    @AfterAll
    static void stopHost() {
        host.close();
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // The lambda cannot assign a local, so the value is passed out through this list; a
        // checked exception from the callable is wrapped in IllegalStateException so it can leave
        // the Runnable.
        List<T> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get(0);
    }

    /**
     * Walks down from the tree root one name per level, taking the first child whose toString
     * equals that name; a missing name fails the test with the name as the message.
     */
    private static DefaultMutableTreeNode node(JTree tree, String... names) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (String name : names) {
            DefaultMutableTreeNode parent = node;
            node = null;
            for (int i = 0; i < parent.getChildCount() && node == null; i++) {
                if (parent.getChildAt(i).toString().equals(name)) {
                    node = (DefaultMutableTreeNode) parent.getChildAt(i);
                }
            }
            assertNotNull(node, name);
        }
        return node;
    }

    /**
     * Selects the outline node and answers the tab shown and the line of the caret there.
     */
    private static String select(AbstractDefinitionContentPanel<?> content, String... path) throws Exception {
        return onEdt(() -> {
            JTree tree = content.getInspectionTree();
            tree.setSelectionPath(new TreePath(node(tree, path).getPath()));
            JTabbedPane tabs = find(content, JTabbedPane.class);
            RSyntaxTextArea editor = (RSyntaxTextArea) ((RTextScrollPane) tabs.getSelectedComponent()).getTextArea();
            // Only the text after the last slash of the editor's name is kept, which is the whole
            // name if there is no slash; the line is zero-based, so books-openapi.yaml:7 means the
            // caret is on the eighth line.
            return editor.getName().substring(editor.getName().lastIndexOf('/') + 1) + ":"
                    + editor.getLineOfOffset(editor.getCaretPosition());
        });
    }

    @Test
    void outlineNodesShowTheirLinesInEachDocument() throws Exception {
        WsdlProject project = new WsdlProject(null, "Library");
        RestServiceEx service = (RestServiceEx) ImportApiAction.importApi(project, host.getDefinitionUrl("books-openapi.yaml"), null)[0];
        RestServiceExDesktopPanel panel = onEdt(() -> new RestServiceExDesktopPanel(service));
        AbstractDefinitionContentPanel<?> content = onEdt(() -> find(panel, AbstractDefinitionContentPanel.class));
        assertEquals("books-openapi.yaml:7", select(content, "paths"));
        assertEquals("books-openapi.yaml:48", select(content, "paths", "/books/{id}", "get"));
        // The /echo post operation is shown in a second document, echo-path.yaml, with the caret
        // on its first line.
        assertEquals("echo-path.yaml:0", select(content, "paths", "/echo", "post"));
        assertEquals("books-openapi.yaml:60", select(content, "components", "schemas", "Book"));
        assertEquals(List.of("http://localhost"), onEdt(() -> List.of(String.valueOf(find(panel, JList.class).getModel()
                .getElementAt(0)).replaceAll(":\\d+/api", ""))));
        // The first label whose text starts with <html> must not contain the word null anywhere.
        assertFalse(onEdt(() -> find(panel, JLabel.class, label -> label.getText().startsWith("<html>")).getText()).contains("null"));
        onEdt(() -> panel.onClose(false));
    }

    @Test
    void swaggerOutlineListsPathsOperationsAndDefinitions() throws Exception {
        WsdlProject project = new WsdlProject(null, "Library");
        RestServiceEx service = (RestServiceEx) ImportApiAction.importApi(project, host.getDefinitionUrl("books-swagger.json"), null)[0];
        RestServiceExDesktopPanel panel = onEdt(() -> new RestServiceExDesktopPanel(service));
        // The Swagger definition must open in a Swagger2DefinitionContentPanel, and its models sit
        // under definitions rather than components/schemas.
        AbstractDefinitionContentPanel<?> content = onEdt(() -> find(panel, Swagger2DefinitionContentPanel.class));
        assertEquals("books-swagger.json:14", select(content, "paths", "/books", "post"));
        assertEquals("books-swagger.json:30", select(content, "definitions", "Book"));
        onEdt(() -> panel.onClose(false));
    }
}
