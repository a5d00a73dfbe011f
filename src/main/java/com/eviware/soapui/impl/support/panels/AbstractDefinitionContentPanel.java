/*
 * Swing panel that shows a service's definition as one read-only, syntax-highlighted tab per
 * document beside a tree outline. recreate asks the interface's definition context for the
 * definition. For each document it first adds the tab and then lets the subclass add outline nodes
 * under rootNode, so the tab index an item carries matches the tab just added. partEditors holds
 * the editors in tab order, and the tree's selection listener uses an item's tab and line numbers
 * to select that line.
 */
package com.eviware.soapui.impl.support.panels;

import com.eviware.soapui.impl.support.definition.InterfaceDefinition;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service's definition: each of its documents in a read-only tab, and an outline of inspect
 * items built by the subclass. Selecting an item shows its tab with the caret on its line.
 */
public abstract class AbstractDefinitionContentPanel<T extends Interface<?>> extends JPanel {
    private static final Logger log = LoggerFactory.getLogger(AbstractDefinitionContentPanel.class);

    protected final T iface;
    protected final JTabbedPane partTabs = new JTabbedPane();
    /**
     * Replaced by initTreeModel on every rebuild, so subclasses must add nodes to the current
     * value, not to one kept from earlier.
     */
    protected DefaultMutableTreeNode rootNode;
    private final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
    private final JTree inspectionTree = new JTree(treeModel);
    private final List<RSyntaxTextArea> partEditors = new ArrayList<>();
    private boolean silentMode;

    /**
     * @param toolbar shown above the definition, none when null
     */
    protected AbstractDefinitionContentPanel(T iface, JComponent toolbar) {
        super(new BorderLayout());
        this.iface = iface;
        JPanel top = new JPanel(new BorderLayout());
        if (toolbar != null) {
            top.add(toolbar, BorderLayout.CENTER);
        }
        top.add(getHelpLinkLabel(), BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        inspectionTree.setName("Outline");
        inspectionTree.setRootVisible(false);
        inspectionTree.setShowsRootHandles(true);
        inspectionTree.addTreeSelectionListener(e -> {
            if (e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode node
                    && node.getUserObject() instanceof BaseInspectItem item) {
                selectLine(item);
            }
        });
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(inspectionTree), partTabs);
        split.setDividerLocation(240);
        add(split, BorderLayout.CENTER);
        // The constructor already builds the content, so getHelpLinkLabel and initInspectionTree
        // run before the subclass's own constructor body and field initialisers.
        recreate();
    }

    public abstract String getViewName();

    protected abstract JLabel getHelpLinkLabel();

    /**
     * Adds the inspect items of one document, whose tab is the last one added. The root document
     * comes with its URL, the others with their URL relative to it, as references name them.
     */
    protected abstract void initInspectionTree(String url, String definitionContent);

    /**
     * When true, each new editor's caret is put at the start of its document.
     */
    protected boolean isResetCaretPosition() {
        return true;
    }

    protected void initTreeModel() {
        rootNode = new DefaultMutableTreeNode(iface.getName());
        treeModel.setRoot(rootNode);
    }

    public JTree getInspectionTree() {
        return inspectionTree;
    }

