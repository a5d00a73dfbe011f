/*
 * Tests of a project's auth profiles. One test saves a Basic, an OAuth 2.0 and an AWS signature
 * profile and checks that a reopened project returns them in creation order with their values. The
 * other drives the repository panel's add, rename and remove actions and the dialogs they open. It
 * checks that a REST step and its source request follow each rename and removal, and that the auth
 * combo box of a multi-configuration step stores and shows a chosen profile. The run helper queues
 * each action on the event thread and waits for the dialog answers.
 */
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.config.AccessTokenStatusConfig;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.editor.inspectors.auth.AuthorizationSelectionDialog;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static com.eviware.soapui.DialogAnswers.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class AuthRepositoryTest {
    @TempDir
    Path dir;

    @Test
    void profilesOfEachKindSurviveSaveAndReopen() throws Exception {
        WorkspaceImpl workspace = new WorkspaceImpl();
        WsdlProject project = workspace.createProject("Shop");
        AuthRepository repository = project.getAuthRepository();
        // Each kind of profile gets a value of its own, so the reopened checks show whether values
        // were kept per kind.
        repository.createEntry(AuthEntryTypeConfig.BASIC, "Basic one").setValue("username", "alice");
        AuthEntries.OAuth20AuthEntry oauth = (AuthEntries.OAuth20AuthEntry) repository.createEntry(AuthEntryTypeConfig.O_AUTH_2_0, "Token");
        oauth.getConfig().setClientID("client");
        // Both tokens, the 60 and the status are set in one call and are read back after
        // reopening.
        oauth.setTokens("abc", "def", 60L, AccessTokenStatusConfig.RETRIEVED_FROM_SERVER);
        repository.createEntry(AuthEntryTypeConfig.AWS_SIGNATURE, "Aws").setValue("region", "eu-north-1");
        File file = dir.resolve("shop.xml").toFile();
        project.saveIn(file);

        // Reopened from the saved file in the same workspace, so the values come from the file and
        // not from the first project object.
        AuthRepository reopened = new WsdlProject(workspace, file).getAuthRepository();
        assertEquals(List.of("Basic one", "Token", "Aws"), reopened.getEntryList().stream().map(AuthEntries.BaseAuthEntry::getName).toList());
        assertInstanceOf(AuthEntries.BasicAuthEntry.class, reopened.getEntry("Basic one"));
        assertEquals("alice", reopened.getEntry("Basic one").getValue("username"));
        AuthEntries.OAuth20AuthEntry token = (AuthEntries.OAuth20AuthEntry) reopened.getEntry("Token");
        // Joining four values checks them in one assert; a lost token or status changes its part
        // of the string.
        assertEquals("client/abc/def/RETRIEVED_FROM_SERVER", token.getConfig().getClientID() + "/" + token.getConfig().getAccessToken()
                + "/" + token.getConfig().getRefreshToken() + "/" + token.getConfig().getAccessTokenStatus());
        assertEquals(AuthEntryTypeConfig.AWS_SIGNATURE, reopened.getEntry("Aws").getType());
        assertEquals("eu-north-1", reopened.getEntry("Aws").getValue("region"));
    }

    @Test
    void panelAddsRenamesAndRemovesProfilesAndItemsFollow() throws Exception {
        WsdlProject project = new WorkspaceImpl().createProject("Shop");
        WsdlTestCase testCase = project.addNewTestSuite("Orders").addNewTestCase("Place order");
        RestRequest request = TestModels.restRequest(project);
        // The step is built from a copy of the request's config, so step and request each keep a
        // profile of their own, and both are checked below.
        RestTestRequestStep step = (RestTestRequestStep) testCase.addTestStep(RestTestRequestStep.createConfig(request, "Send"));
        AuthRepository repository = project.getAuthRepository();
        AuthRepositoryPanel panel = onEdt(() -> new AuthRepositoryPanel(repository));
        JList<?> list = find(panel, JList.class);

        // The add button is pressed with Enter through its key listeners, not doClick; the answer
        // picks the first type in the dialog's combo box, then types "A" and presses OK.
        run(() -> {
            JButton add = button(panel, "AddNewAuthProfile");
            KeyEvent enter = new KeyEvent(add, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener listener : add.getKeyListeners()) {
                listener.keyPressed(enter);
            }
        }, d -> {
            find(d, JComboBox.class).setSelectedItem(find(d, JComboBox.class).getItemAt(0));
            type("A", "OK").accept(d);
        });
        // For about half a second the check repeats that no selection dialog is showing, so a
        // second dialog opened by the same Enter press fails the test.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            assertFalse(onEdt(() -> List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof AuthorizationSelectionDialog && w.isShowing())));
        }
        assertEquals("A", onEdt(() -> list.getSelectedValue().toString()));
        onEdt(() -> {
            // The Username field's text must reach the entry at once, with no save or focus change
            // before the assert.
            find(panel, JTextField.class, f -> "Username".equals(f.getName())).setText("alice");
            return null;
        });
        assertEquals("alice", repository.getEntry("A").getValue("username"));
        step.setAuthProfile("A");
        request.setAuthProfile("A");
        // B is added straight to the repository, so the first rename below clashes with an
        // existing name.
        repository.createEntry(AuthEntryTypeConfig.DIGEST, "B");

        onEdt(() -> {
            // Index 0 is A, so both renames act on it.
            list.setSelectedIndex(0);
            return null;
        });
        // Renaming A to the taken name B is answered with B and OK, then OK on the next dialog;
        // the names stay A and B.
        run(() -> button(panel, "RenameSelectedAuthProfile").doClick(), type("B", "OK"), click("OK"));
        assertEquals(List.of("A", "B"), names(repository));
        run(() -> button(panel, "RenameSelectedAuthProfile").doClick(), type("C", "OK"));
        assertEquals(List.of("C", "B"), names(repository));
        // Both holders of A now read C, and the list keeps the renamed profile selected.
        assertEquals("C/C", step.getAuthProfile() + "/" + request.getAuthProfile());
        assertEquals("C", onEdt(() -> list.getSelectedValue().toString()));

        // Removal confirmed with Yes leaves both holders on "No Authorization".
        run(() -> button(panel, "RemoveSelectedAuthProfile").doClick(), click("Yes"));
        assertEquals(List.of("B"), names(repository));
        assertEquals("No Authorization/No Authorization", step.getAuthProfile() + "/" + request.getAuthProfile());

        // ConnectionStep starts with no profile, so the new combo box selects "No Authorization".
        MultiConfigurationTestStep connection = new ConnectionStep(testCase);
        JComboBox<?> combo = onEdt(() -> ComboBoxFactory.createAuthComboBox(connection));
        // The two fixed choices come first, then the remaining profile B.
        assertEquals(List.of("No Authorization", "Inherit From Service", "B"),
                List.of(0, 1, 2).stream().map(i -> combo.getItemAt(i).toString()).toList());
        assertEquals("No Authorization", combo.getSelectedItem());
        onEdt(() -> {
            combo.setSelectedItem("B");
            return null;
        });
        assertEquals("B", connection.getAuthProfile());
        // A second combo box for the same step must show B and must leave the stored profile
        // unchanged.
        assertEquals("B", onEdt(() -> ComboBoxFactory.createAuthComboBox(connection)).getSelectedItem());
        assertEquals("B", connection.getAuthProfile());
    }

    /**
     * The program has no concrete multi-configuration step yet.
     */
    private static class ConnectionStep extends MultiConfigurationTestStep {
        /**
         * Held in memory only; null until the combo box sets it.
         */
        private String profile;

        ConnectionStep(WsdlTestCase testCase) {
            super(testCase, TestStepConfig.Factory.newInstance(), false);
        }

        @Override
        public String getAuthProfile() {
            return profile;
        }

        @Override
        public void setAuthProfile(String profile) {
            this.profile = profile;
        }

        @Override
        public Interface<?> getInterface() {
            // The test never runs this step or reads its interface, so both methods return null.
            return null;
        }

        @Override
        public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
            return null;
        }
    }

    /**
     * Profile names in repository order.
     */
    private static List<String> names(AuthRepository repository) {
        return repository.getEntryList().stream().map(AuthEntries.BaseAuthEntry::getName).toList();
    }

    /**
     * Buttons are found by component name, not by label.
     */
    private static JButton button(AuthRepositoryPanel panel, String name) {
        return find(panel, JButton.class, b -> name.equals(b.getName()));
    }

    @SafeVarargs
    private static void run(Runnable action, Consumer<JDialog>... answers) throws Exception {
        // The answers are set up before the action is queued on the event thread.
        var answered = answer(answers);
        SwingUtilities.invokeLater(action);
        // Waits up to 10 seconds; the empty onEdt task after it returns only once the events
        // queued before it have run, so the asserts see their effects.
        answered.get(10, TimeUnit.SECONDS);
        onEdt(() -> null);
    }
}
