/*
 * Builds a toolbar item that shows whether the proxy is on and lets the user switch it on or off
 * from a drop-down popup, by mouse or by keyboard. Construction builds the popup rows, reads the
 * current state through selectProxyMenuItem and writes it back through setProxyState.
 * setProxyState stores ENABLE_PROXY, and AUTO_PROXY when no manual host and port exist, in the
 * application settings and then calls ProxyUtils.updateProxyFromSettings. The popup marks the
 * current state by giving that row the style's selected background, and the keyboard handlers read
 * those backgrounds together with lastHoveredPanel to move a highlight. A static instance lets
 * updateProxyButtonAndTooltip refresh the toolbar icon and the row colors after settings change
 * elsewhere.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.settings.ProxySettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.global.ConfigureProxyEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.toolbar.ToolbarItem;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.HorizontalLine;
import com.welvitro.soapui.ui.components.dropdownmenu.DropDownMenu;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.PopupMenuEvent;

import net.miginfocom.swing.MigLayout;

/**
 * ApplyProxyToolbarButton works with a Dropdown button in the Toolbar.
 * Dropdown button shows current proxy status (On or Off),
 * provides ability to switch proxy on and off,
 * and use Keyboard opportunities for this operations
 */

public class ApplyProxyToolbarButton implements ToolbarItem {

    /**
     * Row the highlight is on. A null lastHoveredPanel means no row is highlighted, and the
     * keyboard handlers then treat the selected row as the cursor position.
     */
    enum ProxyPopupMenuPanel {
        None, ProxyOn, ProxyOff, Help
    }

    /**
     * Message bundle that supplies the tooltip text and the help link text.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(SoapUICore.class);

    /**
     * Suffixes appended to ON_PROXY by setProxyMenuItemLabel, giving for example "Proxy ON
     * (automatic)".
     */
    private static final String ON_PROXY_AUTO = " (automatic)";
    private static final String ON_PROXY_MANUAL = " (manual)";
    /**
     * OFF_PROXY also serves as the action command for setProxyState: only this exact string
     * disables the proxy, and any other string, including "", enables it.
     */
    private static final String OFF_PROXY = "Proxy OFF";
    private static final String ON_PROXY = "Proxy ON";
    private static final String LABEL_PROXY = "Proxy";
    /**
     * Position returned by getToolbarIndex.
     */
    public static final int PROXY_INDEX = 5;
    /**
     * Used as the minimum, preferred and maximum size, so the drop-down stays 86 by 32 pixels
     * whatever space the toolbar layout offers.
     */
    public static final int DROP_DOWN_MENU_WIDTH = 86;
    public static final int DROP_DOWN_MENU_HEIGHT = 32;
    public static final Font DEFAULT_FONT = FontFactory.createRegular();
    /**
     * Accessible description placed on whichever row was last chosen by keyboard.
     */
    public static final String SELECTED = "Selected";
    private static final String PROXY_SETTINGS = "Proxy settings";

    /**
     * Returned by getComponent; it holds the PROXY_SETTINGS label followed by the drop-down.
     */
    private JPanel wrapperPanel;
    private DropDownMenu dropDownMenu;
    /**
     * proxyOnMenuItemPanel and onProxyPanel end up referring to the same panel, as do
     * proxyOffMenuItemPanel and offProxyPanel. The row builders assign the second field and return
     * the panel to the ProxyPopupMenu constructor, which assigns the first. Both stay null until
     * the popup is built, which is why selectProxyMenuItem checks them.
     */
    private JPanel proxyOnMenuItemPanel;
    private JLabel proxyOnMenuItemTextLabel;
    private JPanel proxyOffMenuItemPanel;
    private JPanel onProxyPanel;
    private JPanel offProxyPanel;
    /**
     * Every constructor call overwrites this, so it holds the most recently built button.
     * getInstanceProxyButtonAction creates a button only when none exists yet.
     */
    private static ApplyProxyToolbarButton instanceProxyButtonAction;

    /**
     * The background colors also encode state: the selected color marks the row for the current
     * proxy state, and the hovered color marks the highlight. The handlers compare backgrounds
     * with equals, so these colors must stay distinct from each other and from the normal
     * background.
     */
    private final ComboBoxStyle style = GlobalStyles.getToolbarDropDownStyle();

    public ApplyProxyToolbarButton() {
        instanceProxyButtonAction = this;
        prepareComponent();
    }

