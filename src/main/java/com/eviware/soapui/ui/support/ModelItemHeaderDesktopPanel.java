/*
 * Base for desktop panels that show a model item under a header. buildDesktopPanelUI asks the hook
 * methods and abstract builders for a top toolbar, a view container, a toolbar, a header panel and
 * an optional second header, then stacks them top to bottom in a wrapping MigLayout. The editor
 * type returned by getEditorType picks the title label's text and colors, the header background
 * and the header column layout. As a PropertyChangeListener, the panel turns name and icon events
 * into its own title and icon events and updates the header label.
 */
package com.eviware.soapui.ui.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.settings.WorkspaceUISettings;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.readydialog.support.EditorType;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.annotation.Nullable;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public abstract class ModelItemHeaderDesktopPanel<T extends ModelItem> extends ModelItemDesktopPanel<T> implements
        PropertyChangeListener
{

    private static final String API_REQUEST_MESSAGE = "API Request";
    private static final String TEST_STEP_MESSAGE = "Test Step";
    /**
     * Row gaps for the main layout: 8 px above the header row and before the spacing row, no gaps
     * around the second header, then a last row that grows and fills, with 8 px at the bottom; the
     * help-link variant adds a fifth row.
     */
    protected static final String DEFAULT_ROW_CONSTRAINT = "8[]8[]0[]0[grow, fill]8";
    protected static final String HELPLINK_ROW_CONSTRAINT = "8[]8[]0[]0[grow, fill]8[]8";
    protected static final String TEST_STEP_DESKTOP_PANEL_ROW_CONSTRAINT = "0[]0[]0[]0[grow, fill]0";
    protected static final String TEST_STEP_DESKTOP_PANEL_COLUMN_CONSTRAINT = "0[grow, fill]0";
    /**
     * Width constraint that makes vertical separators exactly 1 px wide.
     */
    protected static final String VERTICAL_SPACING_STYLE = "w 1!";
    public static final Color TEST_STEP_TOOLBAR_BACKGROUND_COLOR = GlobalStyles.Dialog.DARK_BACKGROUND_COLOR;
    public static final Color LABEL_COLOR = GlobalStyles.Fonts.LIGHT_COLOR;


    protected JLabel editorTypeLabel;
    protected JLabel headerLabel;
    private JPanel headerPanel;
    private Component toolbar;
    private JPanel secondHeaderPanel;
    private Component viewContainer;
    private Component topToolbar;

    public ModelItemHeaderDesktopPanel( T modelItem )
    {
        this( modelItem, modelItem );
    }

    /**
     * Reads the workspace type setting, defaulting to "Single panel"; only in that mode does the
     * panel get a 1 px left border. The layout is set here, but no child components are added;
     * those come from buildDesktopPanelUI.
     */
    public ModelItemHeaderDesktopPanel( T modelItem, ModelItem navigatorModelItem )
    {
        super( modelItem, navigatorModelItem );

        setLayout( desktopPanelLayout() );
        String workspaceType = ApplicationEnvironment.getSettings().getString( WorkspaceUISettings.WORKSPACE_TYPE,
                "Single panel" );
        if( workspaceType.equals( "Single panel" ) )
            setBorder( createLeftMatteBorder() );
    }

    protected MigLayout desktopPanelLayout()
    {
        // With wrap, each added component takes its own row of a single growing column; hidemode 1
        // gives invisible components zero size while keeping their cell.
        return new MigLayout( "wrap, hidemode 1", TEST_STEP_DESKTOP_PANEL_COLUMN_CONSTRAINT, DEFAULT_ROW_CONSTRAINT );
    }

    protected MigLayout headerPanelLayout()
    {
        return new MigLayout( "wrap", "10[grow, fill]10", "0[]8[grow,center]0" );
    }

    protected Border createViewContainerBorder()
    {
        return BorderFactory.createEmptyBorder( 0, 8, 0, 8 );
    }

    protected Border createLeftMatteBorder()
    {
        return BorderFactory.createMatteBorder( 0, 1, 0, 0, GlobalStyles.defaultBorderColor() );
    }

    /**
     * The build order matters: the header toolbar creates headerLabel, and the view container and
     * toolbar must exist before buildHeaderPanel, which places the toolbars and, in subclasses,
     * may already show a view inside the container.
     */
    protected void buildDesktopPanelUI()
    {
        topToolbar = buildHeaderToolbar();
        viewContainer = buildViewContainer();
        viewContainer.setName( "viewContainer" );
        toolbar = buildToolbar();
        headerPanel = buildHeaderPanel();
        secondHeaderPanel = buildSecondHeaderPanel();
        // Components fill rows in add order, so the view container lands in the growing fourth row
        // only when a second header panel is added; it keeps a minimum size of 100 by 50 px.
        add( headerPanel, "tag headerPanel" );
        add( buildSpacingPanel() );
        if( secondHeaderPanel != null )
            add( secondHeaderPanel );
        add( viewContainer, "tag viewContainer, w 100::, h 50::" );
    }

    protected Border createHeaderPanelBorder()
    {
        return BorderFactory.createEmptyBorder();
    }

    protected Color getHeaderPanelBackground()
    {
        return TEST_STEP_TOOLBAR_BACKGROUND_COLOR;
    }

    /**
     * Places the top toolbar across the first row and the editor toolbar, named for lookup,
     * left-aligned at its preferred height in the second row; either may be null and is then
     * skipped.
     */
    protected JPanel buildHeaderPanel()
    {
        JPanel panel = new JPanel( headerPanelLayout() );
        panel.setName( "headerPanel" );
        // Only test step editors get the darker header background.
        if( getEditorType() == EditorType.TestStep )
            panel.setBackground( getHeaderPanelBackground() );
        if( topToolbar != null )
            panel.add( topToolbar, "cell 0 0, spanx" );
        if( toolbar != null )
        {
            toolbar.setName( "editorToolbar" );
            panel.add( toolbar, "cell 0 1, left, h pref!" );
        }
        panel.setBorder( createHeaderPanelBorder() );
        return panel;
    }

    /**
     * Returns an empty panel by default, which still occupies the third row; returning null drops
     * it from the add sequence.
     */
    protected JPanel buildSecondHeaderPanel()
    {
        return new JPanel();
    }

    protected JPanel buildSpacingPanel()
    {
        JPanel panel = new JPanel( new MigLayout( "h 1!" ) );
        panel.setBackground( GlobalStyles.DesktopPanelStyles.BORDER_COLOR );
        return panel;
    }

    protected abstract Component buildToolbar();

    /**
     * Builds the title row: a type label whose text and color depend on the editor type, followed
     * by a label holding the navigator item's name.
     */
    protected JPanel buildHeaderToolbar()
    {
        JPanel panel = new JPanel( getHeaderToolbarStyle() );
        switch( getEditorType() )
        {
            case ApiRequest:
                editorTypeLabel = new JLabel( API_REQUEST_MESSAGE );
                editorTypeLabel.setFont( GlobalStyles.titleFont() );
                editorTypeLabel.setForeground( Color.decode( "#006D84" ) );
                break;
            case TestStep:
                editorTypeLabel = new JLabel( TEST_STEP_MESSAGE );
                editorTypeLabel.setFont( GlobalStyles.titleFont() );
                editorTypeLabel.setForeground( Color.decode( "#6E7782" ) );
                editorTypeLabel.setFocusable( true );
                // Test step editors also tint this whole desktop panel, not just the header
                // toolbar.
                panel.setBackground( getHeaderPanelBackground() );
                setBackground( getHeaderPanelBackground() );
                break;
            // Other editor types still add an empty label, so the name label stays in the second
            // column.
            default:
                editorTypeLabel = new JLabel();
                break;
        }
        panel.add( editorTypeLabel );
        headerLabel = new JLabel( getNavigatorModelItem().getName() );
        headerLabel.setFont( GlobalStyles.titleFont() );
        headerLabel.setFocusable( true );
        // wmin 0 lets a long name shrink instead of forcing the row wider.
        panel.add( headerLabel, "wmin 0" );
        return panel;
    }

    /**
     * Column layouts per editor type; push puts the free space after the second column, so any
     * further columns sit at the right edge.
     */
    protected MigLayout getHeaderToolbarStyle()
    {
        if( getEditorType() == EditorType.Unspecified )
            return new MigLayout( "", "0[]0[]push[]8[]0", "0[grow,fill]0" );
        else if( getEditorType() == EditorType.ApiRequest )
            return new MigLayout( "", "0[]8[]push[]0", "0[grow,fill]0" );
        else
            return new MigLayout( "", "0[]8[]push[]8[]0", "0[grow,fill]0" );
    }

    /**
     * Default type; subclasses override this to get API request or test step styling.
     */
    protected EditorType getEditorType()
    {
        return EditorType.Unspecified;
    }

    protected abstract Component buildViewContainer();

    protected Component getViewContainer()
    {
        return viewContainer;
    }

    protected Component getToolbar()
    {
        return toolbar;
    }

    /**
     * Null means the panel offers no run action, so callers must check for it.
     */
    @Nullable
    public Action getRunAction()
    {
        return null;
    }

    @Nullable
    public Action getCancelAction()
    {
        return null;
    }

    /**
     * Depends on buildDesktopPanelUI having run, since headerLabel is created there. The old value
     * is passed as null, and the new title comes from getTitle rather than from the event.
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if( evt.getPropertyName().equals( ModelItem.NAME_PROPERTY ) )
        {
            notifyPropertyChange( DesktopPanel.TITLE_PROPERTY, null, getTitle() );
            headerLabel.setText( getTitle() );
        }
        if( evt.getPropertyName().equals( ModelItem.ICON_PROPERTY ) )
        {
            notifyPropertyChange( DesktopPanel.ICON_PROPERTY, null, getIcon() );
        }
    }

    /**
     * Adds the current user name and the local host name to the map. If the host name cannot be
     * resolved, the fixed text "Not Discovered" is stored instead, so the key is always present.
     */
    public static void addSystemInfoTo( StringToObjectMap properties )
    {
        properties.put( "SystemUserName", System.getProperty( "user.name" ) );

        try
        {
            properties.put( "SystemHostName", InetAddress.getLocalHost().getHostName() );
        }
        catch( UnknownHostException e )
        {
            properties.put( "SystemHostName", "Not Discovered" );
        }
    }
}
