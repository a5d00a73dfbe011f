/*
 * Opens a dialog on a project's auth repository, with a profiles panel above and a manager panel
 * below. Both panels work on the same repository. The manager is given the profiles panel's
 * selectProfile as its callback, so a choice made below selects the profile above. Both panels are
 * released once the window is disposed, whether it is closed by the close button or by Escape.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthManagerPanel;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthRepositoryPanel;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * The Auth Manager of a project: its profiles above, the items using them below. Double-clicking an
 * item selects its profile.
 */
public class AuthManagerAction extends AbstractSoapUIAction<WsdlProject> {

    public AuthManagerAction() {
        super("Auth Manager", "Manages the authorization profiles of the project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // With no project, only a hint is shown and no dialog is built.
        if (project == null) {
            UISupport.showInfoMessage("Select a project in the navigator first.", getName());
            return;
        }
        AuthRepository repository = project.getAuthRepository();
        AuthRepositoryPanel repositoryPanel = new AuthRepositoryPanel(repository);
        AuthManagerPanel managerPanel = new AuthManagerPanel(repository, repositoryPanel::selectProfile);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, repositoryPanel, managerPanel);
        // Extra height on resize goes 60% to the profiles panel. The divider starts 380 pixels
        // from the top.
        split.setResizeWeight(0.6);
        split.setDividerLocation(380);

        JDialog dialog = new JDialog(UISupport.getMainFrame(), getName() + " - " + project.getName(), true);
        dialog.setName("AuthManagerDialog");
        // DISPOSE_ON_CLOSE makes the close button dispose the window, which is what triggers
        // windowClosed and releases the panels.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setContentPane(split);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                repositoryPanel.release();
                managerPanel.release();
            }
        });
        // Escape anywhere in the focused window disposes the dialog, taking the same release path
        // as the close button.
        dialog.getRootPane().registerKeyboardAction(e -> dialog.dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.setSize(1000, 760);
        UISupport.showDialog(dialog);
    }
}
