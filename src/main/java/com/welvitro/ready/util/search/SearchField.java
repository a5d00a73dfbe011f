/*
 * Provides a search box with a placeholder label drawn inside the text field and a right-hand icon
 * slot that switches between a magnifier and a clear button. Every edit to the document is routed
 * into one of two broadcasts over internalSearchStateListeners. search fires when the field is
 * visible and non-empty, and searchFinished fires otherwise. The constructor registers the
 * listeners in a fixed order: first the forwarder to the caller's listeners, then the placeholder
 * toggle, then the icon toggle. The forwarder debounces filter text by 500 ms on a shared
 * background scheduler and hands it back to the Swing event thread, while clearing is forwarded at
 * once and cancels any pending filter.
 */
package com.welvitro.ready.util.search;

import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SearchField extends JPanel {
    private static final String DEFAULT_PLACEHOLDER_TEXT = "Search";
    private static final int DEFAULT_GAP = 8;
    private static final int DELAY = 500;
    private static final String SEARCH_TEXT_FIELD = "Search Text field";
    /**
     * One daemon thread is shared by every SearchField, so delayed searches from all instances
     * queue on it and never keep the JVM alive.
     */
    private static final ScheduledExecutorService SEARCH_SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SearchField search");
        thread.setDaemon(true);
        return thread;
    });
    private final List<SearchStateListener> internalSearchStateListeners = new ArrayList<>();

    private final JTextField searchText = new JTextField();
    private JLabel placeholder;

    public SearchField(SearchStateListener... searchStateListeners) {
        super(new BorderLayout());

        setBackground(GlobalStyles.SearchField.BACKGROUND_COLOR);
        setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        setOpaque(true);
        setBorderColor(GlobalStyles.SearchField.BORDER_COLOR);

        // A varargs call with no arguments gives an empty array, not null, so the forwarder is
        // still added and simply has no one to notify.
        if (searchStateListeners != null) {
            internalSearchStateListeners.add(new SearchStateListener() {
                private ScheduledFuture searchTask = null;

                public void setFilterText(String text) {
                    // Debounce: typing "a" then "b" within 500 ms cancels the task for "a", so the
                    // external listeners receive only "ab" once.
                    cancelCurrentTask();

                    // The timer thread only waits out the delay, and the listeners themselves run
                    // on the event thread via invokeLater.
                    searchTask = SEARCH_SCHEDULER.schedule(() -> SwingUtilities.invokeLater(() -> {
                        for (SearchStateListener searchStateListener : searchStateListeners) {
                            if (searchStateListener != null) {
                                searchStateListener.setFilterText(text);
                            }
                        }
                    }), DELAY, TimeUnit.MILLISECONDS);
                }

                public void clearFilterText() {
                    cancelCurrentTask();

                    for (SearchStateListener searchStateListener : searchStateListeners) {
                        if (searchStateListener != null) {
                            searchStateListener.clearFilterText();
                        }
                    }
                }

                private void cancelCurrentTask() {
                    if (searchTask != null) {
                        // Passing false means a task already running is not interrupted, and a
                        // callback it has already posted to the event queue will still run.
                        searchTask.cancel(false);
                        searchTask = null;
                    }
                }
            });
        }

        buildComponents();

        initListeners();
    }

    private void buildComponents() {
        createTextField();

        createPlaceholder();

        createClearArea();
    }

    private void createTextField() {
        // Each document change re-reads the whole text and decides between searching and
        // finishing, so the outcome depends only on the current content.
        searchText.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                try {
                    String text = document.getText(0, document.getLength());
                    String s = StringUtils.nullIfEmtpy(text);

                    // The field must be visible and the text non-null here for a search to start,
                    // and every other case counts as a finished search.
                    boolean searchMode = searchText.isVisible() && s != null;

                    if (searchMode) {
                        SearchField.this.search(s);
                    } else {
                        SearchField.this.searchFinished();
                    }
                } catch (BadLocationException e) {
                    Logging.logError(e);
                }
            }
        });

        searchText.setBorder(BorderFactory.createEmptyBorder(0, DEFAULT_GAP, 0, 0));
        searchText.setFont(FontFactory.createRegular());
        searchText.setOpaque(false);
        searchText.setBackground(GlobalStyles.getTransparent());
        searchText.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        searchText.getAccessibleContext().setAccessibleName(SEARCH_TEXT_FIELD);
        add(searchText, BorderLayout.CENTER);
    }

    private void createPlaceholder() {
        // A BorderLayout on the text field lets the placeholder label fill the field and sit over
        // it.
        searchText.setLayout(new BorderLayout());

        placeholder = new JLabel(DEFAULT_PLACEHOLDER_TEXT);
        placeholder.setFont(FontFactory.createItalic());
        placeholder.setForeground(GlobalStyles.SearchField.PLACEHOLDER_TEXT_COLOR);
        searchText.add(placeholder);

        internalSearchStateListeners.add(new SearchStateListener() {
            public void setFilterText(String text) {
                placeholder.setVisible(false);
            }

            public void clearFilterText() {
                placeholder.setVisible(true);
            }
        });
    }

    private void createClearArea() {
        JLabel clear = new JLabel(UISupport.createImageIcon("/close-6x6.png"));
        clear.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks on the clear icon are ignored while the whole SearchField is disabled.
                if (!SearchField.this.isEnabled()) {
                    return;
                }

                SearchField.this.clearSearchText();
            }
        });

        clear.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        clear.setName("clear");
        clear.setBorder(BorderFactory.createEmptyBorder(DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP));

        JLabel magnifier = new JLabel(SVGCollectionManager.getOrCreateImage("/search_icon.svg", SVGIconState.DEFAULT));
        magnifier.setName("magnifier");
        magnifier.setOpaque(false);
        magnifier.setBackground(GlobalStyles.getTransparent());

        clear.setOpaque(false);
        clear.setBackground(GlobalStyles.getTransparent());
        clear.setVisible(false);
        magnifier.setVisible(true);

        // The card names are the labels' component names, "clear" and "magnifier", and the
        // magnifier is shown until text is entered.
        final CardLayout cardLayout = new CardLayout();
        JPanel buttons = new JPanel(cardLayout);
        buttons.setOpaque(false);
        buttons.setBackground(GlobalStyles.getTransparent());
        buttons.add(clear.getName(), clear);
        buttons.add(magnifier.getName(), magnifier);
        add(buttons, BorderLayout.EAST);
        cardLayout.show(buttons, magnifier.getName());

        internalSearchStateListeners.add(new SearchStateListener() {
            public void setFilterText(String text) {
                cardLayout.show(buttons, clear.getName());
            }

            public void clearFilterText() {
                cardLayout.show(buttons, magnifier.getName());
            }
        });
    }

    private void initListeners() {
        // The same listener instance tracks mouse events on both the panel and the text field, and
        // focus events on the text field.
        SearchFieldHoveringListener searchFieldHoveringListener = new SearchFieldHoveringListener(this);
        addMouseListener(searchFieldHoveringListener);
        searchText.addMouseListener(searchFieldHoveringListener);
        searchText.addFocusListener(searchFieldHoveringListener);

        searchText.addKeyListener(new SearchFieldKeyListener(this));
    }

    /**
     * Listeners run in registration order, so the forwarder schedules its task before the
     * placeholder hides and the clear icon appears.
     */
    private void search(String text) {
        for (SearchStateListener searchStateListener : internalSearchStateListeners) {
            searchStateListener.setFilterText(text);
        }
    }

    public void searchFinished() {
        for (SearchStateListener searchStateListener : internalSearchStateListeners) {
            searchStateListener.clearFilterText();
        }
    }

    public void clearSearchText() {
        // Setting null empties the document, which fires the document listener and so ends in
        // searchFinished.
        searchText.setText(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        searchText.setEnabled(enabled);
        // When disabled, the panel becomes non-opaque with a transparent background so its
        // container shows through.
        setOpaque(enabled);
        setBackground(enabled ? GlobalStyles.SearchField.BACKGROUND_COLOR : GlobalStyles.getTransparent());
    }

    public void setPlaceholderText(String text) {
        // Only the label changes, and its visibility still follows the search state.
        placeholder.setText(text);
    }

    public String getSearchText() {
        return searchText.getText();
    }


    public void setFieldBackgroundColor(Color backgroundColor) {
        setBackground(backgroundColor);
    }

    public void setBorderColor(Color borderColor) {
        setBorder(BorderFactory.createLineBorder(borderColor));
    }

    /**
     * The size applies to the inner text field only, and the panel's own size follows from its
     * layout.
     */
    public void setSearchFieldSize(Dimension dimension) {
        searchText.setPreferredSize(dimension);
        searchText.setMinimumSize(dimension);
    }

    /**
     * Text changed through the returned field still goes through the document listener, so the
     * search notifications stay consistent.
     */
    public JTextField getTextField() {
        return searchText;
    }
}
