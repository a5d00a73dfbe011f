/*
 * Swing panel that acts as a combo box. It shows the selected item's text and an arrow icon, and
 * opens a popup with pinned items at the top and the remaining items in a scroll pane below. Items
 * are kept in insertion order in a vector, and each item is mapped to the PinnableItemPanel that
 * draws it. The popup listens to each item's pin, select and hover events, and all selection goes
 * through setSelectedItem. That method updates the label and accessible name and then notifies
 * action listeners. The expanded flag only drives accessibility events, while the arrow icon is
 * changed separately by setCollapsed and the no-argument setExpanded.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.soapui.ui.components.HoverListener;
import com.welvitro.soapui.ui.components.Hoverable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.collections.CollectionUtils;

public class PinnableComboBox extends JPanel implements ComboBoxable
{
	/**
	 * Loaded once when the class initializes; the collapsed icon is set when a mouse click opens
	 * the popup, and the enabled icon is set again when the popup closes or is cancelled.
	 */
	public static final ImageIcon ARROW_COLLAPSED_ICON = SVGCollectionManager.getOrCreateImage( "/arrow_collapsed.svg", SVGIconState.DEFAULT );
	public static final ImageIcon ARROW_ENABLED_ICON = SVGCollectionManager.getOrCreateImage( "/arrow_enabled.svg", SVGIconState.DEFAULT );
	/**
	 * Appended after the selected item's text to form the accessible name, for example "Orders
	 * Selected collapsed".
	 */
	public static final String SELECTED_COLLAPSED = "Selected collapsed";
	static final int GAP = 8;
	private final ComboBoxStyle comboBoxStyle;
	/**
	 * Used as the preferred and maximum size of every item panel, and its height caps the popup's
	 * scroll pane at eight rows (24 * 8 = 192 pixels).
	 */
	private final Dimension dimension = new Dimension( 173, 24 );
	private final Vector<PinnableItem> items;
	private final Set<ActionListener> actionListeners;
	/**
	 * Each item maps to the panel that renders it; the popup looks panels up here to draw, remove,
	 * focus and scroll to them.
	 */
	private final Map<PinnableItem, PinnableItemPanel> pinnableItemPanelMap;
	private PinnableItem selectedItem;
	private JPanel contentPanel;
	private JLabel contentPanelComponent;
	private JPanel expandPanel;
	private JLabel expandPanelComponent;
	private JPopupPanel popupPanel;
	/**
	 * Records whether the popup was visible when the mouse entered, so the next left release
	 * either shows the popup or only sets the expanded flag.
	 */
	private boolean isPopupShown = false;
	private boolean isHovered;
	private boolean expanded = false;
	/**
	 * Set when Enter or Space selects an item from an item panel; whichever of the next combo
	 * focusGained or Enter/Space keyPressed comes first clears it and skips its usual action.
	 */
	private boolean isComboboxItemClicked = false;
	private final MouseAdapter mainMouseMoveClickListener = new MouseAdapter()
	{
		@Override
		public void mouseEntered( MouseEvent e )
		{
			setHovered( true );
			if( popupPanel.isVisible() )
			{
				isPopupShown = true;
			}
		}

		@Override
		public void mouseExited( MouseEvent e )
		{
			isPopupShown = false;
			if( !hasFocus() )
			{
				setHovered( false );
			}
		}

		// Only the left button acts; focus is requested first so the key and focus listeners take
		// over afterwards.
		@Override
		public void mouseReleased( MouseEvent e )
		{
			if( !SwingUtilities.isLeftMouseButton( e ) )
			{
				return;
			}
			requestFocus();
			if( isPopupShown )
			{
				isPopupShown = false;
				setExpanded( true );
			}
			else
			{
				isPopupShown = true;
				// The arrow shows the collapsed icon while the popup is open, and
				// popupMenuListener restores the enabled icon when it closes.
				setCollapsed();
				setExpanded( false );
				popupPanel.showMenu();
			}
		}
	};
	private final PopupMenuListener popupMenuListener = new PopupMenuListenerAdapter()
	{
		@Override
		public void popupMenuWillBecomeInvisible( PopupMenuEvent popupMenuEvent )
		{
			setExpanded();
		}

		@Override
		public void popupMenuCanceled( PopupMenuEvent popupMenuEvent )
		{
			setExpanded();
		}
	};
	/**
	 * Gaining focus right after an item was picked by keyboard does not switch on hover; losing
	 * focus always switches it off.
	 */
	private final FocusListener focusListener = new FocusListener()
	{
		@Override
		public void focusGained( FocusEvent e )
		{
			if ( isComboboxItemClicked )
			{
				isComboboxItemClicked = false;
			}
			else
			{
				setHovered( true );
			}
		}

		@Override
		public void focusLost( FocusEvent e )
		{
			setHovered( false );
		}
	};
	/**
	 * Shared by the combo itself and every item panel; typed and released keys are passed to the
	 * popup, whose handlers for them are empty.
	 */
	private final KeyListener keyListener = new KeyListener()
	{
		@Override
		public void keyTyped( KeyEvent e )
		{
			popupPanel.keyTyped( e );
		}

		@Override public void keyPressed( KeyEvent e )
		{
			final int pressedKeyCode = e.getKeyCode();
			switch( pressedKeyCode )
			{
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					// The same key that just selected an item is swallowed once here, so it does
					// not reopen the popup.
					if ( isComboboxItemClicked )
					{
						isComboboxItemClicked = false;
						return;
					}
					if( !popupPanel.isVisible() )
					{
						popupPanel.setVisible( true );
						popupPanel.showMenu();
						setExpanded( true );
					}
					break;
				case KeyEvent.VK_ESCAPE:
					popupPanel.setVisible( false );
					setExpanded( false );
					break;
				// Arrow keys go to the popup, which moves the hover up or down through items.
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_UP:
					popupPanel.keyPressed( e );
					break;
			}
		}

		@Override public void keyReleased( KeyEvent e )
		{
			popupPanel.keyReleased( e );
		}
	};

	public PinnableComboBox( ComboBoxStyle comboBoxStyle )
	{
		this.comboBoxStyle = comboBoxStyle;
		// The first column fills and grows to hold the label, the arrow column is pushed to the
		// right edge, and all insets are zero.
		setLayout( new MigLayout( "", "0[fill, grow]push[]0", "0[grow, center]0" ) );
		items = new Vector<>();
		pinnableItemPanelMap = new HashMap<>();
		actionListeners = new HashSet<>();
		// isHovered is already false here, so no recolor happens before the child panels exist;
		// updateBackgroundColor at the end of the constructor colors them.
		setHovered( false );
		setBackground( comboBoxStyle.getBackgroundColor() );
		setBorder( BorderFactory.createLineBorder( comboBoxStyle.getBorderColor() ) );

		initializeContentPanel();
		add( contentPanel );

		initializeExpandPanel();
		add( expandPanel );

		setFocusable( true );
		setFocusTraversalKeysEnabled( true );
		updateBackgroundColor();
		// The popup must exist before buildListeners and addItem, because both register the popup
		// or call into it.
		initializePopupPanel();
		buildListeners();
	}

	public void addActionListener( ActionListener actionListener )
	{
		actionListeners.add( actionListener );
	}

	/**
	 * Null items are ignored. Adding the same instance twice appends it to items twice, while the
	 * map keeps only the newer panel.
	 */
	public void addItem( PinnableItem item )
	{
		if( item == null )
		{
			return;
		}

		item.addPinListener( popupPanel );
		item.addSelectListener( popupPanel );
		item.addHoverListener( popupPanel );
		items.add( item );
		PinnableItemPanel pinnableItemPanel = new PinnableItemPanel( item, comboBoxStyle );
		pinnableItemPanel.setMaximumSize( dimension );
		pinnableItemPanel.setPreferredSize( dimension );
		pinnableItemPanel.setFocusable( true );
		// The panel must be in the map before draw runs at the end of this method, because draw
		// looks it up there.
		pinnableItemPanelMap.put( item, pinnableItemPanel );
		pinnableItemPanel.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				setHovered( true );
			}

			@Override
			public void focusLost( FocusEvent e )
			{
				setHovered( false );
			}
		} );
		// Enter or Space on an item panel selects the hovered item, closes the popup and hands
		// focus back to the combo on a later event-loop pass, after the popup is hidden.
		pinnableItemPanel.addKeyListener( new KeyAdapter()
		{
			@Override public void keyPressed( KeyEvent e )
			{
				if( e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE )
				{
					isComboboxItemClicked = true;
					popupPanel.selectHovered();
					setExpanded( false );
					popupPanel.setVisible( false );
					e.consume();
					popupPanel.hideMenu();
					// give the focus back to the combo box once the popup is hidden
					SwingUtilities.invokeLater( () -> PinnableComboBox.this.requestFocus() );
				}
			}
		} );
		pinnableItemPanel.addKeyListener( keyListener );
		popupPanel.draw( item );
	}

	public void addItemListener( ItemListener itemListener )
	{
		popupPanel.addItemListener( itemListener );
	}

	private void buildListeners()
	{
		popupPanel.addPopupMenuListener( popupMenuListener );
		addMouseListener( mainMouseMoveClickListener );
		addKeyListener( keyListener );
		addFocusListener( focusListener );
	}

	/**
	 * Only an item that is currently selected is cleared and repainted; null is ignored.
	 */
	private void deselectItem( PinnableItem pinnableItem )
	{
		if( pinnableItem == null )
		{
			return;
		}
		if( pinnableItem.isSelected() )
		{
			pinnableItem.setSelected( false );
			repaint( pinnableItem );
		}
	}

	private Color getBackgroundColor()
	{
		Color backgroundColor;
		if( isHovered() )
		{
			backgroundColor = comboBoxStyle.getBackgroundHoveredColor();
		}
		else
		{
			backgroundColor = comboBoxStyle.getBackgroundColor();
		}
		return backgroundColor;
	}

	@Nullable
	private PinnableItemPanel getItemPanel( PinnableItem pinnableItem )
	{
		return pinnableItemPanelMap.get( pinnableItem );
	}

	/**
	 * Linear search by exact text; the first match wins, and null is returned when nothing
	 * matches.
	 */
	@Nullable
	private PinnableItem getPinnableItemByName( String pinnableItemName )
	{
		for( PinnableItem pinnableItem : items )
		{
			if( pinnableItem.getText().equals( pinnableItemName ) )
			{
				return pinnableItem;
			}
		}
		return null;
	}

	/**
	 * Returns index of selected item.
	 */
	public int getSelectedIndex()
	{
		// Returns -1 when nothing is selected, because addItem never stores null in items.
		return items.indexOf( selectedItem );
	}

	/**
	 * Sets selected item by index.
	 */
	public void setSelectedIndex( int itemId )
	{
		int itemsCount = items.size();
		// Out-of-range indexes are ignored; with 3 items, both -1 and 3 leave the selection
		// unchanged.
		if ( itemId < 0 || itemsCount <= itemId )
		{
			return;
		}
		setSelectedItem( items.get( itemId ) );
	}

	@Override
	@Nullable
	public PinnableItem getSelectedItem()
	{
		return selectedItem;
	}

	public void setSelectedItem( String pinnableItemName )
	{
		// Null or empty names are ignored, and an unknown name becomes a null item, which the
		// overload below also ignores.
		if( StringUtils.isNullOrEmpty( pinnableItemName ) )
		{
			return;
		}
		setSelectedItem( getPinnableItemByName( pinnableItemName ) );
	}

	public void setSelectedItem( PinnableItem item )
	{
		// Compares by text, not identity. If the current item reads "A", passing any item whose
		// text is "A" returns here without notifying anyone.
		if( item == null || hasSameName( item, selectedItem ) )
		{
			return;
		}
		deselectItem( selectedItem );
		// The field is assigned before setSelected(true), so any re-entry through the popup's
		// selectStatusChanged hits the same-name guard above and returns.
		selectedItem = item;

		// An item that is already flagged as selected skips the flag, accessible-name and repaint
		// step, but the label is still updated and listeners are still notified.
		if( !selectedItem.isSelected() )
		{
			selectedItem.setSelected( true );
			setExpanded( false );
			getAccessibleContext().setAccessibleName( selectedItem.getText() + " " + SELECTED_COLLAPSED );
			repaint( selectedItem );
		}
		resetContentPanelContent( selectedItem );
		notifyItemSelected();
	}

	/**
	 * A null on either side counts as different, so the first selection, made when selectedItem is
	 * null, always proceeds.
	 */
	private boolean hasSameName( PinnableItem leftItem, PinnableItem rightItem )
	{
		if( leftItem == null || rightItem == null )
		{
			return false;
		}
		return leftItem.getText().equals(rightItem.getText());
	}

	private void initializeContentPanel()
	{
		contentPanel = new JPanel( new MigLayout( "", "8[]8", "0[]0" ) );
		contentPanelComponent = new JLabel();
		contentPanelComponent.setFont( comboBoxStyle.getFont() );
		contentPanelComponent.setForeground( comboBoxStyle.getFontColor() );
		contentPanel.add( contentPanelComponent, "wmax 90%" );
	}

	private void initializeExpandPanel()
	{
		// The concatenation yields the column spec "0[]0": one column with no gaps.
		expandPanel = new JPanel( new MigLayout( "", "" + 0 + "[]" + 0 + "", "0[]0" ) );
		expandPanelComponent = new JLabel();
		expandPanelComponent.setFont( comboBoxStyle.getFont() );
		expandPanelComponent.setForeground( comboBoxStyle.getFontColor() );
		expandPanel.add( expandPanelComponent );
		setExpanded();
	}

	private void initializePopupPanel()
	{
		popupPanel = new JPopupPanel();
	}

	private boolean isHovered()
	{
		return isHovered;
	}

	/**
	 * Recolors only when the state actually changes, so repeated hover or focus events cost
	 * nothing.
	 */
	private void setHovered(boolean isHovered )
	{
		boolean shouldRedraw = false;
		if( this.isHovered != isHovered  )
		{
			shouldRedraw = true;
		}
		this.isHovered = isHovered;
		if( shouldRedraw )
		{
			updateBackgroundColor();
		}
	}

	private void notifyItemSelected()
	{
		for( ActionListener listener : actionListeners )
		{
			// Each listener gets a fresh ActionEvent with id 0 and a null command; the listener
			// set is a HashSet, so call order is unspecified.
			listener.actionPerformed( new ActionEvent( this, 0, null ) );
		}
	}

	public void removeActionListener( ActionListener actionListener )
	{
		actionListeners.remove( actionListener );
	}

	public void removeAllItems()
	{
		removeItems();
	}

	public void removeItemListener( ItemListener itemListener )
	{
		popupPanel.removeItemListener( itemListener );
	}

	/**
	 * Listeners are detached and panels removed from the popup before the map is cleared, because
	 * popupPanel.remove looks each panel up in the map. The selected item is detached too and then
	 * forgotten.
	 */
	private void removeItems()
	{
		if( CollectionUtils.isNotEmpty( items ) )
		{
			items.removeAllElements();
		}
		if( CollectionUtils.isNotEmpty( pinnableItemPanelMap.keySet() ) )
		{
			for( PinnableItem pinnableItem : pinnableItemPanelMap.keySet() )
			{
				removeListeners( pinnableItem );
				popupPanel.remove( pinnableItem );
			}
			pinnableItemPanelMap.clear();
		}
		removeListeners( selectedItem );
		selectedItem = null;
	}

	private void removeListeners( PinnableItem pinnableItem )
	{
		if( pinnableItem != null )
		{
			pinnableItem.removePinListener( popupPanel );
			pinnableItem.removeSelectListener( popupPanel );
			pinnableItem.removeHoverListener( popupPanel );
		}
	}

	/**
	 * Items with no mapped panel are skipped silently.
	 */
	private void repaint( @Nonnull PinnableItem pinnableItem )
	{
		PinnableItemPanel pinnableItemPanel = getItemPanel( pinnableItem );
		if( pinnableItemPanel != null )
		{
			pinnableItemPanel.repaint();
		}
	}

	private void resetContentPanelContent( PinnableItem pinnableItem )
	{
		if( pinnableItem != null )
		{
			contentPanelComponent.setText( pinnableItem.getText() );
		}
	}

	private void resetExpandPanelContent( ImageIcon icon )
	{
		expandPanelComponent.setIcon( icon );
	}

	private void setCollapsed()
	{
		resetExpandPanelContent( ARROW_COLLAPSED_ICON );
	}

	private void setExpanded()
	{
		resetExpandPanelContent( ARROW_ENABLED_ICON );
	}

	/**
	 * Replaces all items with the model's elements in order; the model's own selected item is not
	 * read, so the selection stays empty.
	 */
	public void setModel( ComboBoxModel<PinnableItem> model )
	{
		removeItems();
		for( int i = 0; i < model.getSize(); i++ )
		{
			addItem( model.getElementAt( i ) );
		}
	}

	/**
	 * The same color is applied to the direct children (the content and expand panels) so the
	 * whole control changes shade together.
	 */
	private void updateBackgroundColor()
	{
		Color backgroundColor = getBackgroundColor();
		setBackground( backgroundColor );
		for( Component component : getComponents() )
		{
			component.setBackground( backgroundColor );
		}
	}

	/**
	 * Popup body with a pinned section on top, divided by a one-pixel bottom border, and a scroll
	 * pane for unpinned items below. It also receives the items' pin, select and hover callbacks.
	 */
	private class JPopupPanel extends JPopupMenu implements SelectListener, PinListener, ItemSelectable, HoverListener, KeyListener
	{
		private static final int MAX_SCROLLABLE_ROWS_COUNT = 8;
		private JPanel pinnablePanel;
		private JPanel scrollablePanel;
		private final MenuKeyListener menuKeyListener = new MenuKeyListener()
		{
			@Override public void menuKeyPressed( MenuKeyEvent e )
			{
				keyPressed( e );
			}

			@Override public void menuKeyReleased( MenuKeyEvent e )
			{
				keyReleased( e );
			}

			@Override public void menuKeyTyped( MenuKeyEvent e )
			{
				keyTyped( e );
			}
		};
		private final Set<ItemListener> itemListeners;

		public JPopupPanel()
		{
			setLayout( new MigLayout( "wrap", "0[fill, grow]0", "0[]0[]0" ) );
			itemListeners = new HashSet<>();
			initializePinnablePanel();
			add( pinnablePanel );
			createScrollablePanel();
			setBorder( BorderFactory.createLineBorder( comboBoxStyle.getBorderColor() ) );
			addMenuKeyListener( menuKeyListener );
		}

		@Override public void addItemListener( ItemListener itemListener )
		{
			itemListeners.add( itemListener );
		}

		private void createScrollablePanel()
		{
			scrollablePanel = new JPanel( new MigLayout( "wrap", "0[fill, grow]0", "0[]0" ) );
			JScrollPane scrollPane = new CommonJScrollPane( scrollablePanel );
			// Width matches an item panel, and the height allows eight rows of 24 pixels before
			// the vertical scroll bar appears.
			scrollPane.setMaximumSize( new Dimension( dimension.width, dimension.height * MAX_SCROLLABLE_ROWS_COUNT ) );
			scrollPane.setBorder( null );
			scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
			scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
			add( scrollPane );
		}

		/**
		 * Picks the section by the item's current pin state; Swing's add removes a component from
		 * its previous parent, so calling this again after a pin change moves the panel.
		 */
		private void draw( @Nonnull PinnableItem pinnableItem )
		{
			PinnableItemPanel pinnableItemPanel = pinnableItemPanelMap.get( pinnableItem );
			if( pinnableItem.isPinned() )
			{
				pinnablePanel.add( pinnableItemPanel );
			}
			else
			{
				scrollablePanel.add( pinnableItemPanel );
			}
		}

		/**
		 * Asks the panels, not the items, whether they are hovered; with several hovered, HashMap
		 * order decides which one is returned.
		 */
		@Nullable private PinnableItem getHoveredItem()
		{
			for( Map.Entry<PinnableItem, PinnableItemPanel> itemEntry : pinnableItemPanelMap.entrySet() )
			{
				if( itemEntry.getValue().isHovered() )
				{
					return itemEntry.getKey();
				}
			}
			return null;
		}

		private Set<PinnableItem> getHoveredItems()
		{
			return pinnableItemPanelMap.keySet().stream().filter( PinnableItem::isHovered ).collect( Collectors.toSet() );
		}

		@Override public Object[] getSelectedObjects()
		{
			return new PinnableItem[]{ getSelectedItem() };
		}

		private void hideMenu()
		{
			setVisible( false );
			setExpanded( false );
		}

		/**
		 * Starts from the hovered item, then falls back to the selected item; with neither, the
		 * first item is hovered without focus.
		 */
		private void hoverDown()
		{
			if( items.isEmpty() )
			{
				return;
			}
			PinnableItem hoveredItem = getHoveredItem();
			if( hoveredItem == null )
			{
				hoveredItem = getSelectedItem();
			}
			if( hoveredItem == null )
			{
				PinnableItem firstItem = items.get( 0 );
				firstItem.setHovered( true );
				scrollToItem( firstItem );
				return;
			}

			// Clamped at the end: with 5 items, a hover at index 2 moves to 3, and one at index 4
			// stays at 4.
			int nextIndex = Math.min( items.indexOf( hoveredItem ) + 1, items.size() - 1 );
			PinnableItem nextItem = items.get( nextIndex );
			nextItem.setHovered( true );
			pinnableItemPanelMap.get( nextItem ).requestFocus();
			scrollToItem( nextItem );
		}

		/**
		 * Keeps at most one item hovered: when one item becomes hovered, every other hovered item
		 * is cleared; events for items losing hover are ignored.
		 */
		@Override public void hoverStatusChanged( Hoverable hoverable )
		{
			if( hoverable == null || !hoverable.isHovered() )
			{
				return;
			}
			getHoveredItems().stream().filter( item -> !item.equals( hoverable ) ).forEach( filteredItem -> filteredItem.setHovered( false ) );
		}

		/**
		 * Mirror of hoverDown; with neither a hovered nor a selected item, it starts from the last
		 * item.
		 */
		private void hoverUp()
		{
			if( items.isEmpty() )
			{
				return;
			}
			PinnableItem hoveredItem = getHoveredItem();
			if( hoveredItem == null )
			{
				hoveredItem = getSelectedItem();
			}
			if( hoveredItem == null )
			{
				PinnableItem lastItem = items.get( items.size() - 1 );
				lastItem.setHovered( true );
				scrollToItem( lastItem );
				return;
			}

			int firstIndex = 0;
			// Clamped at the start: index 0 stays at 0, because max(0, -1) is 0.
			int nextIndex = Math.max( firstIndex, items.indexOf( hoveredItem ) - 1 );
			PinnableItem nextItem = items.get( nextIndex );
			nextItem.setHovered( true );
			pinnableItemPanelMap.get( nextItem ).requestFocus();
			scrollToItem( nextItem );
		}

		private void initializePinnablePanel()
		{
			pinnablePanel = new JPanel( new MigLayout( "wrap", "0[fill, grow]0", "0[center]0" ) );
			pinnablePanel
					.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, comboBoxStyle.getBorderColor() ) );
		}

		@Override
		public void keyTyped( KeyEvent e )
		{
		}

		/**
		 * Reached from the menu key listener while the popup has keyboard focus, and from the
		 * combo's key listener for Up and Down.
		 */
		@Override
		public void keyPressed( KeyEvent e )
		{
			final int pressedKeyCode = e.getKeyCode();
			switch( pressedKeyCode )
			{
				case KeyEvent.VK_ENTER:
					selectHovered();
					break;
				case KeyEvent.VK_ESCAPE:
					hideMenu();
					break;
				case KeyEvent.VK_DOWN:
					hoverDown();
					break;
				case KeyEvent.VK_UP:
					hoverUp();
					break;
			}
		}

		@Override
		public void keyReleased( KeyEvent e )
		{
		}

		@Override public void pinStatusChanged( PinnableItem source )
		{
			draw( source );
		}

		/**
		 * Uses the item's current pin state to pick the section to remove the panel from.
		 */
		private void remove( @Nonnull PinnableItem pinnableItem )
		{
			PinnableItemPanel pinnableItemPanel = pinnableItemPanelMap.get( pinnableItem );
			if( pinnableItem.isPinned() )
			{
				pinnablePanel.remove( pinnableItemPanel );
			}
			else
			{
				scrollablePanel.remove( pinnableItemPanel );
			}
		}

		@Override public void removeItemListener( ItemListener itemListener )
		{
			itemListeners.remove( itemListener );
		}

		private void resetHover()
		{
			getHoveredItems().forEach( hoveredItem -> hoveredItem.setHovered( false ) );
		}

		/**
		 * Scrolls the scrollable section so the item's panel bounds are visible; a null item or
		 * one without a panel does nothing.
		 */
		private void scrollToItem( PinnableItem pinnableItem )
		{
			PinnableItemPanel pinnableItemPanel = getItemPanel( pinnableItem );
			if( pinnableItemPanel != null )
			{
				scrollablePanel.scrollRectToVisible( pinnableItemPanel.getBounds() );
			}
		}

		/**
		 * With no hovered item, this passes null, which setSelectedItem ignores.
		 */
		private void selectHovered()
		{
			PinnableComboBox.this.setSelectedItem( getHoveredItem() );
		}

		/**
		 * A newly selected item first goes through the outer setSelectedItem. Then each item
		 * listener receives an ItemEvent with SELECTED or DESELECTED, and the popup is hidden in
		 * both cases.
		 */
		@Override public void selectStatusChanged( PinnableItem source )
		{
			int stateValue;
			if( source.isSelected() )
			{
				PinnableComboBox.this.setSelectedItem( source );
				stateValue = ItemEvent.SELECTED;
			}
			else
			{
				stateValue = ItemEvent.DESELECTED;
			}
			for(ItemListener itemListener : itemListeners) {
				ItemEvent itemEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, source, stateValue);
				itemListener.itemStateChanged(itemEvent);
			}

			hideMenu();
		}

		/**
		 * Clearing hover on every show and hide means arrow navigation in a reopened popup
		 * restarts from the selected item.
		 */
		@Override public void setVisible( boolean isVisible )
		{
			resetHover();
			super.setVisible( isVisible );
		}

		private void showMenu()
		{
			PinnableComboBox invoker = PinnableComboBox.this;
			// Opens directly under the combo, left-aligned, at a y offset equal to the combo's
			// height.
			show( invoker, 0, invoker.getBounds().height );
			scrollToItem( invoker.getSelectedItem() );
		}
	}

	/**
	 * Updates only the flag and announces the change to assistive technology as an old and new
	 * AccessibleState; it does not change the arrow icon.
	 */
	public void setExpanded( boolean expanded )
	{
		this.expanded = expanded;
		AccessibleContext ac = getAccessibleContext();
		if( ac != null )
		{
			ac.firePropertyChange("AccessibleState",
					expanded ? AccessibleState.COLLAPSED : AccessibleState.EXPANDED,
					expanded ? AccessibleState.EXPANDED : AccessibleState.COLLAPSED);
		}
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	@Override
	public AccessibleContext getAccessibleContext()
	{
		// The accessible context is created lazily on first request and then reused.
		if ( accessibleContext == null )
		{
			accessibleContext = new AccessibleComboPanelContext();
		}

		return accessibleContext;
	}

	private class AccessibleComboPanelContext extends AccessibleJPanel
	{
		private AccessibleComboPanelContext()
		{
			super();
		}

		@Override
		public AccessibleRole getAccessibleRole()
		{
			return AccessibleRole.COMBO_BOX;
		}

		/**
		 * Adds EXPANDED or COLLAPSED to the inherited states according to the expanded flag,
		 * matching what setExpanded announces.
		 */
		@Override
		public AccessibleStateSet getAccessibleStateSet()
		{
			AccessibleStateSet states = super.getAccessibleStateSet();
			if ( isExpanded() )
			{
				states.add( AccessibleState.EXPANDED );
			}
			else
			{
				states.add( AccessibleState.COLLAPSED );
			}
			return states;
		}
	}
}
