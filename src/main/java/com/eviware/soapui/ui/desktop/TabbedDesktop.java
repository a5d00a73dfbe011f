/*
 * Keeps the open panels as tabs of one JTabbedPane, with the panels list kept in step with the
 * tabs. showDesktopPanel finds or creates an item's panel and selects it. addPanel builds the
 * panel's tab and ties the tab's title, icon and tooltip to the panel's property changes. The
 * close methods take a panel out of both the list and the tab pane.
 */
package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The desktop: one tab for each open panel, whose title and icon follow the panel's.
 */
public class TabbedDesktop {
    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * Open panels in the order they were added; each has exactly one tab holding its component,
     * and remove drops both together.
     */
    private final List<DesktopPanel> panels = new ArrayList<>();

    public TabbedDesktop() {
        tabs.setName("Desktop");
    }

    public JComponent getDesktopComponent() {
        return tabs;
    }

    public List<DesktopPanel> getDesktopPanels() {
        // A copy, so callers can close panels while looping over the result.
        return List.copyOf(panels);
    }

    public DesktopPanel getDesktopPanel(ModelItem modelItem) {
        // Matches by identity, not equals; gives null when the item has no open panel.
        return panels.stream().filter(panel -> panel.getModelItem() == modelItem).findFirst().orElse(null);
    }

    /**
     * Selects the item's panel, opening it first if needed, on the event thread; null for an item
     * that has no panel.
     */
    public DesktopPanel showDesktopPanel(ModelItem modelItem) {
        // Off the event thread the call is rerun there and the caller blocks until it finishes;
        // the AtomicReference carries the result out of the lambda.
        if (!SwingUtilities.isEventDispatchThread()) {
            AtomicReference<DesktopPanel> shown = new AtomicReference<>();
            UISupport.invokeAndWaitIfNotInEDT(() -> shown.set(showDesktopPanel(modelItem)));
            return shown.get();
        }
        DesktopPanel panel = getDesktopPanel(modelItem);
        if (panel == null) {
            // The factory gives null for items without a panel, and then nothing is added.
            panel = DesktopPanelFactory.createDesktopPanel(modelItem);
            if (panel == null) {
                return null;
            }
            addPanel(panel);
        }
        tabs.setSelectedComponent(panel.getComponent());
        return panel;
    }

    private void addPanel(DesktopPanel panel) {
        JComponent component = panel.getComponent();
        tabs.addTab(panel.getTitle(), panel.getIcon(), component, panel.getDescription());
        JLabel title = new JLabel(panel.getTitle(), panel.getIcon(), JLabel.LEADING);
        JButton close = new JButton("\u00d7");
        close.setName("CloseTab");
        close.setToolTipText("Close");
        close.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        close.setContentAreaFilled(false);
        close.addActionListener(e -> closeDesktopPanel(panel));
        JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        tab.setOpaque(false);
        tab.add(title);
        tab.add(close);
        // The tab component shows the label and the close button; the listener below keeps the
        // tab's own title and icon in step as well.
        tabs.setTabComponentAt(tabs.indexOfComponent(component), tab);
        PropertyChangeListener listener = evt -> {
            // The index is looked up on each event because closing an earlier tab shifts it.
            int index = tabs.indexOfComponent(component);
            if (DesktopPanel.TITLE_PROPERTY.equals(evt.getPropertyName())) {
                tabs.setTitleAt(index, panel.getTitle());
                title.setText(panel.getTitle());
            } else if (DesktopPanel.ICON_PROPERTY.equals(evt.getPropertyName())) {
                tabs.setIconAt(index, panel.getIcon());
                title.setIcon(panel.getIcon());
            } else {
                tabs.setToolTipTextAt(index, panel.getDescription());
            }
        };
        panel.addPropertyChangeListener(DesktopPanel.TITLE_PROPERTY, listener);
        panel.addPropertyChangeListener(DesktopPanel.ICON_PROPERTY, listener);
        panel.addPropertyChangeListener(DesktopPanel.DESCRIPTION_PROPERTY, listener);
        panels.add(panel);
    }

    /**
     * Closes the panel unless it asks to stay open; returns whether it closed.
     */
    public boolean closeDesktopPanel(DesktopPanel panel) {
        // A panel not in the list is ignored, so a second close returns false; onClose(true) lets
        // the panel refuse.
        if (!panels.contains(panel) || !panel.onClose(true)) {
            return false;
        }
        remove(panel);
        return true;
    }

    /**
     * Closes, without a choice to stay open, the panels of the item and of everything within it.
     */
    public void closeDependantPanels(ModelItem modelItem) {
        // Loops over a copy because remove changes panels during the loop.
        for (DesktopPanel panel : getDesktopPanels()) {
            if (panel.dependsOn(modelItem)) {
                // The result is ignored: with false the panel is not given the choice to stay
                // open.
                panel.onClose(false);
                remove(panel);
            }
        }
    }

    private void remove(DesktopPanel panel) {
        panels.remove(panel);
        tabs.remove(panel.getComponent());
    }
}
