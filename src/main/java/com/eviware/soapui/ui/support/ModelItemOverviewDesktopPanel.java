/*
 * Builds a tabbed overview of a model item: an optional main view, a list of the item's children
 * drawn from a supplier, and a description tab. A StructureListener keeps the children list
 * current. It is registered on the project, the workspace or the nearest enclosing WsdlTestSuite,
 * checked in that order. Any add or remove it hears reloads the whole list from the supplier, and
 * release unregisters it using the same choice.
 */
package com.eviware.soapui.ui.support;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.panels.testcase.TestCaseRunPanel;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteListener;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.model.workspace.WorkspaceListener;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.ui.readydialog.support.EditorType;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * A model item's panel: its name in the header, a tab listing its children (a double-click opens
 * a child's panel) and a tab editing its description.
 */
public class ModelItemOverviewDesktopPanel<T extends ModelItem> extends ModelItemTabViewDesktopPanel<T> {
    private final String mainTitle;
    private final JComponent mainView;
    private final String childrenTitle;
    /**
     * Called anew on every refresh; null leaves the children list empty.
     */
    private final Supplier<List<? extends ModelItem>> children;
    /**
     * Model shared by the children JList, so refreshing it updates the list on screen.
     */
    private final DefaultListModel<ModelItem> childList = new DefaultListModel<>();
    private final StructureListener structureListener = new StructureListener();
    /**
     * The item itself or its nearest WsdlTestSuite ancestor; null when there is none.
     */
    private final WsdlTestSuite testSuite;

    /**
     * Without a children title there is no children tab.
     */
    public ModelItemOverviewDesktopPanel(T modelItem, String childrenTitle, Supplier<List<? extends ModelItem>> children) {
        this(modelItem, null, null, childrenTitle, children);
    }

    /**
     * The main view, when given, is the first tab.
     */
    public ModelItemOverviewDesktopPanel(T modelItem, String mainTitle, JComponent mainView, String childrenTitle,
            Supplier<List<? extends ModelItem>> children) {
        super(modelItem);
        this.mainTitle = mainTitle;
        this.mainView = mainView;
        this.childrenTitle = childrenTitle;
        this.children = children;
        // Found once, so release removes the listener from the same suite it was added to.
        testSuite = findTestSuite(modelItem);
        buildDesktopPanelUI();
        // Fills the shared model once at start; later changes arrive through structureListener.
        refreshChildren();
        // Projects and workspaces report their own children. Other items hear only their enclosing
        // suite, so a test case's panel refreshes on every test case or step change anywhere in
        // that suite.
        if (modelItem instanceof WsdlProject project) {
            project.addProjectListener(structureListener);
        } else if (modelItem instanceof Workspace workspace) {
            workspace.addWorkspaceListener(structureListener);
        } else if (testSuite != null) {
            testSuite.addTestSuiteListener(structureListener);
        }
    }

    private static WsdlTestSuite findTestSuite(ModelItem modelItem) {
        // Starts at the item itself, so a suite's own panel listens to that suite.
        for (ModelItem item = modelItem; item != null; item = item.getParent()) {
            if (item instanceof WsdlTestSuite testSuite) {
                return testSuite;
            }
        }
        return null;
    }

    @Override
    protected EditorType getEditorType() {
        return getModelItem() instanceof WsdlTestStep ? EditorType.TestStep : EditorType.Unspecified;
    }

    @Override
    protected Component buildToolbar() {
        return null;
    }

    @Override
    protected void addTabs() {
        // A null main view adds no tab, so the three-argument constructor starts with the children
        // tab.
        if (mainView != null) {
            addTabView(mainTitle, mainView);
        }
        // A null children title skips the list tab even when a supplier was given.
        if (childrenTitle != null) {
            JList<ModelItem> list = new JList<>(childList);
            list.setName(childrenTitle);
            list.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    // The super call keeps the selection colours and focus border; the text and
                    // icon are then replaced by the item's name and icon instead of its toString.
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    setText(((ModelItem) value).getName());
                    setIcon(((ModelItem) value).getIcon());
                    return this;
                }
            });
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a double-click on a selected row opens anything; its first click has
                    // already selected the row.
                    if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                        ApplicationEnvironment.getDesktop().showDesktopPanel(list.getSelectedValue());
                    }
                }
            });
            addTabView(childrenTitle, new CommonJScrollPane(list));
        }
        // The initial text is set before the listener is added, so it is not written back to the
        // item.
        JTextArea description = new JTextArea(getModelItem().getDescription());
        description.setName("Description");
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        // Only AbstractWsdlModelItem descriptions can be set, so other items get a read-only area
        // and no typed edits reach the cast below.
        description.setEditable(getModelItem() instanceof AbstractWsdlModelItem);
        // Each document change writes the full text back to the item.
        description.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                ((AbstractWsdlModelItem<?>) getModelItem()).setDescription(description.getText());
            }
        });
        addTabView("Description", new CommonJScrollPane(description));
    }

    private void refreshChildren() {
        // Clears first, so repeated refreshes never duplicate children.
        childList.clear();
        if (children != null) {
            children.get().forEach(childList::addElement);
        }
    }

    @Override
    public Action getRunAction() {
        // Only a TestCaseRunPanel main view supplies run and cancel actions; otherwise there are
        // none.
        return mainView instanceof TestCaseRunPanel runPanel ? runPanel.getRunAction() : null;
    }

    @Override
    public Action getCancelAction() {
        return mainView instanceof TestCaseRunPanel runPanel ? runPanel.getCancelAction() : null;
    }

    @Override
    public boolean release() {
        // Mirrors the constructor's choice of listener target, then lets the superclass finish
        // releasing.
        if (getModelItem() instanceof WsdlProject project) {
            project.removeProjectListener(structureListener);
        } else if (getModelItem() instanceof Workspace workspace) {
            workspace.removeWorkspaceListener(structureListener);
        } else if (testSuite != null) {
            testSuite.removeTestSuiteListener(structureListener);
        }
        return super.release();
    }

    /**
     * One listener for all three sources; every add or remove reloads the list, whatever item or
     * index changed.
     */
    private class StructureListener implements ProjectListener, TestSuiteListener, WorkspaceListener {
        @Override
        public void projectAdded(Project project) {
            refreshChildren();
        }

        @Override
        public void projectRemoved(Project project) {
            refreshChildren();
        }

        @Override
        public void testSuiteAdded(TestSuite testSuite) {
            refreshChildren();
        }

        @Override
        public void testSuiteRemoved(TestSuite testSuite) {
            refreshChildren();
        }

        @Override
        public void testCaseAdded(TestCase testCase) {
            refreshChildren();
        }

        @Override
        public void testCaseRemoved(TestCase testCase) {
            refreshChildren();
        }

        @Override
        public void testStepAdded(TestStep testStep, int index) {
            refreshChildren();
        }

        @Override
        public void testStepRemoved(TestStep testStep, int index) {
            refreshChildren();
        }
    }
}
