/*
 * Lays out a service editor as a header showing the title and an HTML-wrapped description, above a
 * tabbed view area that fills the remaining height. buildDesktopPanelUI builds the header first,
 * then the view container, whose tab pane must exist before addTabs runs so that each addTabView
 * call has a target. Description changes on the model are forwarded as a desktop-panel property
 * change and redrawn in the header label. Closing releases any endpoint overview panel before the
 * general release.
 */
package com.eviware.soapui.ui.support;

import com.eviware.soapui.impl.wsdl.endpoint.ApiEndpointOverviewPanel;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPane;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public abstract class ServiceDesktopPanel<T extends Interface<? extends Operation>> extends ModelItemTabViewDesktopPanel<T> {
    public static final String SPECIFICATION = "Specification";
    private static final int TITLE_FONT_SIZE = 20;
    private static final int DESCRIPTION_FONT_SIZE = 12;
    private static final int DESCRIPTION_LEFT_MARGIN = 1;
    /**
     * The doubled percent sign becomes a literal percent after String.format, so the body is sized
     * to the label width and long descriptions wrap instead of widening the panel.
     */
    private static final String DESCRIPTION_HTML_TEMPLATE = "<html><body style='width: 100%%'>%s</body><html>";
    private static final int EMPTY_BORDER_MARGIN = 20;
    private static final int VIEW_CONTAINER_BORDER_MARGIN_TOP = 17;
    private static final int EMPTY_BORDER = 0;
    private static final Font TITLE_FONT = FontFactory.createSemibold(TITLE_FONT_SIZE);
    private static final Font DESCRIPTION_FONT = FontFactory.createRegular(DESCRIPTION_FONT_SIZE);
    /**
     * Boxed so it can be compared with equals against the autoboxed index; -1 is treated as no tab
     * with the requested title.
     */
    private static final Integer INCORRECT_INDEX = -1;
    private JPanel headerPanel;
    private Component viewContainer;
    private TabbedPane tabbedPane;
    private JLabel descriptionLabel;
    /**
     * Held so onClose can release it; nulling it afterwards makes a repeated close skip the second
     * release.
     */
    protected ApiEndpointOverviewPanel endpointOverviewPanel;

    public ServiceDesktopPanel(T modelItem) {
        super(modelItem);
        setLayout(desktopPanelLayout());
    }

    @Override
    protected MigLayout desktopPanelLayout() {
        // One column that fills the width with no outer gaps, and two rows: the header at its
        // natural height and the view area taking all spare height.
        return new MigLayout("", "0[grow, fill]0", "0[]0[grow, fill]0");
    }

    @Override
    protected void buildDesktopPanelUI() {
        // A one-pixel line on the left edge only, in the default border colour, combined with 20
        // pixels of padding on every side.
        Border lineBorder = BorderFactory.createMatteBorder(0, DESCRIPTION_LEFT_MARGIN, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR);
        Border emptyBorder = BorderFactory.createEmptyBorder(EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN);
        Border border = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
        setBorder(border);
        headerPanel = buildHeaderPanel();
        viewContainer = buildViewContainer();
        add(headerPanel, "wrap");
        // A zero minimum height lets the view area shrink below its preferred size when the window
        // is short, rather than pushing the panel taller.
        add(viewContainer, "hmin 0");
    }

    @Override
    protected JPanel buildHeaderPanel() {
        JPanel headerPanel = new JPanel(new MigLayout("", "0[al, grow, fill]0", "0[grow, fill]0"));
        headerPanel.add(buildHeaderToolbar());
        return headerPanel;
    }

    @Override
    protected JPanel buildHeaderToolbar() {
        JPanel buildHeaderToolbarPanel = new JPanel(new MigLayout("", "0[al, grow, fill]0", "0[]4[grow, fill]0"));
        headerLabel = new JLabel(getTitle());
        headerLabel.setFont(TITLE_FONT);
        descriptionLabel = new JLabel(String.format(DESCRIPTION_HTML_TEMPLATE, getDescriptionText()));
        descriptionLabel.setFont(DESCRIPTION_FONT);
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder(0, DESCRIPTION_LEFT_MARGIN, 0, 0));
        buildHeaderToolbarPanel.add(headerLabel, "wrap");
        // A zero minimum width lets the HTML description wrap to the available width instead of
        // forcing the column as wide as its unwrapped text.
        buildHeaderToolbarPanel.add(descriptionLabel, "wmin 0");
        return buildHeaderToolbarPanel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // The label text is rebuilt from the template each time, so a description cleared to null
        // shows as an empty body rather than the word null.
        if (evt.getPropertyName().equals(ModelItem.DESCRIPTION_PROPERTY)) {
            notifyPropertyChange(DesktopPanel.DESCRIPTION_PROPERTY, null, getDescription());
            descriptionLabel.setText(String.format(DESCRIPTION_HTML_TEMPLATE, getDescriptionText()));
        }
    }

    private String getDescriptionText() {
        // String.format would render a null argument as the text "null", so null becomes an empty
        // string here.
        return getDescription() == null ? "" : getDescription();
    }

    @Override
    protected Component buildViewContainer() {
        // The tab pane must be assigned before addTabs, because addTabView adds straight into it.
        tabbedPane = new TabbedPane();
        addTabs();
        JPanel viewContainer = UISupport.createTabPanel(tabbedPane, false);
        viewContainer.setBorder(BorderFactory.createEmptyBorder(VIEW_CONTAINER_BORDER_MARGIN_TOP, EMPTY_BORDER, EMPTY_BORDER, EMPTY_BORDER));
        return viewContainer;
    }

    @Override
    protected void addTabView(String viewName, Component component) {
        tabbedPane.addTab(viewName, component);
        UISupport.setFocusOnTab(tabbedPane);
    }

    protected void removeTabView(Component component) {
        tabbedPane.remove(component);
    }

    @Override
    protected void showView(String viewName) {
        // Each guard returns quietly: no name, a call made before the view container is built, or
        // a title with no matching tab all leave the current selection unchanged.
        if (StringUtils.isNullOrEmpty(viewName)) {
            return;
        }
        if (tabbedPane == null) {
            return;
        }
        int indexOfTab = tabbedPane.indexOfTab(viewName);
        if (INCORRECT_INDEX.equals(indexOfTab)) {
            return;
        }
        tabbedPane.setSelectedIndex(indexOfTab);
    }

    protected ApiEndpointOverviewPanel buildEndpointsTab(T service) {
        return new ApiEndpointOverviewPanel(service);
    }

    @Override
    public boolean onClose(boolean canCancel) {
        // The endpoint panel is released before the panel's own release, whose result is returned
        // to the caller.
        if (endpointOverviewPanel != null) {
            endpointOverviewPanel.release();
            endpointOverviewPanel = null;
        }
        return release();
    }
}
