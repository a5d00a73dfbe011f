package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

class AuthManagerPanelTest {

    @Test
    void holdersOfferTheirChoicesApplyToChildrenAndInheritThroughParentAndService() throws Exception {
        WsdlProject project = new WorkspaceImpl().createProject("Shop");
        RestRequest request = TestModels.restRequest(project);
        RestTestRequestStep step = (RestTestRequestStep) project.addNewTestSuite("Orders").addNewTestCase("Place order")
                .addTestStep(RestTestRequestStep.createConfig(request, "Send"));
        project.getAuthRepository().createEntry(AuthEntryTypeConfig.BASIC, "Alice");
        List<String> discovered = new ArrayList<>();
        AuthManagerPanel panel = onEdt(() -> new AuthManagerPanel(project.getAuthRepository(), discovered::add));
        JXTreeTable tree = find(panel, JXTreeTable.class);

        assertEquals(List.of("No Authorization", "Inherit From Parent", AuthRepositoryImpl.SEPARATOR, "Alice"), onEdt(() -> choices(tree, "Request 1")));
        assertEquals(List.of("No Authorization", "Inherit From Service", AuthRepositoryImpl.SEPARATOR, "Alice"), onEdt(() -> choices(tree, "Send")));

        var answered = answer(click("Yes"));
        SwingUtilities.invokeLater(() -> choose(tree, "Books", "Alice"));
        answered.get(10, TimeUnit.SECONDS);
        onEdt(() -> {
            choose(tree, "Send", "Inherit From Service");
            doubleClick(tree, "Request 1");
            doubleClick(tree, "Send");
            return null;
        });
        assertEquals("Alice/Inherit From Parent/Inherit From Service", project.getInterfaceList().get(0).getAuthProfile() + "/"
                + request.getAuthProfile() + "/" + step.getAuthProfile());
        assertEquals(List.of("Books=Alice", "All books=Alice", "List=Alice", "Request 1=Inherit From Parent", "Send=Inherit From Service"),
                onEdt(() -> IntStream.range(0, tree.getRowCount()).filter(r -> tree.getValueAt(r, 1) != null)
                        .mapToObj(r -> tree.getValueAt(r, 0) + "=" + tree.getValueAt(r, 1)).toList()));
        assertEquals(List.of("Alice", "Alice"), discovered);
    }

    private static int row(JXTreeTable tree, String name) {
        return IntStream.range(0, tree.getRowCount()).filter(r -> name.equals(tree.getValueAt(r, 0))).findFirst().orElseThrow();
    }

    private static void choose(JXTreeTable tree, String name, String choice) {
        tree.editCellAt(row(tree, name), 1);
        JComboBox<?> combo = (JComboBox<?>) tree.getEditorComponent();
        combo.setSelectedItem(IntStream.range(0, combo.getItemCount()).mapToObj(combo::getItemAt)
                .filter(item -> choice.equals(item.toString())).findFirst().orElseThrow());
    }

    private static List<String> choices(JXTreeTable tree, String name) {
        JComboBox<?> combo = (JComboBox<?>) ((DefaultCellEditor) tree.getCellEditor(row(tree, name), 1)).getComponent();
        return IntStream.range(0, combo.getItemCount()).mapToObj(i -> combo.getItemAt(i).toString()).toList();
    }

    private static void doubleClick(JXTreeTable tree, String name) {
        Rectangle cell = tree.getCellRect(row(tree, name), 0, true);
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 2, 2, false));
    }
}
