/*
 * Shows a small fixed-size popup with two rows. One row opens the WS-Security configuration and
 * the other opens the auth manager, both for the selected project. Each row is a focusable panel
 * that takes the hovered background colour on mouse-over or keyboard focus, and fires its action
 * on a click or on Enter or Space. Both actions first hide the popup, then record an analytics
 * event, then run a named action from the action registry against the selected project. A line in
 * the style's border colour separates the two rows.
 */
package com.welvitro.soapui.ui.components.dropdownmenu;

import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.ApiOpenWssSecurityEvent;
import com.welvitro.analytics.impl.events.toolbar.global.ProjectOpenAuthManagerEvent;
import com.welvitro.analytics.impl.events.toolbar.global.ProjectOpenWssSecurityEvent;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.SelectedModelItemProvider;
import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.HorizontalLine;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class AuthAndSecurityPopupMenu extends JPopupMenu {
    private static final MessageSupport messages = MessageSupport.getMessages(AuthAndSecurityPopupMenu.class);
    /**
     * Each row is MENU_WIDTH by PANEL_HEIGHT, and the two 24-pixel rows take 48 of the 51-pixel
     * menu height.
     */
    public static final int MENU_WIDTH = 138;
    public static final int MENU_HEIGHT = 51;
    public static final int PANEL_HEIGHT = 24;
    private final ComboBoxStyle style;

    public AuthAndSecurityPopupMenu(ComboBoxStyle style) {
        this.style = style;

        // Minimum, preferred and maximum sizes are all the same, so layout can neither stretch nor
        // shrink the popup.
        Dimension popupMenuSize = new Dimension(MENU_WIDTH, MENU_HEIGHT);
        setMinimumSize(popupMenuSize);
        setPreferredSize(popupMenuSize);
        setMaximumSize(popupMenuSize);
        setBorder(BorderFactory.createLineBorder(style.getBorderColor()));

        // addSeparator is overridden below and reads style, so style must be assigned before these
        // calls.
        add(buildConfigPanel());
        addSeparator();
        add(buildAuthManagerPanel());
    }

    private JPanel buildConfigPanel() {
        // 8 pixels of space on the left and 4 on the right, with 4 above and below the single
        // label.
        JPanel panel = new JPanel(new MigLayout("", "8[]4", "4[]4"));
        Dimension panelSize = new Dimension(MENU_WIDTH, PANEL_HEIGHT);
        panel.setMinimumSize(panelSize);
        panel.setPreferredSize(panelSize);
        panel.setMaximumSize(panelSize);
        // This listener only handles hover colours. The click action comes from a separate
        // listener added further down.
        panel.addMouseListener(new AuthAndSecurityMouseAdapter(panel));
        JLabel label = new JLabel(messages.get("AuthAndSecurityPopupMenu.ConfigPanel.Label.Text"));
        label.setFont(GlobalStyles.Fonts.createRegular(12));
        panel.add(label);
        // Focusable, so the key listener below can receive Enter and Space and the focus listener
        // can highlight the row.
        panel.setFocusable(true);
        panel.getAccessibleContext().setAccessibleName(messages.get("AuthAndSecurityPopupMenu.ConfigPanel.Label.Text"));
        setFocusListener(panel);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    openWssDialog();
                }
            }
        });
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openWssDialog();
            }
        });
        return panel;
    }

    private void openWssDialog() {
        // Hides the popup first, so it closes before the action runs.
        setVisible(false);
        // The event type depends on the selection. A Project sends the project event; anything
        // else, including no selection, sends the API event.
        if (SelectedModelItemProvider.getInstance().getSelectedModelItem() instanceof Project) {
            Analytics.getAnalyticsManager().trackEvent(new ProjectOpenWssSecurityEvent());
        } else {
            Analytics.getAnalyticsManager().trackEvent(new ApiOpenWssSecurityEvent());
        }
        // Looks up the action by its registered name and runs it against the selected project,
        // with null as the second argument.
        Registries.getActionRegistry().getAction("WsSecurityConfigAction").perform(ModelSupport.getSelectedProject(), null);
    }

    private void setFocusListener(JPanel panel) {
        panel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Keyboard focus uses the same colour as mouse hover, so the active row is visible
                // without a mouse.
                panel.setBackground(style.getBackgroundHoveredColor());
            }

            @Override
            public void focusLost(FocusEvent e) {
                panel.setBackground(style.getBackgroundColor());
            }
        });
    }

    private JPanel buildAuthManagerPanel() {
        JPanel panel = new JPanel(new MigLayout("", "8[]4", "4[]4"));
        Dimension panelSize = new Dimension(MENU_WIDTH, PANEL_HEIGHT);
        panel.setMinimumSize(panelSize);
        panel.setPreferredSize(panelSize);
        panel.setMaximumSize(panelSize);
        panel.addMouseListener(new AuthAndSecurityMouseAdapter(panel));
        setFocusListener(panel);
        JLabel label = new JLabel(messages.get("AuthAndSecurityPopupMenu.AuthManagerPanel.Label.Text"));
        label.setFont(GlobalStyles.Fonts.createRegular(12));
        panel.add(label);

        panel.setFocusable(true);
        panel.getAccessibleContext().setAccessibleName(messages.get("AuthAndSecurityPopupMenu.AuthManagerPanel.Label.Text"));
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    openAuthManagerDialog();
                }
            }
        });
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openAuthManagerDialog();
            }
        });
        return panel;
    }

    private void openAuthManagerDialog() {
        setVisible(false);
        // Unlike the WS-Security row, this row always records the project-level event, whatever is
        // selected.
        Analytics.getAnalyticsManager().trackEvent(new ProjectOpenAuthManagerEvent());
        Registries.getActionRegistry().getAction("AuthManagerAction").perform(ModelSupport.getSelectedProject(), null);
    }

    @Override
    public void addSeparator() {
        // Replaces the default popup separator with a line in the style's border colour.
        add(new HorizontalLine(style.getBorderColor()));
    }

    private class AuthAndSecurityMouseAdapter extends MouseAdapter {
        private JPanel panel;

        public AuthAndSecurityMouseAdapter(JPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Moving the mouse out resets the colour even if the row still has keyboard focus.
            panel.setBackground(style.getBackgroundColor());
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            panel.setBackground(style.getBackgroundHoveredColor());
        }
    }
}