    private void prepareComponent() {
        wrapperPanel = new JPanel();
        wrapperPanel.setBackground(GlobalStyles.getTransparent());
        dropDownMenu = buildDropDownMenu();
        // The drop-down must be built first because building its popup creates the rows that
        // selectProxyMenuItem colors. Passing the returned ON_PROXY or OFF_PROXY to setProxyState
        // re-applies the current state at startup. If the proxy is on but the manual host or port
        // is empty, this also switches to automatic mode.
        setProxyState(selectProxyMenuItem());
        JLabel label = new JLabel(PROXY_SETTINGS);
        wrapperPanel.add(label);
        wrapperPanel.add(dropDownMenu);
    }

    /**
     * ProxyPopupMenu is a custom JPopupMenu that is used to implement Keyboard opportunities
     */
    public class ProxyPopupMenu extends JPopupMenu {
        /**
         * Bottom row, holding the help link. It is reached by keyboard Down from the Off row or by
         * the mouse.
         */
        private JPanel helpLinkPanel;
        /**
         * Row currently drawn with the hovered background, or null. It is reset to null whenever
         * the popup closes, so each opening starts with the cursor on the selected row.
         */
        private ProxyPopupMenuPanel lastHoveredPanel;

        /**
         * Builds the three rows and wires keyboard navigation and close handling. The row builders
         * also fill the outer class fields, so outer methods can recolor the rows once the popup
         * exists.
         */
        public ProxyPopupMenu() {
            this.setBackground(style.getBackgroundColor());
            this.setBorder(BorderFactory.createLineBorder(style.getBorderColor()));
            proxyOnMenuItemPanel = buildProxyOnMenuItemPanel();
            proxyOffMenuItemPanel = buildProxyOffMenuItemPanel();
            helpLinkPanel = buildHelpLinkPanel();
            add(proxyOnMenuItemPanel);
            add(proxyOffMenuItemPanel);
            add(helpLinkPanel);
            this.requestFocus();
            this.addMenuKeyListener(new MenuKeyListener() {
                @Override
                public void menuKeyTyped(MenuKeyEvent e) {

                }

                @Override
                public void menuKeyPressed(MenuKeyEvent e) {
                    // Down moves the highlight one row toward the help link. From Off it moves to
                    // Help. From On, which can only be highlighted while Off is selected, the
                    // highlight is cleared so the cursor rests on the selected Off row. With no
                    // highlight the start is the selected row: On selected highlights Off, and Off
                    // selected highlights Help. Help has no row below it, so Down there does
                    // nothing.
                    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                        if (lastHoveredPanel != null) {
                            if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff) {
                                proxyOffMenuItemPanel.setBackground(style.getBackgroundColor());
                                helpLinkPanel.setBackground(style.getBackgroundHoveredColor());
                                lastHoveredPanel = ProxyPopupMenuPanel.Help;
                            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOn &&
                                       proxyOffMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                                clearHovered(proxyOnMenuItemPanel);
                            }
                        } else {
                            if (proxyOnMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                                proxyOffMenuItemPanel.setBackground(style.getBackgroundHoveredColor());
                                lastHoveredPanel = ProxyPopupMenuPanel.ProxyOff;
                            } else if (proxyOffMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                                helpLinkPanel.setBackground(style.getBackgroundHoveredColor());
                                lastHoveredPanel = ProxyPopupMenuPanel.Help;
                            }
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                        // Up mirrors Down. From Help the highlight moves to Off, unless Off is
                        // selected; then it is cleared and the cursor rests on Off. From Off with
                        // On selected, the highlight is cleared, leaving the cursor on On. With no
                        // highlight and Off selected, On is highlighted. With On selected nothing
                        // happens, because On is the top row.
                        if (lastHoveredPanel != null) {
                            if (lastHoveredPanel == ProxyPopupMenuPanel.Help &&
                                !proxyOffMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                                proxyOffMenuItemPanel.setBackground(style.getBackgroundHoveredColor());
                                helpLinkPanel.setBackground(style.getBackgroundColor());
                                lastHoveredPanel = ProxyPopupMenuPanel.ProxyOff;
                            } else if (lastHoveredPanel == ProxyPopupMenuPanel.Help
                                       && proxyOffMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                                clearHovered(helpLinkPanel);
                            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff &&
                                       proxyOnMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                                clearHovered(proxyOffMenuItemPanel);
                            }
                        } else {
                            if (proxyOffMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                                proxyOnMenuItemPanel.setBackground(style.getBackgroundHoveredColor());
                                lastHoveredPanel = ProxyPopupMenuPanel.ProxyOn;
                            }
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        // No highlight means the cursor is on the row already selected, so Enter
                        // has nothing to apply.
                        if (lastHoveredPanel == null) {
                            return;
                        }
                        invokeMouseClickedEvent();
                    }
                }

                @Override
                public void menuKeyReleased(MenuKeyEvent e) {

                }
            });
            // Cancel and hide both run onPopupMenuClosed, so a highlight does not carry over to
            // the next opening. The setVisible(false) calls in the row handlers reach this path
            // too.
            this.addPopupMenuListener(new PopupMenuListenerAdapter() {
                @Override
                public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
                    onPopupMenuClosed();
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                    onPopupMenuClosed();
                }
            });
        }

