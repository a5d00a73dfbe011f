/*
 * Adds a tab strip to the header desktop panel. Subclasses register views through addTabView
 * inside addTabs; each view becomes a rounded tab label and a card in a CardLayout view container,
 * and clicking a tab or pressing Enter or Space on it shows that card. View components are wrapped
 * in lazy initializers and added to the container only when their tab is first shown. The header
 * switches between a one-row and a two-row layout as it resizes, and the selected tab's accessible
 * description follows the user's selection.
 */
package com.eviware.soapui.ui.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.monitor.ReadyApiMonitorPanel;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.gradient.GradientLabel;
import com.welvitro.ready.ui.style.gradient.GradientTab;
import com.welvitro.ready.util.ui.LazyInitializationComponent;
import com.welvitro.ready.util.ui.LazyInitializer;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class ModelItemTabViewDesktopPanel<T extends ModelItem> extends ModelItemHeaderDesktopPanel<T>
{

    private static final int TAB_HEIGHT = 22;
    private static final String TEST_CASES = "Test Cases";
    private static final String SELECTED = "Selected";


    private CardLayout cardLayout;
    private JPanel tabsPanel;
    /**
     * Insertion order is the order of the tab strip, and it tells addTabView which tab is
     * currently last.
     */
    private LinkedHashMap<String, GradientLabel> tabs = new LinkedHashMap<>();
    /**
     * Maps each tab name to the lazy component shown for it; the card name in the CardLayout is
     * the same tab name.
     */
    private Map<String, LazyInitializationComponent> tabNameToComponentForDisplay = new HashMap<>();
    private LazyInitializer initializer = new LazyInitializer();
    /**
     * One row puts the toolbar in a growing first column and the tabs in the second; two rows use
     * a single column, so the tabs wrap below the toolbar.
     */
    private final MigLayout oneRowToolbarLayout = new MigLayout( "wrap 2", "8[grow, fill]8[]8", "0[]8[grow, fill]0" );
    private final MigLayout twoRowsToolbarLayout = new MigLayout( "wrap", "8[grow, fill]8", "0[]8[grow]8[]0" );
    /**
     * Tab whose accessible description reads Selected; it is changed only by the first-tab check
     * and by the tab mouse and key handlers.
     */
    private GradientLabel selectedTab;
    /**
     * True until the first tab label is created, so only that tab is checked against the
     * test-cases name.
     */
    private boolean isFirstTab = true;

    public ModelItemTabViewDesktopPanel( T modelItem )
    {
        this( modelItem, modelItem );
    }

    public ModelItemTabViewDesktopPanel( T modelItem, ModelItem navigatorModelItem )
    {
        super( modelItem, navigatorModelItem );
    }

    @Override
    protected MigLayout headerPanelLayout()
    {
        // Returns the shared one-row layout instance, so the resize listener can switch back to
        // the same object.
        return oneRowToolbarLayout;
    }

    @Override
    protected Component buildViewContainer()
    {
        // cardLayout is set here, so the view container must be built before addTabs reaches
        // showView.
        cardLayout = new CardLayout();
        JPanel viewContainer = new JPanel( cardLayout );
        viewContainer.setBorder( createViewContainerBorder() );
        return viewContainer;
    }

    @Override
    protected JPanel buildHeaderPanel()
    {
        JPanel headerPanel = super.buildHeaderPanel();
        // Tabs are collected before buildTabsPanel reads them; views added after this point get no
        // tab in the strip.
        addTabs();
        tabsPanel = buildTabsPanel();
        // Cell 1 1 is the second column of the toolbar row in the one-row layout.
        headerPanel.add( tabsPanel, "cell 1 1" );
        headerPanel.addComponentListener( new ComponentAdapter()
        {
            @Override
            public void componentResized( ComponentEvent e )
            {
                // Example: with the tabs 300 px wide and the toolbar 200 px wide, a 501 px header
                // uses one row, and a header of 500 px or less uses two.
                if( shouldDisplayOneRow( headerPanel.getWidth() ) )
                {
                    headerPanel.setLayout( oneRowToolbarLayout );
                }
                else
                {
                    headerPanel.setLayout( twoRowsToolbarLayout );
                }
                // Revalidation of the parent is deferred until the current resize event has
                // finished, so the newly set layout is applied afterwards.
                SwingUtilities.invokeLater( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        headerPanel.getParent().revalidate();
                    }
                } );
            }
        } );
        return headerPanel;
    }

    @Override
    protected JPanel buildSecondHeaderPanel()
    {
        JPanel readyApiMonitorPanel = new ReadyApiMonitorPanel( ModuleType.SOAPUI_NG );
        readyApiMonitorPanel.setBorder(
                BorderFactory.createMatteBorder( 0, 0, 1, 0, GlobalStyles.defaultBorderColor() ) );
        return readyApiMonitorPanel;

    }

    /**
     * Only the preferred widths of the tab strip and the toolbar are summed; gaps and insets are
     * not counted, and the width must strictly exceed the sum.
     */
    private boolean shouldDisplayOneRow( int width )
    {
        int minToolbarRowWidth = tabsPanel.getPreferredSize().width;
        Component toolbar = getToolbar();
        if( toolbar != null )
        {
            minToolbarRowWidth += toolbar.getPreferredSize().width;
        }
        if( width > minToolbarRowWidth )
            return true;
        return false;
    }

    /**
     * Tabs are added in map order with a 1 px separator between neighbours but not after the last;
     * three tabs give tab, separator, tab, separator, tab. The outer panel's growing second column
     * keeps the strip at its preferred width.
     */
    private JPanel buildTabsPanel()
    {
        JPanel tabsPanel = new JPanel( new MigLayout( "", "0[]0[]0[]0", "0[fill]0" ) );
        tabsPanel.setBorder( GlobalStyles.DesktopPanelStyles.roundedBorder() );
        Iterator keyIterator = tabs.keySet().iterator();
        while( keyIterator.hasNext() )
        {
            tabsPanel.add( tabs.get( keyIterator.next() ) );
            if( keyIterator.hasNext() )
                tabsPanel.add( buildSpacingPanel(), VERTICAL_SPACING_STYLE );
        }
        JPanel tabsContainer = new JPanel( new MigLayout( "", "0[]0[grow, fill]0", "0[]0" ) );
        tabsContainer.add( tabsPanel );
        return tabsContainer;
    }

    protected abstract void addTabs();

    /**
     * Checks only the container's direct children, comparing with equals.
     */
    private boolean isComponentInContainer( Component component, @Nonnull Container container )
    {
        return Arrays.stream( container.getComponents() )
                .anyMatch( component::equals );
    }

    /**
     * Creates the tab's component when first needed and adds it as a card under the tab name. An
     * unknown name or a null component adds nothing, and a component that is already present is
     * not added again.
     */
    private void addTabComponentToViewContainer( String tabName )
    {
        LazyInitializationComponent lazyInitializationComponent = tabNameToComponentForDisplay.get( tabName );

        if( lazyInitializationComponent == null )
        {
            return;
        }

        Component component = lazyInitializationComponent.get();

        if( component == null )
        {
            return;
        }

        Container viewContainer = (Container)getViewContainer();
        if( !isComponentInContainer( component, viewContainer ) )
        {
            viewContainer.add( component, tabName );
        }

    }

    /**
     * Wraps an already built component so both overloads share the lazy path.
     */
    protected void addTabView( String viewName, Component component )
    {
        addTabView( viewName, new LazyInitializationComponent()
        {
            @Override
            protected Component initialize()
            {
                return component;
            }
        } );
    }

    /**
     * A repeated view name replaces the earlier entry in both maps.
     */
    protected void addTabView( String viewName, LazyInitializationComponent component )
    {
        initializer.add( component );
        tabNameToComponentForDisplay.put( viewName, component );
        GradientLabel gradientTab = getGradientTab( viewName, GradientLabel.Rounded.NONE );
        if( tabs.isEmpty() )
        {
            gradientTab.setRounded( GradientLabel.Rounded.LEFT );
        }
        else
        {
            ( (GradientLabel)tabs.values().toArray()[tabs.size() - 1] ).setRounded( GradientLabel.Rounded.NONE );
        }
        // The new tab is now the last one, so it takes the right rounding.
        gradientTab.setRounded( GradientLabel.Rounded.RIGHT );
        tabs.put( viewName, gradientTab );
        // The first registered view is shown at once, so the panel opens on a visible card.
        if( tabs.size() == 1 )
        {
            showView( viewName );
        }
    }

    /**
     * Deactivates every other tab and resets its accessible name. Then, if the name is known, it
     * activates that tab, runs handleTabSelection, adds the card lazily and shows it under an
     * hourglass cursor. An unknown name leaves all tabs deactivated; null does nothing.
     * selectedTab is not changed here.
     */
    protected void showView( String viewName )
    {
        if( viewName == null )
        {
            return;
        }
        for( Map.Entry<String, GradientLabel> tab : tabs.entrySet() )
        {
            if( viewName.equals( tab.getKey() ) )
            {
                continue;
            }
            GradientLabel gradientLabel = tab.getValue();
            if( gradientLabel == null )
            {
                continue;
            }
            gradientLabel.deactivate();
            gradientLabel.getAccessibleContext().setAccessibleName( tab.getKey() );
        }
        GradientLabel gradientLabel = tabs.get( viewName );
        if( gradientLabel != null )
        {
            UISupport.setHourglassCursor();
            gradientLabel.activate();
            gradientLabel.getAccessibleContext()
                    .setAccessibleName( viewName + " " + "selected" );
            handleTabSelection( viewName );
            addTabComponentToViewContainer( viewName );
            cardLayout.show( (JComponent)getViewContainer(), viewName );
            UISupport.resetCursor();
        }
    }

    /**
     * Hook run after the tab is activated but before its component is created and shown; it is
     * empty by default.
     */
    protected void handleTabSelection( String viewName )
    {
    }

    private GradientLabel getGradientTab( final String viewName, GradientLabel.Rounded rounded )
    {
        GradientLabel gradientTab = GradientTab.gradientTab( viewName, rounded );

        // Matches a name such as " test cases " regardless of case and surrounding spaces, but
        // only for the first tab created.
        if( isFirstTab && TEST_CASES.equalsIgnoreCase( viewName.trim() ) )
        {
            this.selectedTab = gradientTab;
            gradientTab.getAccessibleContext().setAccessibleName( viewName );
            gradientTab.getAccessibleContext().setAccessibleDescription( SELECTED );
            gradientTab.requestFocusInWindow();
        }
        else
        {
            gradientTab.getAccessibleContext().setAccessibleName( viewName );
        }
        isFirstTab = false;

        // Existing focus listeners are removed and the label is made focusable, so Enter and Space
        // reach the key listener.
        gradientTab.clearFocusListeners();
        gradientTab.setFocusable( true );
        gradientTab.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                super.mouseClicked( e );
                showView( viewName );
                // The previous tab is captured before reassigning, so its Selected description can
                // be cleared.
                GradientLabel previousTab = selectedTab;
                selectedTab = tabs.get( viewName );
                updateAccessibility( previousTab, selectedTab );
            }
        } );
        gradientTab.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent e )
            {
                if( e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE )
                {
                    showView( viewName );
                    GradientLabel previousTab = selectedTab;
                    selectedTab = tabs.get( viewName );
                    updateAccessibility( previousTab, selectedTab );
                    // Consuming the key stops Enter or Space from being handled further.
                    e.consume();
                }
            }
        } );

        // The width stays at its preferred value while the height is fixed at 22 px; setting the
        // maximum, current and preferred sizes stops the layout from stretching the tab.
        Dimension size = new Dimension( (int)gradientTab.getPreferredSize().getWidth(), TAB_HEIGHT );
        gradientTab.setMaximumSize( size );
        gradientTab.setSize( size );
        gradientTab.setPreferredSize( size );
        // This runs before the tab is put into the map, so an empty map means this is the first
        // tab, which starts active.
        if( tabs.isEmpty() )
        {
            gradientTab.activate();
        }
        return gradientTab;
    }

    /**
     * Clicking the tab that is already selected keeps its description; otherwise the old tab's
     * description is cleared and the new tab's is set to Selected.
     */
    private void updateAccessibility( GradientLabel previousTab, GradientLabel newSelectedTab )
    {

        if( previousTab != null && previousTab != newSelectedTab )
        {
            previousTab.getAccessibleContext().setAccessibleDescription( "" );
        }
        if( newSelectedTab != null )
        {
            newSelectedTab.getAccessibleContext().setAccessibleDescription( SELECTED );
        }
    }

    /**
     * Holds every lazy component passed to addTabView, whether it has been shown or not.
     */
    public LazyInitializer getInitializer()
    {
        return initializer;
    }

    /**
     * Returns the live map, so changes made by callers affect this panel's tabs.
     */
    public LinkedHashMap<String, GradientLabel> getTabs()
    {
        return tabs;
    }
}
