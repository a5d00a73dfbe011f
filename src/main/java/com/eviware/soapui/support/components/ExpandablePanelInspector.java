/*
 * Stacks inspectors in a single column, each inside a wrapper panel whose toolbar header (an arrow
 * icon and a bold title) collapses or expands that inspector's component. Which inspectors are
 * expanded is kept by inspector id in a static set shared by every instance, so the state carries
 * over to any later panel that adds an inspector with the same id. Clicks, Enter or Space on a
 * header toggle it only while the inspector is licensed to use. Wrappers whose inspector needs a
 * license listen on the event bus to refresh the title's enabled state. Most of the split-pane
 * style interface methods do nothing here.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.disabled.LicenseValidator;
import com.welvitro.ready.ui.style.disabled.LicensedLabel;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;
import com.welvitro.soapui.ui.components.toolbar.CustomJXToolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

public class ExpandablePanelInspector extends JPanel implements JInspectorPanel {

    /**
     * Kept index-aligned with wrappers: the inspector at index i is shown by the wrapper at index
     * i, which removeInspector relies on.
     */
    private List<Inspector> inspectors = new ArrayList<>();
    private List<InspectorWrapperPanel> wrappers = new ArrayList<>();
    /**
     * Ids of currently expanded inspectors, shared across all instances for the life of the class;
     * showContent adds to it and hideContent removes from it, and nothing here clears it.
     */
    private static Set<String> openInspectors = new HashSet<>();

    public ExpandablePanelInspector() {
        super();
        // The wrap constraint with one column puts each wrapper on its own row; the column grows
        // and fills the width with zero insets, and rows are top-aligned.
        setLayout(new MigLayout("wrap", "0[grow,fill]0", "0[t]0"));
    }

    @Override
    public <T extends Inspector> T addInspector(T inspector) {
        inspectors.add(inspector);
        final InspectorWrapperPanel wrapperPanel = new InspectorWrapperPanel(inspector);
        // Has an effect only when the toolbar is a CustomJXToolbar; see setToolBarBackground.
        wrapperPanel.setToolBarBackground(getBackground());
        Color customBackground = getBackground();
        if (customBackground != null) {
            wrapperPanel.setBackground(getBackground());
        }

        // Only when nothing was left open anywhere, expand the first inspector if it may be used. Its
        // wrapper was collapsed in its constructor, so toggle shows it and records its id.
        if (openInspectors.isEmpty() && inspectors.size() == 1 && wrapperPanel.licenseOk()) {
            wrapperPanel.toggle();
        }
        // Appended in the same call as the inspector, so the two lists keep matching indices.
        wrappers.add(wrapperPanel);
        add(wrapperPanel);
        return inspector;
    }

    @Override
    public <T extends Inspector> T addLazyInspector(T inspector) {
        // No lazy path: the wrapper constructor calls inspector.getComponent() at once.
        return addInspector(inspector);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setDefaultDividerLocation(float location) {

    }

    @Override
    public void activate(Inspector inspector) {

    }

    @Override
    public void setCurrentInspector(String name) {
        // Matches on title, and the first match wins; name must not be null, since equals is
        // called on it.
        InspectorWrapperPanel panel = null;
        for (InspectorWrapperPanel p : wrappers) {
            if (name.equals(p.getInspector().getTitle())) {
                panel = p;
                break;
            }
        }
        final InspectorWrapperPanel toShow = panel;
        // An unknown title or an unlicensed inspector leaves the panel unchanged.
        if (toShow != null && toShow.licenseOk()) {
            // The expansion runs later on the Swing event thread rather than inside the caller.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    toShow.showContent();
                }
            });
        }
    }

    @Override
    public void setDividerLocation(int location) {

    }

    @Override
    public void setResizeWeight(double weight) {

    }

    @Override
    public List<Inspector> getInspectors() {
        return Collections.unmodifiableList(inspectors);
    }

    @Override
    public Inspector getCurrentInspector() {
        // Several inspectors can be expanded at once, so no single current inspector is reported.
        return null;
    }

    @Override
    public Inspector getInspectorByTitle(String title) {
        for (Inspector inspector : inspectors) {
            if (inspector.getTitle().equals(title)) {
                return inspector;
            }
        }
        return null;
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void removeInspector(Inspector inspector) {
        // indexOf uses equals; the same index is then used on both lists. The inspector's id is
        // not removed from openInspectors, so a later inspector with that id starts expanded.
        int ix = inspectors.indexOf(inspector);
        if (ix != -1) {
            inspectors.remove(ix);
            remove(wrappers.get(ix));
            wrappers.remove(ix);
        }
    }

    @Override
    public void setContentComponent(JComponent component) {

    }

    @Override
    public int getDividerLocation() {
        return 0;
    }

    @Override
    public Inspector getInspector(String inspectorId) {
        for (Inspector inspector : inspectors) {
            if (inspector.getInspectorId().equals(inspectorId)) {
                return inspector;
            }

        }
        return null;
    }

    @Override
    public void setInspectorVisible(Inspector inspector, boolean visible) {

    }

    @Override
    public void setResetDividerLocation() {

    }

    @Override
    public void release() {
        // Wrappers are released first, detaching their property and event bus listeners before
        // each inspector is released.
        for (InspectorWrapperPanel p : wrappers) {
            p.release();
        }
        for (Inspector inspector : inspectors) {
            inspector.release();
        }
        wrappers.clear();
        inspectors.clear();
        wrappers.clear();
    }

    @Override
    public Component getContentComponent() {
        return null;
    }

    private class InspectorWrapperPanel extends JPanel implements PropertyChangeListener {
        /**
         * Width in pixels of the line border drawn around a focused title.
         */
        public static final int THICKNESS=2;
        private final Inspector inspector;
        private JXToolBar toolbar;
        private ImageIcon minusIcon;
        private ImageIcon plusIcon;
        private ImageIcon minusHoveredIcon;
        private ImageIcon plusHoveredIcon;
        private JLabel toggleButton;
        private JLabel titleLabel;

        public <T extends Inspector> InspectorWrapperPanel(T inspector) {
            super(new BorderLayout());
            this.inspector = inspector;
            setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
            setOpaque(true);
            // The toolbar must be built before hideContent below, which reads toggleButton and the
            // icon fields that buildToolbar sets.
            add(buildToolbar(), BorderLayout.NORTH);

            // Inner holder for the inspector component; revalidateComponent hides this parent
            // together with the component, leaving just the toolbar visible.
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            panel.add(inspector.getComponent());
            add(panel, BorderLayout.CENTER);

            // The arrow starts as the minus icon with the content shown, so only inspectors whose
            // id is not recorded as open get collapsed here.
            if (!openInspectors.contains(inspector.getInspectorId())) {
                hideContent();
            }
            inspector.addPropertyChangeListener(this);
            // Only inspectors that need a license subscribe to license events; release unregisters
            // unconditionally.
            if (licenseNeededToUse()) {
                EventBus.getEventBus().register(this);
            }
        }

        protected JXToolBar buildToolbar() {
            toolbar = UISupport.createToolbar();
            toolbar.setBorder(null);

            // The expand state lives in which of these four icons the toggle label shows, and the
            // icons are compared by identity, so these exact instances must be the only ones ever
            // set on it.
            minusIcon = SVGCollectionManager.getOrCreateImage("/arrow_down_default.svg",SVGIconState.DEFAULT);
            plusIcon = SVGCollectionManager.getOrCreateImage("/arrow_right_default.svg",SVGIconState.DEFAULT);
            minusHoveredIcon = SVGCollectionManager.getOrCreateImage("/arrow_down_default.svg",SVGIconState.HOVERED);
            plusHoveredIcon = SVGCollectionManager.getOrCreateImage("/arrow_right_default.svg",SVGIconState.HOVERED);
            toggleButton = new JLabel(minusIcon);
            toggleButton.setBorder(null);
            toolbar.addFixed(toggleButton);
            toolbar.addSpace(3);
            // An inspector needing a license must also be a LicensedInspector, or these casts
            // throw ClassCastException.
            titleLabel=licenseNeededToUse()?
                             new LicensedLabel(inspector.getTitle(),((LicensedInspector)inspector).getStartTrialTask(),new LicenseValidator() {

                public boolean isValid() {
                    return inspector.licensedToUse();
                }

                public boolean isTrialAvailable() {
                    return ((LicensedInspector) inspector).isTrialAllowed();
                }
            }) :
                             new JLabel(inspector.getTitle());
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
            // Making the title focusable lets keyboard users reach the header and toggle it with
            // Enter or Space.
            titleLabel.setFocusable(true);
            titleLabel.setFocusTraversalKeysEnabled(true);
            toolbar.add(titleLabel);
            setEnableAndToolTipDependingOnLicenseStatus();

            // One listener is shared by the arrow, toolbar and title, but motion events are
            // registered only on the arrow, so mouseMoved fires over the arrow alone while
            // mouseExited fires for all three.
            final MouseAdapter mouseListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (licenseOk()) {
                        toggle();
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    toggleButtonCursorMoveOut();
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    toggleButtonCursorMoveIn();
                }
            };

            titleLabel.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (licenseOk() && (e.getKeyCode() == KeyEvent.VK_ENTER|| e.getKeyCode() == KeyEvent.VK_SPACE)) {
                       toggle();
                    }
                    // Any key pressed on the title switches the arrow to its hovered variant,
                    // whether or not it toggled.
                    toggleButtonCursorMoveIn();
                }

            });
            // Captured before the focus listener replaces the border, so focusLost can restore it.
            final Border defaultBorder=titleLabel.getBorder();
            titleLabel.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    titleLabel.setBorder(BorderFactory.createLineBorder(GlobalColors.PARADISE_BEACH_WATER,THICKNESS));
                    toggleButtonCursorMoveIn();
                }

                @Override
                public void focusLost(FocusEvent e) {
                    titleLabel.setBorder(defaultBorder);
                    toggleButtonCursorMoveOut();
                }
            });
            toggleButton.addMouseListener(mouseListener);
            toggleButton.addMouseMotionListener(mouseListener);
            toolbar.addMouseListener(mouseListener);
            titleLabel.addMouseListener(mouseListener);
            return toolbar;
        }

        /**
         * Swaps a hovered arrow back to its plain variant of the same shape, so the expand state
         * is unchanged.
         */
        private void toggleButtonCursorMoveOut() {
          if (toggleButton.getIcon()==plusHoveredIcon) {
            toggleButton.setIcon(plusIcon);
          } else if (toggleButton.getIcon()==minusHoveredIcon) {
            toggleButton.setIcon(minusIcon);
          }
        }

        /**
         * Swaps to the hovered variant of the current shape; an arrow already hovered is left as
         * is.
         */
        private void toggleButtonCursorMoveIn() {
            if (toggleButton.getIcon()==plusIcon) {
                toggleButton.setIcon(plusHoveredIcon);
            } else if (toggleButton.getIcon()==minusIcon) {
                toggleButton.setIcon(minusHoveredIcon);
            }
        }

        /**
         * Returns true while either plus icon shows, which is when the content is hidden; toggle,
         * showContent and hideContent all read it this way.
         */
        private boolean isExpanded() {
            if (toggleButton.getIcon()==plusIcon || toggleButton.getIcon() == plusHoveredIcon) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Only the enabled state follows the license; the tooltip is the description in either
         * case.
         */
        private void setEnableAndToolTipDependingOnLicenseStatus() {
            boolean licenseOk = licenseOk();
            titleLabel.setEnabled(licenseOk);
            final String description = inspector.getDescription();
            titleLabel.setToolTipText(description);
        }

        /**
         * Runs on the Swing thread because of SwingInvoke, and is reached only when the
         * constructor registered this wrapper.
         */
        @Handler
        @SwingInvoke
        public void handleLicenseUpdated(LicenseUpdatedMessage licenseUpdatedMessage) {
            setEnableAndToolTipDependingOnLicenseStatus();
        }

        @Handler
        @SwingInvoke
        public void handleLicenseExpired(LicenseLostMessage licenseLostMessage) {
            setEnableAndToolTipDependingOnLicenseStatus();
        }

        private boolean licenseOk() {
            return inspector.licensedToUse();
        }

        private boolean licenseNeededToUse() {
            return inspector.licenseNeededToUse();
        }

        /**
         * With a plus icon showing (true) the content is shown; otherwise it is hidden.
         */
        protected void toggle() {
            if (isExpanded()) {
                showContent();
            } else {
                hideContent();
            }
        }

        /**
         * Returns early when a minus icon is showing; otherwise sets the minus icon, makes the
         * component and its holder visible, and records the id as open.
         */
        public void showContent() {
            if (!isExpanded()) { //already expanded
                return;
            }
            toggleButton.setIcon(minusIcon);
            revalidateComponent(inspector.getComponent(),true);
            openInspectors.add(inspector.getInspectorId());
        }


        /**
         * Returns early when a plus icon is showing; otherwise sets the plus icon, hides the
         * component and its holder, and drops the id from the open set.
         */
        public void hideContent() {
            if (isExpanded()) { //Already collapsed
                return;
            }
            toggleButton.setIcon(plusIcon);
            revalidateComponent(inspector.getComponent(),false);
            openInspectors.remove(inspector.getInspectorId());
        }

        public Inspector getInspector() {
            return inspector;
        }

        /**
         * Any other toolbar type keeps its own background.
         */
        public void setToolBarBackground(Color color) {
            if (toolbar instanceof CustomJXToolbar) {
                CustomJXToolbar customJXToolbar = (CustomJXToolbar) toolbar;
                customJXToolbar.setBackgroundColor(color);
            }
        }
        /**
         * A null component is skipped. The parent is the holder panel built in the constructor, so
         * hiding it collapses the wrapper to its toolbar.
         */
        private void revalidateComponent(JComponent component, boolean visible) {
            if (component != null) {
                component.setVisible(visible);
                component.revalidate();
                if (component.getParent() != null) {
                    component.getParent().setVisible(visible);
                    component.getParent().revalidate();
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only title changes are handled; String.valueOf turns a null new value into the text
            // "null".
            if (evt.getPropertyName().equals(Inspector.TITLE_PROPERTY)) {
                titleLabel.setText(String.valueOf(evt.getNewValue()));
            }
        }

    /**
     * When using a InspectorWrapperPanel, make sure to call release(), otherwise there will be a memory leak
     */
        public void release() {
            // Detaches both listeners registered in the constructor, so neither the inspector nor
            // the event bus keeps a reference to this wrapper.
            inspector.removePropertyChangeListener(this);
            EventBus.getEventBus().unregister(this);
        }
    }
}