        @Override
        public void addSeparator() {
            // Separators added to this popup are a HorizontalLine in the border color instead of
            // the default separator.
            add(new HorizontalLine(style.getBorderColor()));
        }

        private void onPopupMenuClosed() {
            setLastHoveredPanelBackgroundColor();
            lastHoveredPanel = null;
        }

        /**
         * Enter reuses the mouse handlers. It builds one synthetic MouseEvent, with this popup as
         * its source and a click count of 1, and passes it to every mouse listener of the
         * highlighted row. For Help, the listeners come from the panel's first child, the link
         * label, because the panel's own listeners only handle hover.
         */
        private void invokeMouseClickedEvent() {
            MouseListener[] mouseListeners = null;
            if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff) {
                mouseListeners = proxyOffMenuItemPanel.getMouseListeners();
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOn) {
                mouseListeners = proxyOnMenuItemPanel.getMouseListeners();
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.Help) {
                mouseListeners = helpLinkPanel.getComponent(0).getMouseListeners();
            }
            if (mouseListeners != null) {
                MouseEvent mouseEvent = new MouseEvent(this, 0, (long) 0, 0, 100, 100, 1, false);
                for (MouseListener listener : mouseListeners) {
                    listener.mouseClicked(mouseEvent);
                }
            }
        }

        /**
         * Puts the row named by lastHoveredPanel back to the normal background. An On or Off row
         * that is selected keeps its selected color. Help is never selected, so it is always
         * reset.
         */
        private void setLastHoveredPanelBackgroundColor() {
            if (lastHoveredPanel == null) {
                return;
            }
            if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOn && !proxyOnMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                proxyOnMenuItemPanel.setBackground(style.getBackgroundColor());
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.ProxyOff && !proxyOffMenuItemPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                proxyOffMenuItemPanel.setBackground(style.getBackgroundColor());
            } else if (lastHoveredPanel == ProxyPopupMenuPanel.Help) {
                helpLinkPanel.setBackground(style.getBackgroundColor());
            }
        }

        private JPanel buildProxyOnMenuItemPanel() {
            // MigLayout gaps: 7 pixels before the icon, 5 between icon and text, 11 after, and 3
            // above and below. The text label stays empty here and is filled by
            // setProxyMenuItemLabel.
            onProxyPanel = new JPanel(new MigLayout("", "7[]5[]11", "3[]3"));
            onProxyPanel.setBackground(style.getBackgroundColor());
            JLabel labelWithIcon = new JLabel();
            labelWithIcon.setIcon(SVGCollectionManager.getOrCreateImage("/proxy_on.svg", SVGIconState.DEFAULT));
            onProxyPanel.add(labelWithIcon);
            proxyOnMenuItemTextLabel = new JLabel();
            proxyOnMenuItemTextLabel.setForeground(style.getFontColor());
            proxyOnMenuItemTextLabel.setFont(DEFAULT_FONT);
            onProxyPanel.add(proxyOnMenuItemTextLabel);

            onProxyPanel.setFocusable(true);
            onProxyPanel.setFocusTraversalKeysEnabled(true);
            onProxyPanel.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter or Space on the focused row turns the proxy on. The event is tracked
                    // only when the stored ENABLE_PROXY is false; with the default of true, an
                    // unset value counts as already on. Unlike the mouse path, this path also
                    // moves the SELECTED accessible description to this row.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                        if (!ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, true)) {
                            Analytics.getAnalyticsManager().trackEvent(new ConfigureProxyEvent(true));
                        }
                        // Any string other than OFF_PROXY enables the proxy. Here
                        // setVisible(false) resolves to the enclosing popup, since the adapter is
                        // not a component.
                        setProxyState("");
                        setVisible(false);
                        onProxyPanel.getAccessibleContext().setAccessibleDescription(SELECTED);
                        offProxyPanel.getAccessibleContext().setAccessibleDescription("");
                    }
                }
            });
            onProxyPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, true)) {
                        Analytics.getAnalyticsManager().trackEvent(new ConfigureProxyEvent(true));
                    }
                    setProxyState("");
                    setVisible(false);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // The selected row keeps its color when the pointer leaves. Only a highlight
                    // is cleared, and clearing it also sets lastHoveredPanel to null.
                    if (!onProxyPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                        clearHovered(onProxyPanel);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // setFocusOnProxyButton runs before lastHoveredPanel is updated, so it resets
                    // the previously highlighted row.
                    setFocusOnProxyButton(onProxyPanel);
                    lastHoveredPanel = ProxyPopupMenuPanel.ProxyOn;
                }
            });
            // Focus handling mirrors the mouse handlers, so focus traversal highlights rows the
            // same way hovering does.
            onProxyPanel.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    setFocusOnProxyButton(onProxyPanel);
                    lastHoveredPanel = ProxyPopupMenuPanel.ProxyOn;
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (!onProxyPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                        clearHovered(onProxyPanel);
                    }
                }
            });
            return onProxyPanel;
        }

        private JPanel buildProxyOffMenuItemPanel() {
            // Same layout as the On row. The Off text is fixed, so its accessible name is set once
            // here.
            offProxyPanel = new JPanel(new MigLayout("", "7[]5[]11", "3[]3"));
            offProxyPanel.setBackground(style.getBackgroundColor());
            JLabel labelWithIcon = new JLabel();
            labelWithIcon.setIcon(SVGCollectionManager.getOrCreateImage("/proxy_off.svg", SVGIconState.DEFAULT));
            offProxyPanel.add(labelWithIcon);
            JLabel textLabel = new JLabel(OFF_PROXY);
            textLabel.setForeground(style.getFontColor());
            textLabel.setFont(DEFAULT_FONT);
            offProxyPanel.add(textLabel);
            offProxyPanel.setFocusable(true);
            offProxyPanel.setFocusTraversalKeysEnabled(true);
            offProxyPanel.getAccessibleContext().setAccessibleName(textLabel.getText());
            offProxyPanel.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                        // The change is tracked only when the stored setting says the proxy is on,
                        // that is, when this choice actually turns it off.
                        if (ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, true)) {
                            Analytics.getAnalyticsManager().trackEvent(new ConfigureProxyEvent(false));
                        }
                        setProxyState(OFF_PROXY);
                        setVisible(false);
                        onProxyPanel.getAccessibleContext().setAccessibleDescription("");
                        offProxyPanel.getAccessibleContext().setAccessibleDescription(SELECTED);
                    }
                }
            });
            offProxyPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (ApplicationEnvironment.getSettings().getBoolean(ProxySettings.ENABLE_PROXY, true)) {
                        Analytics.getAnalyticsManager().trackEvent(new ConfigureProxyEvent(false));
                    }
                    setProxyState(OFF_PROXY);
                    setVisible(false);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    if (!offProxyPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                        clearHovered(offProxyPanel);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    setFocusOnProxyButton(offProxyPanel);
                    lastHoveredPanel = ProxyPopupMenuPanel.ProxyOff;
                }
            });
            offProxyPanel.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    setFocusOnProxyButton(offProxyPanel);
                    lastHoveredPanel = ProxyPopupMenuPanel.ProxyOff;
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (!offProxyPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                        clearHovered(offProxyPanel);
                    }
                }
            });
            return offProxyPanel;
        }

        /**
         * Highlights the given row unless it is the selected one, then resets the row highlighted
         * before it. Callers set lastHoveredPanel afterwards.
         */
        private void setFocusOnProxyButton(JPanel proxyPanel) {
            if (!proxyPanel.getBackground().equals(style.getBackgroundSelectedColor())) {
                proxyPanel.setBackground(style.getBackgroundHoveredColor());
                setLastHoveredPanelBackgroundColor();
            }
        }

        private JPanel buildHelpLinkPanel() {
            // A one-pixel top border separates the help row from the two state rows, and 35 pixels
            // of space follow the link.
            JPanel panel = new JPanel(new MigLayout("", "7[]35", "3[]3"));
            panel.setBackground(style.getBackgroundColor());
            panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, style.getBorderColor()));
            JLabel labelWithLink = UISupport.createLabelLink("/configure/preferences/proxy.html",
                    messages.get("Proxy.Helplink"));
            labelWithLink.setForeground(GlobalStyles.Common.HYPERLINK_COLOR);
            labelWithLink.setFont(DEFAULT_FONT);
            labelWithLink.setOpaque(false);
            labelWithLink.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Clicking the link drops the highlight. This is also the listener Enter
                    // reaches through invokeMouseClickedEvent when Help is highlighted.
                    clearHovered(panel);
                }
            });
            panel.add(labelWithLink);
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    // Moving onto the child link label fires mouseExited on the panel while the
                    // pointer is still inside it. The highlight is therefore cleared only when the
                    // point lies outside the panel's size. For a 120 by 24 panel, a point at (50,
                    // 10) keeps the highlight and a point at (130, 10) clears it.
                    Rectangle panelBounds = e.getComponent().getBounds();
                    Point currentPoint = e.getPoint();
                    if (currentPoint.x < 0 || currentPoint.x >= panelBounds.width
                        || currentPoint.y < 0 || currentPoint.y >= panelBounds.height) {

                        clearHovered(panel);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // The panel is colored first and lastHoveredPanel is changed last, so
                    // setLastHoveredPanelBackgroundColor resets the row hovered before.
                    panel.setBackground(style.getBackgroundHoveredColor());
                    setLastHoveredPanelBackgroundColor();
                    lastHoveredPanel = ProxyPopupMenuPanel.Help;
                }
            });
            return panel;
        }

        /**
         * Removing a highlight also forgets it, so the keyboard handlers fall back to the selected
         * row.
         */
        private void clearHovered(JPanel panel) {
            panel.setBackground(style.getBackgroundColor());
            lastHoveredPanel = null;
        }

    }

    private DropDownMenu buildDropDownMenu() {
        // The popup is created first because its construction builds the rows the outer class
        // recolors later. The toolbar icon starts as the on icon; updateProxyButtonAndTooltip
        // swaps it to match the actual state.
        ProxyPopupMenu proxyPopupMenu = new ProxyPopupMenu();
        DropDownMenu dropDownMenu = new DropDownMenu(
                SVGCollectionManager.getOrCreateImage("/proxy_on_toolbar.svg", SVGIconState.DEFAULT),
                SVGCollectionManager.getOrCreateImage("/proxy_on_toolbar.svg", SVGIconState.HOVERED),
                LABEL_PROXY, proxyPopupMenu, style);
        dropDownMenu.setBackground(style.getBackgroundColor());
        dropDownMenu.setForeground(style.getFontColor());
        dropDownMenu.setBorder(BorderFactory.createLineBorder(style.getBorderColor()));
        dropDownMenu.setToolTipText(messages.get("ApplyProxyToolbarButton.Tooltip"));

        Dimension dropDownMenuSize = new Dimension(DROP_DOWN_MENU_WIDTH, DROP_DOWN_MENU_HEIGHT);
        dropDownMenu.setMinimumSize(dropDownMenuSize);
        dropDownMenu.setPreferredSize(dropDownMenuSize);
        dropDownMenu.setMaximumSize(dropDownMenuSize);

        return dropDownMenu;
    }

    /**
     * Returns true when either the stored host or the stored port is null or empty. For example, a
     * host that is set with an empty port gives true; only both present gives false.
     */
    private boolean emptyManualSettings() {
        if (!StringUtils.isNullOrEmpty(ApplicationEnvironment.getSettings().getString(ProxySettings.HOST, ""))
            && !StringUtils.isNullOrEmpty(ApplicationEnvironment.getSettings().getString(ProxySettings.PORT, ""))) {
            return false;
        }
        return true;
    }

    /**
     * Lazily creates a button when none has been built yet; otherwise returns the most recently
     * constructed one.
     */
    public static ApplyProxyToolbarButton getInstanceProxyButtonAction() {
        if (instanceProxyButtonAction == null) {
            instanceProxyButtonAction = new ApplyProxyToolbarButton();
        }
        return instanceProxyButtonAction;
    }

    /**
     * Refreshes the shared instance after proxy settings change. It picks the on or off toolbar
     * icon from ProxyUtils.isProxyEnabled, then recolors the popup rows and relabels the On row
     * through selectProxyMenuItem, ignoring its return value. Calling it before any button exists
     * creates one.
     */
    public static void updateProxyButtonAndTooltip() {
        ApplyProxyToolbarButton currentInstance = ApplyProxyToolbarButton.getInstanceProxyButtonAction();
        DropDownMenu dropDownMenu = currentInstance.dropDownMenu;
        if (ProxyUtils.isProxyEnabled()) {
            if (dropDownMenu != null) {
                dropDownMenu.updateIcons(SVGCollectionManager.getOrCreateImage("/proxy_on_toolbar.svg", SVGIconState.DEFAULT),
                        SVGCollectionManager.getOrCreateImage("/proxy_on_toolbar.svg", SVGIconState.HOVERED));
            }
        } else if (dropDownMenu != null) {
            dropDownMenu.updateIcons(SVGCollectionManager.getOrCreateImage("/proxy_off_toolbar.svg", SVGIconState.DEFAULT),
                    SVGCollectionManager.getOrCreateImage("/proxy_off_toolbar.svg", SVGIconState.HOVERED));
        }
        currentInstance.selectProxyMenuItem();
    }

    public JComponent getComponent() {
        // Fixes the wrapper's preferred size to what its layout computes now: the label width plus
        // the fixed-size drop-down.
        Dimension prefWrappedPanelSize = wrapperPanel.getLayout().preferredLayoutSize(wrapperPanel);
        wrapperPanel.setPreferredSize(prefWrappedPanelSize);
        wrapperPanel.repaint();
        return wrapperPanel;
    }

    private void setProxyMenuItemLabel() {
        // The On row reads automatic when auto proxy is set, or when the manual host or port is
        // missing, since setProxyState switches to automatic in that case. Otherwise it reads
        // manual.
        if (ProxyUtils.isAutoProxy() || emptyManualSettings()) {
            if (proxyOnMenuItemTextLabel != null) {
                proxyOnMenuItemTextLabel.setText(ON_PROXY + ON_PROXY_AUTO);
                onProxyPanel.getAccessibleContext().setAccessibleName(ON_PROXY + ON_PROXY_AUTO);
            }
        } else {
            if (proxyOnMenuItemTextLabel != null) {
                proxyOnMenuItemTextLabel.setText(ON_PROXY + ON_PROXY_MANUAL);
                onProxyPanel.getAccessibleContext().setAccessibleName(ON_PROXY + ON_PROXY_MANUAL);
            }
        }
    }

    /**
     * Gives the row for the current enabled state the selected background and the other row the
     * normal one, then returns ON_PROXY or OFF_PROXY. The finally block relabels the On row on
     * both paths, including the early return of ON_PROXY. The null checks cover calls made before
     * the popup rows exist.
     */
    public String selectProxyMenuItem() {
        try {
            if (ProxyUtils.isProxyEnabled()) {
                if (proxyOnMenuItemPanel != null) {
                    proxyOnMenuItemPanel.setBackground(style.getBackgroundSelectedColor());
                }
                if (proxyOffMenuItemPanel != null) {
                    proxyOffMenuItemPanel.setBackground(style.getBackgroundColor());
                }
                return ON_PROXY;
            } else {
                if (proxyOnMenuItemPanel != null) {
                    proxyOnMenuItemPanel.setBackground(style.getBackgroundColor());
                }
                if (proxyOffMenuItemPanel != null) {
                    proxyOffMenuItemPanel.setBackground(style.getBackgroundSelectedColor());
                }
            }
        } finally {
            setProxyMenuItemLabel();
        }
        return OFF_PROXY;
    }

    /**
     * Stores the chosen state and then applies it. Turning the proxy on in manual mode with no
     * host or port first switches to automatic mode, so this path does not enable an empty manual
     * address. The settings are written before ProxyUtils.updateProxyFromSettings reads them.
     */
    public void setProxyState(String actionCommand) {
        if (actionCommand.equals(OFF_PROXY)) {
            ApplicationEnvironment.getSettings().setBoolean(ProxySettings.ENABLE_PROXY, false);
        } else {
            if (!ProxyUtils.isAutoProxy() && emptyManualSettings()) {
                ApplicationEnvironment.getSettings().setBoolean(ProxySettings.AUTO_PROXY, true);
            }
            ApplicationEnvironment.getSettings().setBoolean(ProxySettings.ENABLE_PROXY, true);
        }
        ProxyUtils.updateProxyFromSettings();
    }

    public int getToolbarIndex() {
        return PROXY_INDEX;
    }

    public boolean needsMargin() {
        return true;
    }
}
