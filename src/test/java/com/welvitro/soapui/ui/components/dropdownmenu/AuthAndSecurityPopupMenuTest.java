/*
 * Checks that the Auth Manager row of the auth-and-security dropdown opens a dialog for the
 * project of the selected model item. The dialog lists each node of the project tree with its auth
 * profile, and double-clicking a request row selects that request's profile in the dialog's list.
 * A handler is registered before the click and receives the dialog once it shows. It records the
 * dialog's content and disposes it, and the test then compares the record.
 */
package com.welvitro.soapui.ui.components.dropdownmenu;

import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthManagerPanel;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.welvitro.ready.ui.SelectedModelItemProvider;
import com.welvitro.ready.ui.style.GlobalStyles;
import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class AuthAndSecurityPopupMenuTest {

    @Test
    void authManagerRowOpensTheProjectsAuthManager() throws Exception {
        WsdlProject project = new WorkspaceImpl().createProject("Shop");
        WsdlTestCase testCase = project.addNewTestSuite("Orders").addNewTestCase("Place order");
        ((RestTestRequestStep) testCase.addTestStep(RestTestRequestStep.createConfig(TestModels.restRequest(project), "Send")))
                .setAuthProfile("Token");
        // The project gets two entries, so the list's selection shows which one the double click
        // picked.
        project.getAuthRepository().createEntry(AuthEntryTypeConfig.BASIC, "Other");
        project.getAuthRepository().createEntry(AuthEntryTypeConfig.O_AUTH_2_0, "Token");
        // The menu takes its project from the selected model item, here the test case inside Shop.
        SelectedModelItemProvider.getInstance().setSelectedModelItem(testCase);
        List<String> seen = new ArrayList<>();

        var answered = answer(d -> {
            seen.add(d.getTitle());
            assertNotNull(find(d, AuthManagerPanel.class));
            JXTreeTable tree = find(d, JXTreeTable.class);
            for (int row = 0; row < tree.getRowCount(); row++) {
                // Records each node with the value of its second column.
                seen.add(tree.getPathForRow(row).getLastPathComponent() + "=" + tree.getValueAt(row, 1));
                if ("Send".equals(tree.getValueAt(row, 0))) {
                    Rectangle cell = tree.getCellRect(row, 0, true);
                    // A click count of 2 inside the first cell of the Send row makes this a double
                    // click.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 2, 2, false));
                }
            }
            seen.add(String.valueOf(find(d, JList.class).getSelectedValue()));
            // Disposing the modal dialog lets the posted click task finish.
            d.dispose();
        });
        // The click is posted rather than awaited because it opens a modal dialog that blocks
        // until the handler disposes it.
        SwingUtilities.invokeLater(() -> {
            // The row is the panel whose only child is the label "Auth Manager".
            JPanel row = find(new AuthAndSecurityPopupMenu(GlobalStyles.getToolbarDropDownStyle()), JPanel.class,
                    p -> p.getComponentCount() == 1 && p.getComponent(0) instanceof JLabel l && "Auth Manager".equals(l.getText()));
            for (MouseListener listener : row.getMouseListeners()) {
                listener.mouseClicked(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
        });
        answered.get(10, TimeUnit.SECONDS);
        // Container nodes show null and the REST nodes show No Authorization. Send shows the Token
        // profile it was given, and the last entry is the list selection after the double click.
        assertEquals(List.of("Auth Manager - Shop", "Shop=null", "Books=No Authorization", "All books=No Authorization",
                "List=No Authorization", "Request 1=No Authorization", "Functional Tests=null", "Orders=null", "Place order=null", "Send=Token",
                "Security Tests=null", "Token"), seen);
    }
}
