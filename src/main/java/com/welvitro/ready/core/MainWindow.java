/*
 * Builds the main window: a menu bar and a toolbar share the same action objects, and a split pane
 * holds the navigator beside the shared desktop component. Closing the window goes through exit,
 * which releases the navigator's tree model and disposes the frame; Main then shuts the
 * application down. Opening uses the application file dialogs and the workspace, and saving goes
 * through SaveProjectAction for each open project.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.actions.ApplyProxyToolbarButton;
import com.eviware.soapui.actions.PreferencesAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.SaveProjectAction;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.types.StringList;
import com.eviware.soapui.ui.Navigator;
import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.dropdownmenu.AuthAndSecurityPopupMenu;
import com.welvitro.soapui.ui.components.dropdownmenu.DropDownMenu;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import org.apache.xmlbeans.XmlException;

/**
 * The main window: menu bar, toolbar, and a split pane with the navigator on the left and the
 * desktop on the right. Its bounds and divider position are kept in the settings.
 */
public class MainWindow extends JFrame {
    private static final String PROJECT_FILES = "Project files (*.xml)";

    /**
     * Field initialisers run before the constructor body, so these actions exist when buildMenuBar
     * and buildToolbar add them.
     */
    private final Action openProjectAction = createAction("Open project...", KeyEvent.VK_O, this::openProject);
    private final Action saveAction = createAction("Save", KeyEvent.VK_S, this::saveProjects);
    private final Action preferencesAction = new PreferencesAction();
    private final Action exitAction = createAction("Exit", KeyEvent.VK_Q, this::exit);
    /**
     * Passing null when onboarding is off leaves the Tour item disabled.
     */
    private final Action tourAction = createAction("Tour", 0,
            OnBoarding.isOnboardingEnabled() ? () -> OnBoarding.runTutorial(OnBoarding.MAIN_TUTORIAL) : null);

    private final JSplitPane splitPane;
    private final Navigator navigator;

    public MainWindow() {
        super(ApplicationEnvironment.APPLICATION_TITLE);
        setName("MainWindow");
        // The close button does nothing by itself; the listener below sends it to exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        setJMenuBar(buildMenuBar());

        navigator = new Navigator(ApplicationEnvironment.getWorkspace());
        // The right side is the component of the desktop held by ApplicationEnvironment, so there
        // is one desktop for the whole application.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigator, getDesktop());
        splitPane.setName("MainSplitPane");

        getContentPane().add(buildToolbar(), BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        setSize(1200, 800);
        setLocationRelativeTo(null);
        // The divider is placed at 280 pixels after the window is sized.
        splitPane.setDividerLocation(280);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }

    private JMenuBar buildMenuBar() {
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.add(openProjectAction);
        fileMenu.add(saveAction);
        fileMenu.addSeparator();
        fileMenu.add(preferencesAction);
        fileMenu.addSeparator();
        fileMenu.add(exitAction);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);
        helpMenu.add(tourAction);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(helpMenu);
        return menuBar;
    }

    private JToolBar buildToolbar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setName("MainToolbar");
        toolbar.setFloatable(false);
        toolbar.add(openProjectAction);
        toolbar.add(saveAction);
        toolbar.addSeparator();
        toolbar.add(preferencesAction);
        // The glue pushes the auth and proxy buttons to the right end of the toolbar.
        toolbar.add(Box.createHorizontalGlue());
        ComboBoxStyle style = GlobalStyles.getToolbarDropDownStyle();
        DropDownMenu authButton = new DropDownMenu(SVGCollectionManager.getOrCreateImage("/encrypted.svg", SVGIconState.DEFAULT),
                SVGCollectionManager.getOrCreateImage("/encrypted.svg", SVGIconState.HOVERED), "Auth & Security",
                new AuthAndSecurityPopupMenu(style), style);
        authButton.setName("AuthAndSecurityButton");
        // Capping the size at the preferred size stops the toolbar layout from stretching the
        // button.
        authButton.setMaximumSize(authButton.getPreferredSize());
        toolbar.add(authButton);
        JComponent proxyButton = ApplyProxyToolbarButton.getInstanceProxyButtonAction().getComponent();
        proxyButton.setMaximumSize(proxyButton.getPreferredSize());
        toolbar.add(proxyButton);
        return toolbar;
    }

    public void exit() {
        // The tree model is released before dispose; dispose then fires windowClosed, which ends
        // the process.
        navigator.getTreeModel().release();
        dispose();
    }

    public void openProject() {
        File file = UISupport.getFileDialogs().openFile(this, "Open Project",
                Map.of(PROJECT_FILES, new StringList(new Object[] {".xml"})), PROJECT_FILES, null);
        if (file != null) {
            openProject(file);
        }
    }

    /**
     * Opens a project file in the workspace; a file that cannot be read is reported.
     */
    public Project openProject(File file) {
        try {
            return ApplicationEnvironment.getWorkspace().openProject(file);
        } catch (Exception e) {
            UISupport.showErrorMessage("Failed to open project [" + file + "]: "
                    + (e instanceof XmlException ? "it is not a project file" : e.getMessage()));
            return null;
        }
    }

    /**
     * Saves every open project; one without a file yet asks where to go.
     */
    public void saveProjects() {
        for (Project project : ApplicationEnvironment.getWorkspace().getProjectList()) {
            // Every project in the workspace is cast to WsdlProject before it is saved.
            SaveProjectAction.save((WsdlProject) project);
        }
    }

    public JTree getNavigatorTree() {
        return navigator.getNavigatorTree();
    }

    public JComponent getDesktop() {
        return ApplicationEnvironment.getDesktop().getDesktopComponent();
    }

    /**
     * An action without a task stays disabled until its feature is available.
     */
    private static Action createAction(String name, int key, Runnable task) {
        Action action = new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
        if (key != 0) {
            action.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        }
        // A disabled action is never fired, so a null task is never run.
        action.setEnabled(task != null);
        return action;
    }
}
