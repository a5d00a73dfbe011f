/*
 * Builds a collapsible section whose header button shows or hides a content panel beneath it. The
 * expanded state lives only in which icon the button shows, so each change swaps the icons and
 * sets the content panel's visibility together. Clicks, Enter and setExpanded all queue that work
 * on the Swing event thread, and they need setContentPanel to have been called first.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.ImportApiDefinitionStyle;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class TogglePanel extends JPanel {
    private JButton toggleButton;
    private JPanel contentPanel;

    public TogglePanel(String text) {
        // The single wrapping column stacks the header over the content, with a 16 pixel gap
        // between them; hidemode 2 gives a hidden content panel zero size.
        super(new MigLayout("wrap, hidemode 2", "0[grow, fill]0", "0[]16[]0"));
        JPanel headerPanel = new JPanel(new MigLayout("", "0[]5[]0", "0[]0"));
        headerPanel.setBackground(ImportApiDefinitionStyle.MAIN_PANEL_BACKGROUND);

        toggleButton = new JButton(text);
        setExpandIcons();
        toggleButton.getAccessibleContext().setAccessibleDescription("Collapsed");
        toggleButton.setBorder(null);
        toggleButton.setOpaque(false);
        toggleButton.setContentAreaFilled(false);
        UISupport.setFocusLineBorder(toggleButton);
        toggleButton.addActionListener(e -> SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (isExpanded()) {
                    toggleButton.getAccessibleContext().setAccessibleDescription("Collapsed");
                    setExpandIcons();
                } else {
                    setCollapseIcons();
                    toggleButton.getAccessibleContext().setAccessibleDescription("Expanded");
                }
                // Flips visibility rather than setting it from the state, so it matches the icon
                // only because both change together here.
                contentPanel.setVisible(!contentPanel.isVisible());
                TogglePanel.this.updateUI();
            }
        }));
        toggleButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // doClick fires the action listener above, so Enter toggles the section just
                    // as a mouse click does.
                    toggleButton.doClick();
                }
            }
        });
        headerPanel.add(toggleButton);
        add(headerPanel);
    }

    public boolean isExpanded() {
        // Compares icon references by identity, so any icon other than the expanded default counts
        // as collapsed.
        if (toggleButton != null && toggleButton.getIcon() == UISupport.ICON_EXPANDED_DEFAULT) {
            return true;
        }
        return false;
    }

    public void setExpanded(boolean isExpanded) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (isExpanded) {
                    setCollapseIcons();
                } else {
                    setExpandIcons();
                }
                contentPanel.setVisible(isExpanded);
                TogglePanel.this.updateUI();
            }
        });
    }

    private void addContentPanel() {
        add(contentPanel, "gapleft 20px");
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public void setContentPanel(JPanel contentPanel) {
        if (this.contentPanel != null) {
            remove(this.contentPanel);
        }
        this.contentPanel = contentPanel;
        // A new panel takes on the current expanded state, and the old one was removed first so
        // only one sits below the header.
        this.contentPanel.setVisible(isExpanded());
        this.contentPanel.setBackground(ImportApiDefinitionStyle.MAIN_PANEL_BACKGROUND);
        addContentPanel();
        updateUI();
    }

    /**
     * Shows the collapsed icons, which offer expanding the section; after this call isExpanded
     * returns false.
     */
    private void setExpandIcons() {
        toggleButton.setIcon(UISupport.ICON_COLLAPSED_DEFAULT);
        toggleButton.setRolloverIcon(UISupport.ICON_COLLAPSED_HOVERED);
    }

    private void setCollapseIcons() {
        toggleButton.setIcon(UISupport.ICON_EXPANDED_DEFAULT);
        toggleButton.setRolloverIcon(UISupport.ICON_EXPANDED_HOVERED);
    }
}
