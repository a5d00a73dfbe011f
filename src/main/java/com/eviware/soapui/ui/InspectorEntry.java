/*
 * Wraps an inspector's component in a panel with a clickable header (toggle button, title label
 * with icon, optional help button) that shows or hides the component. activate and deactivate flip
 * isExpanded, tell the inspector, swap the header icon, background and border, notify the optional
 * listener and queue the parent-update runnable on the event thread. Mouse, key and focus
 * listeners on the header route into those two methods and into the hover/normal colour helpers,
 * which read isExpanded to pick icons. Inspector property changes keep title, icon and tooltip in
 * sync and collapse the entry when the inspector is disabled. An inspector whose component name
 * matches the add-test-step expandable panel name gets different gaps, moved between the header
 * and the toggle button on each toggle.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.Inspector;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.AddTestStepPanel;
import com.welvitro.soapui.ui.components.ExpandableInspectorListener;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Wrapper for an Inspector, provides a title and handles activate/deactivate functionality
 */

public class InspectorEntry extends JPanel implements Releasable, PropertyChangeListener {
    /**
     * Also used as the toggle button's minimum height, so the header row is never shorter than
     * this.
     */
    public static final int HEADER_HEIGHT = 26;
    public static final Icon EXPANDED_ICON = SVGCollectionManager.getOrCreateImage("/expanded_navigator_inspector.svg", SVGIconState.DEFAULT);
    public static final Icon EXPANDED_HOVER_ICON = SVGCollectionManager.getOrCreateImage("/expanded_navigator_inspector.svg", SVGIconState.HOVERED);
    public static final Icon COLLAPSED_ICON = SVGCollectionManager.getOrCreateImage("/collapsed_navigator_inspector.svg", SVGIconState.DEFAULT);
    public static final Icon COLLAPSED_HOVER_ICON = SVGCollectionManager.getOrCreateImage("/collapsed_navigator_inspector.svg", SVGIconState.HOVERED);
    private static final int SINGLE_GAP = 8;
    private static final Color HEADER_HOVER_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
    private static final Border HEADER_TOP_BORDER = BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.Common.BORDER_COLOR);
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();
    private static final Border LAST_COMPONENT_BORDER = BorderFactory.createEmptyBorder(0, SINGLE_GAP, SINGLE_GAP, SINGLE_GAP);
    private static final String EXPANDED = "expanded";
    private static final String COLLAPSED = "collapsed";
    /**
     * Header background used while collapsed; if set to null, updateHeaderBackgroundColor falls
     * back to headerBackgroundColor in both states.
     */
    private Color collapsedHeaderBackgroundColor = GlobalStyles.Common.INSPECTOR_HEADER_BACKGROUND;
    private Color headerBackgroundColor = GlobalStyles.Common.INSPECTOR_HEADER_BACKGROUND;
    /**
     * Header background for expandable components while expanded, applied only by the hover and
     * normal colour helpers, not by the setter.
     */
    private Color expandableComponentBackground = GlobalStyles.Common.BACKGROUND_COLOR;

    private final JComponent inspectorComponent;
    private final Inspector inspector;
    private boolean isExpanded;
    private JButton toggleButton;
    private JLabel titleLabel;
    private JPanel headerPanel;
    private boolean isExpandableComponent;
    private Border headerPanelCustomBorder;
    /**
     * When true, each header click posts an InspectorStateChangedMessage on the event bus.
     */
    private boolean sendInspectorStateChangedMessage;
    /**
     * When true, deactivate clears the header border and activate restores it through
     * updateHeaderPanelBorder.
     */
    private boolean removeHeaderPanelBorderOnDeactivate;

    private Runnable onParentUpdateRunnable = null;
    private HeaderPanelMouseListener headerPanelMouseListener;

    private ExpandableInspectorListener expandableInspectorListener;

    public InspectorEntry(Inspector inspector) {
        this(inspector, null, false, true, false);
    }

    /**
     * The layout's "hidemode 3" makes the hidden inspector component take no space, so a collapsed
     * entry is only as tall as its header row; the second row grows to fill when the component is
     * shown.
     */
    public InspectorEntry(Inspector inspector, Border headerPanelCustomBorder, boolean sendInspectorStateChangedMessage, boolean setInspectorComponentBorder, boolean removeHeaderPanelBorderOnDeactivate) {
        super(new MigLayout("hidemode 3", "0[fill, grow]0", "0[]0[fill, grow]0"));
        setBorder(EMPTY_BORDER);

        this.inspector = inspector;
        this.headerPanelCustomBorder = headerPanelCustomBorder;
        this.removeHeaderPanelBorderOnDeactivate = removeHeaderPanelBorderOnDeactivate;
        this.sendInspectorStateChangedMessage = sendInspectorStateChangedMessage;

        inspectorComponent = inspector.getComponent();
        String inspectorComponentName = inspectorComponent.getName();

        // Expandable mode is chosen only when the component's name equals the add-test-step
        // expandable panel name; a null name leaves it off.
        if (inspectorComponentName != null && inspectorComponentName.equals(AddTestStepPanel.getExpandablePanelName())) {
            isExpandableComponent = true;
        }

        this.inspector.addPropertyChangeListener(this);
        // Entries start collapsed: isExpanded defaults to false and the toggle button is built
        // with COLLAPSED_ICON, so this keeps the component in step with that state.
        inspectorComponent.setVisible(false);
        inspectorComponent.setMaximumSize(null);

        if (isExpandableComponent) {
            // In expandable mode the 16-pixel side gaps sit on the header itself while collapsed;
            // activate moves them onto the toggle button.
            add(buildHeaderPanel(), "wrap, gapleft 16, gapright 16");
        } else {
            if (setInspectorComponentBorder) {
                inspectorComponent.setBorder(LAST_COMPONENT_BORDER);
            }
            add(buildHeaderPanel(), "wrap");
        }

        add(inspectorComponent);
        revalidate();
        repaint();
    }

    public void setExpandableInspectorListener(ExpandableInspectorListener expandableInspectorListener) {
        this.expandableInspectorListener = expandableInspectorListener;
    }

    public void updateHeaderPanelCustomBorder(Border headerPanelCustomBorder) {
        this.headerPanelCustomBorder = headerPanelCustomBorder;
        updateHeaderPanelBorder();
    }

    public void setHeaderBackgroundColor(Color headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
        updateHeaderBackgroundColor();
    }

    public void setExpandableComponentBackground(Color expandableComponentBackgroundColor) {
        // Not applied immediately; it takes effect the next time the hover or normal colour
        // helpers run for an expandable component.
        this.expandableComponentBackground = expandableComponentBackgroundColor;
    }

    public void setCollapsedHeaderBackgroundColor(Color collapsedHeaderBackgroundColor) {
        this.collapsedHeaderBackgroundColor = collapsedHeaderBackgroundColor;
        updateHeaderBackgroundColor();
    }

    public void setOnParentUpdate(@Nullable Runnable onParentUpdate) {
        this.onParentUpdateRunnable = onParentUpdate;
    }

    /**
     * Must run before any border or background update, because those write to headerPanel, which
     * is first assigned here.
     */
    private Component buildHeaderPanel() {
        String columns;
        if (isExpandableComponent) {
            // Left inset, 4-pixel gap between toggle button and title, then push so an optional
            // help button sits at the right edge with an 8-pixel inset; expandable mode has no
            // left inset because its gap comes from component constraints.
            columns = "0[]4[]push[]8";
        } else {
            columns = "8[]4[]push[]8";
        }
        headerPanel = new JPanel(new MigLayout("", columns, "0[align baseline,fill,grow]0"));
        updateHeaderPanelBorder();
        updateHeaderBackgroundColor();

        // One listener instance is shared by the header, the toggle button and the title label, so
        // a click on any of them toggles the entry; the button has no action listener, so mouse
        // clicks reach it only through this.
        headerPanelMouseListener = new HeaderPanelMouseListener(headerPanel);
        headerPanel.addMouseListener(headerPanelMouseListener);
        headerPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));

        String inspectorDescription = inspector.getDescription();
        if (StringUtils.hasContent(inspectorDescription)) {
            headerPanel.setToolTipText(inspectorDescription);
        }

        toggleButton = new JButton(COLLAPSED_ICON);
        toggleButton.setBorder(BorderFactory.createEmptyBorder());
        toggleButton.setMinimumSize(new Dimension(EXPANDED_ICON.getIconWidth(), HEADER_HEIGHT));
        toggleButton.setContentAreaFilled(false);
        toggleButton.addMouseListener(headerPanelMouseListener);
        toggleButton.setFocusable(true);
        toggleButton.getAccessibleContext().setAccessibleName(inspector.getTitle());
        toggleButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Keyboard toggling for the focused button; the event is consumed and focus is
                // requested again because in expandable mode the button is removed and re-added to
                // the header, which can move focus away.
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    e.consume();
                    if (isExpanded) {
                        deactivate();
                    } else {
                        activate();
                    }
                    toggleButton.requestFocusInWindow();
                }
            }
        });
        toggleButton.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                applyHoverStateColors();
            }

            @Override
            public void focusLost(FocusEvent e) {
                applyNormalStateColors();
            }
        });
        headerPanel.add(toggleButton);

        // The enclosing border calls here reach the InspectorEntry itself, so a 2-pixel highlight
        // is drawn round the whole entry while the toggle button has focus, and the entry border
        // becomes null on focus loss.
        toggleButton.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                setBorder(BorderFactory.createLineBorder(GlobalColors.PARADISE_BEACH_WATER, 2));
            }

            @Override
            public void focusLost(FocusEvent e) {
                setBorder(null);
            }
        });

        titleLabel = new JLabel(inspector.getTitle());
        titleLabel.setFont(FontFactory.createRegular());
        titleLabel.setIcon(inspector.getIcon());
        titleLabel.setIconTextGap(0);
        titleLabel.addMouseListener(headerPanelMouseListener);
        headerPanel.add(titleLabel);

        // A help button is added only when the inspector supplies a help link, making it the third
        // header column.
        if (inspector.getHelpLink() != null) {
            JButton toolbarButton = UISupport.createToolbarButton(new ShowOnlineHelpAction(inspector.getHelpLink()));
            toolbarButton.setContentAreaFilled(false);
            headerPanel.add(toolbarButton);
        }

        return headerPanel;
    }

    /**
     * A custom border, when set, wins over the default one-pixel top separator line.
     */
    public void updateHeaderPanelBorder() {
        if (headerPanelCustomBorder != null) {
            headerPanel.setBorder(headerPanelCustomBorder);
        } else {
            headerPanel.setBorder(HEADER_TOP_BORDER);
        }
    }

    /**
     * Replaces whatever header border is set; a later updateHeaderPanelBorder call brings back the
     * custom or top border.
     */
    public void updateExpandedStateBorders() {
        headerPanel.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Has no effect while collapsed, so callers must call it again after expanding.
     */
    public void setComponentsBorders(Border border) {
        if (isExpanded) {
            inspectorComponent.setBorder(border);
        }
    }

    /**
     * Example: with the default fields both colours are INSPECTOR_HEADER_BACKGROUND, so the header
     * looks the same in either state until one setter changes a colour.
     */
    private void updateHeaderBackgroundColor() {
        if (collapsedHeaderBackgroundColor != null && !isExpanded) {
            headerPanel.setBackground(collapsedHeaderBackgroundColor);
        } else {
            headerPanel.setBackground(headerBackgroundColor);
        }
    }

    /**
     * Last entries get an 8-pixel bottom gap, the same shape as LAST_COMPONENT_BORDER; other
     * entries get side gaps only.
     */
    public void setLastComponentBorder(boolean isLastComponent) {
        if (isLastComponent) {
            inspectorComponent.setBorder(BorderFactory.createEmptyBorder(0, SINGLE_GAP, SINGLE_GAP, SINGLE_GAP));
        } else {
            inspectorComponent.setBorder(BorderFactory.createEmptyBorder(0, SINGLE_GAP, 0, SINGLE_GAP));
        }
    }

    /**
     * Sets isExpanded before anything else, because updateHeaderBackgroundColor and the listener
     * read it to reflect the new state.
     */
    public void activate() {
        isExpanded = true;
        inspector.activate();
        inspectorComponent.setVisible(true);

        if (isExpandableComponent) {
            // Relies on the header staying this panel's first child and the toggle button staying
            // the header's first child; both are re-inserted at index 0 to keep that true for the
            // next toggle.
            remove(0); // remove header
            headerPanel.remove(0); // remove toggle button
            headerPanel.add(toggleButton, "gapleft 16", 0);
            add(headerPanel, "wrap", 0); // add Header
        }

        if (removeHeaderPanelBorderOnDeactivate) {
            updateHeaderPanelBorder();
        }

        updateHeaderBackgroundColor();

        if (expandableInspectorListener != null) {
            expandableInspectorListener.stateUpdated(this);
        }
        // The parent refresh is queued after the layout changes above, so it runs once this toggle
        // has finished.
        updateParent();
        toggleButton.setIcon(EXPANDED_ICON);
        updateAccessibleDescription();
    }

    /**
     * Mirror of activate: the same steps in the same order, with the expandable gaps moved back
     * onto the header and the collapsed icon restored.
     */
    public void deactivate() {
        isExpanded = false;
        inspector.deactivate();
        inspectorComponent.setVisible(false);

        if (isExpandableComponent) {
            remove(0); // remove header
            headerPanel.remove(0); // remove toggle button
            headerPanel.add(toggleButton, 0);
            add(headerPanel, "wrap, gapleft 16, gapright 16", 0); // add header
        }

        if (removeHeaderPanelBorderOnDeactivate) {
            headerPanel.setBorder(null);
        }
        updateHeaderBackgroundColor();

        if (expandableInspectorListener != null) {
            expandableInspectorListener.stateUpdated(this);
        }
        updateParent();

        toggleButton.setIcon(COLLAPSED_ICON);
        updateAccessibleDescription();
    }

    /**
     * Refreshes the accessible name from the title label, which propertyChange keeps current, and
     * gives the state word as the description.
     */
    private void updateAccessibleDescription(){
            String state = isExpanded ? "expanded" : "collapsed";
            toggleButton.getAccessibleContext().setAccessibleName(titleLabel.getText());
            toggleButton.getAccessibleContext().setAccessibleDescription(state);

    }

    /**
     * Runs the parent callback later on the event thread rather than inline; nothing happens when
     * no callback is set.
     */
    private void updateParent() {
        if (onParentUpdateRunnable != null) {
            SwingUtilities.invokeLater(onParentUpdateRunnable);
        }
    }

    public String getId() {
        return inspector.getInspectorId();
    }

    public Inspector getInspector() {
        return inspector;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Drops the listener and stops listening to the inspector before releasing it, so release-time
     * property events from the inspector do not reach this entry.
     */
    @Override
    public void release() {
        if (expandableInspectorListener != null) {
            expandableInspectorListener = null;
        }
        this.inspector.removePropertyChangeListener(this);
        this.inspector.release();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(Inspector.TITLE_PROPERTY)) {
            titleLabel.setText((String) evt.getNewValue());
        } else if (evt.getPropertyName().equals(Inspector.ICON_PROPERTY)) {
            titleLabel.setIcon((Icon) evt.getNewValue());
        } else if (evt.getPropertyName().equals(Inspector.DESCRIPTION_PROPERTY)) {
            // Reads the description from the inspector rather than from the event's new value.
            headerPanel.setToolTipText(inspector.getDescription());
        } else if (evt.getPropertyName().equals(Inspector.ENABLED_PROPERTY)) {
            boolean enable = (Boolean) evt.getNewValue();

            // Disabling an expanded inspector collapses it; enabling it again does not re-expand.
            if (!enable && isExpanded()) {
                deactivate();
            }
        }
    }

    private class HeaderPanelMouseListener extends MouseAdapter {
        private final JPanel headerPanel;

        HeaderPanelMouseListener(JPanel headerPanel) {
            this.headerPanel = headerPanel;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);

            // Skips hover colouring when the left button is down as the pointer enters, as during
            // a drag from elsewhere.
            if (!SwingUtilities.isLeftMouseButton(e)) {
                applyHoverStateColors();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            applyNormalStateColors();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            if (sendInspectorStateChangedMessage) {
                // The message carries the state from before this click, since the toggle happens
                // afterwards; for example, clicking an expanded entry posts true and then
                // collapses it.
                EventBus.getEventBus().postAsync(new InspectorStateChangedMessage(InspectorEntry.this, isExpanded));
            }

            if (isExpanded) {
                deactivate();
            } else {
                activate();
            }
            // Recomputes hover colours because the toggle just reset the icon and background to
            // normal ones while the pointer may still be over the header.
            checkHoverState();
        }
    }

    private void checkHoverState() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Queued so the check runs after the toggle's layout changes; passing true counts
                // the pointer as inside when it is over a child such as the title label, and null
                // means it is outside the header.
                Point pointerLocation = headerPanel.getMousePosition(true);
                if (pointerLocation == null) {
                    applyNormalStateColors();
                } else {
                    applyHoverStateColors();
                }
            }
        });
    }

    private void applyHoverStateColors() {
        // Expandable components never get the hover background; only the icon changes and the
        // background follows the expanded or collapsed colour.
        if (isExpandableComponent) {
            applyHoverStateColorsForExpandableComponent();
            return;
        }
        if (isExpanded) {
            toggleButton.setIcon(EXPANDED_HOVER_ICON);
        } else {
            toggleButton.setIcon(COLLAPSED_HOVER_ICON);
        }

        // Ordinary entries use one hover background in both states; applyNormalStateColors
        // restores the state colour on exit or focus loss.
        headerPanel.setBackground(HEADER_HOVER_BACKGROUND_COLOR);
    }

    private void applyHoverStateColorsForExpandableComponent() {
        if (isExpanded) {
            toggleButton.setIcon(EXPANDED_HOVER_ICON);
            headerPanel.setBackground(expandableComponentBackground);
        } else {
            toggleButton.setIcon(COLLAPSED_HOVER_ICON);
            updateHeaderBackgroundColor();
        }
    }

    private void applyNormalStateColors() {
        if (isExpandableComponent) {
            applyNormalStateColorsForExpandableComponent();
            return;
        }
        if (isExpanded) {
            toggleButton.setIcon(EXPANDED_ICON);
        } else {
            toggleButton.setIcon(COLLAPSED_ICON);
        }
        updateHeaderBackgroundColor();
    }

    private void applyNormalStateColorsForExpandableComponent() {
        if (isExpanded) {
            toggleButton.setIcon(EXPANDED_ICON);
            headerPanel.setBackground(expandableComponentBackground);
        } else {
            toggleButton.setIcon(COLLAPSED_ICON);
            updateHeaderBackgroundColor();
        }
    }
}