    /**
     * In silent mode the next rebuild logs a definition that fails to load instead of showing it.
     */
    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    /**
     * Rebuilds the tabs and the outline from the service's current definition.
     */
    public void recreate() {
        initTreeModel();
        partTabs.removeAll();
        partEditors.clear();
        try {
            InterfaceDefinition<?> definition = iface.getDefinitionContext().getInterfaceDefinition();
            // The root document's folder, against which other documents are named: under root
            // "file:/defs/api/root.yaml", "file:/defs/api/schemas/a.yaml" is passed as
            // "schemas/a.yaml", while a document outside that folder keeps its full URL.
            URI base = URI.create(definition.getUrl()).resolve(".");
            for (Map.Entry<String, String> part : definition.getParts().entrySet()) {
                // The tab is added before initInspectionTree so the subclass can take its index as
                // the last tab.
                addPartTab(part.getKey(), part.getValue());
                String url = part.getKey().equals(definition.getUrl()) ? part.getKey()
                        : base.relativize(URI.create(part.getKey())).toString();
                initInspectionTree(url, part.getValue());
            }
        } catch (Exception e) {
            // A load failure keeps the tabs already added and the outline built up to that point.
            if (silentMode) {
                log.warn("Failed to show the definition of [{}]: {}", iface.getName(), e.toString());
            } else {
                UISupport.showErrorMessage(e);
            }
        }
        silentMode = false;
        // reload makes the tree show the new root; each child of the root is then expanded, one
        // level deep, since the root itself is hidden.
        treeModel.reload();
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            inspectionTree.expandPath(new TreePath(((DefaultMutableTreeNode) rootNode.getChildAt(i)).getPath()));
        }
    }

    private void addPartTab(String url, String content) {
        RSyntaxTextArea editor = new RSyntaxTextArea(content);
        editor.setName(url);
        editor.setEditable(false);
        editor.setCodeFoldingEnabled(true);
        String trimmed = content == null ? "" : content.stripLeading();
        // The style is guessed from the first characters: JSON when JsonUtil judges it so, XML for
        // a leading "<", YAML otherwise.
        editor.setSyntaxEditingStyle(JsonUtil.seemsToBeJson(trimmed) ? SyntaxConstants.SYNTAX_STYLE_JSON
                : trimmed.startsWith("<") ? SyntaxConstants.SYNTAX_STYLE_XML : SyntaxConstants.SYNTAX_STYLE_YAML);
        if (isResetCaretPosition()) {
            editor.setCaretPosition(0);
        }
        partEditors.add(editor);
        // Spaces are encoded so URI.create accepts URLs that contain them.
        URI uri = URI.create(url.replace(" ", "%20"));
        String path = uri.getPath();
        // The title is the last path segment plus any query, e.g. "root.yaml?v=2" for a URL ending
        // "/root.yaml?v=2"; a URL with no path is shown whole.
        String title = path == null || path.isEmpty() ? url : path.substring(path.lastIndexOf('/') + 1)
                + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
        partTabs.addTab(title, new RTextScrollPane(editor));
        partTabs.setToolTipTextAt(partTabs.getTabCount() - 1, url);
    }

    private void selectLine(BaseInspectItem item) {
        // Items with no line, or pointing past the last tab, do nothing.
        if (item.getLineNumber() < 0 || item.getTabNumber() >= partEditors.size()) {
            return;
        }
        partTabs.setSelectedIndex(item.getTabNumber());
        RSyntaxTextArea editor = partEditors.get(item.getTabNumber());
        try {
            // Lines past the end are clamped to the last line.
            int line = Math.min(item.getLineNumber(), editor.getLineCount() - 1);
            // The caret is first put at the line's end, less its newline unless it is the last
            // line, then moved to the line's start, which selects the line and leaves the caret at
            // its start: for "abc\n" this selects offsets 0 to 3.
            editor.setCaretPosition(editor.getLineEndOffset(line) - (line < editor.getLineCount() - 1 ? 1 : 0));
            editor.moveCaretPosition(editor.getLineStartOffset(line));
            editor.requestFocusInWindow();
        } catch (BadLocationException e) {
            log.debug("No line {} in tab {}", item.getLineNumber(), item.getTabNumber());
        }
    }

    /**
     * An outline item: the tab of the document it is in and its line there, counted from 0; -1 for
     * an item with no line of its own.
     */
    public static class BaseInspectItem {
        private final String name;
        private final String description;
        private final int tabNumber;
        private final int lineNumber;

        public BaseInspectItem(String name, String description, int tabNumber, int lineNumber) {
            this.name = name;
            this.description = description;
            this.tabNumber = tabNumber;
            this.lineNumber = lineNumber;
        }

        public int getTabNumber() {
            return tabNumber;
        }

        public int getLineNumber() {
            return lineNumber;
        }

        /**
         * The tree draws an item by its toString, so the name is its label.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
