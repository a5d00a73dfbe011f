/*
 * Static entry point for dialogs, icons and small Swing helpers. The dialog and file-dialog
 * objects are created on first request, the dialogs bound to whatever main frame is set at that
 * moment, so setMainFrame has to run before the first dialog call. Icons are loaded once per path
 * and kept in a shared map, which the frame-icon list also draws on. Dialog display and other work
 * that may start off the event dispatch thread goes through invokeAndWaitIfNotInEDT, which hands
 * the task's unchecked failures back to the caller.
 */
package com.eviware.soapui.support;

import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.swing.splitpane.SoapUIDivider;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.x.dialogs.XDialogs;
import com.eviware.x.impl.swing.SwingFileDialogs;
import com.eviware.x.impl.swing.ThemedSwingDialogs;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the Swing user interface: message dialogs and file choosers, icons, and
 * small component factories and tweaks.
 */
public class UISupport {
    private static final Logger log = LoggerFactory.getLogger(UISupport.class);

    /**
     * Keyed by the path exactly as given, so "a.png" and "/a.png" are two entries for the same
     * resource; a concurrent map, so computeIfAbsent is atomic across threads.
     */
    private static final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();
    /**
     * Formatted with each size from FRAME_ICON_SIZES, e.g. 32 gives "/ready-api-icon-32.png".
     */
    private static final String FRAME_ICON_PATH = "/ready-api-icon-%d.png";
    private static final int[] FRAME_ICON_SIZES = {16, 32, 48, 64, 128, 256};
    private static final String COLOR_BLIND_MODE_PROPERTY = "ui.colorBlindMode";

    /**
     * Arrow icons in default and hovered states, built when the class is loaded, so
     * SVGCollectionManager must already work then.
     */
    public static final ImageIcon ICON_EXPANDED_DEFAULT = SVGCollectionManager.getOrCreateImage("/arrow_down_default.svg", SVGIconState.DEFAULT);
    public static final ImageIcon ICON_EXPANDED_HOVERED = SVGCollectionManager.getOrCreateImage("/arrow_down_default.svg", SVGIconState.HOVERED);
    public static final ImageIcon ICON_COLLAPSED_DEFAULT = SVGCollectionManager.getOrCreateImage("/arrow_right_default.svg", SVGIconState.DEFAULT);
    public static final ImageIcon ICON_COLLAPSED_HOVERED = SVGCollectionManager.getOrCreateImage("/arrow_right_default.svg", SVGIconState.HOVERED);

    /**
     * Volatile because it may be set and read on different threads; the cursor helpers do nothing
     * while it is null.
     */
    private static volatile JFrame mainFrame;
    /**
     * Created by getDialogs on first use and then kept, so a main frame set afterwards does not
     * become its parent.
     */
    private static XDialogs dialogs;
    private static SwingFileDialogs fileDialogs;
    /**
     * Filled once by getFrameIcons and returned as the same list afterwards.
     */
    private static List<Image> frameIcons;

    public static void setMainFrame(JFrame frame) {
        mainFrame = frame;
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized XDialogs getDialogs() {
        if (dialogs == null) {
            dialogs = new ThemedSwingDialogs(mainFrame);
        }
        return dialogs;
    }

    public static synchronized SwingFileDialogs getFileDialogs() {
        if (fileDialogs == null) {
            fileDialogs = new SwingFileDialogs();
        }
        return fileDialogs;
    }

    public static void showErrorMessage(String message) {
        getDialogs().showErrorMessage(message);
    }

    public static void showErrorMessage(Throwable error) {
        // Logs the full stack trace, then shows the message, falling back to toString() for a
        // throwable without one, e.g. a bare NullPointerException.
        log.error(error.toString(), error);
        getDialogs().showErrorMessage(error.getMessage() != null ? error.getMessage() : error.toString());
    }

    public static void showInvalidDefinitionExceptionMessage(Exception e) {
        // Handled like any other error: logged, then shown through showErrorMessage(Throwable).
        showErrorMessage(e);
    }

    public static void showInfoMessage(String message, String title) {
        getDialogs().showInfoMessage(message, title);
    }

    public static void showWarnMessage(String message) {
        // There is no separate warning dialog; the info dialog is shown with the title "Warning".
        getDialogs().showInfoMessage(message, "Warning");
    }

    public static boolean confirm(String question, String title) {
        return getDialogs().confirm(question, title);
    }

    public static String prompt(String question, String title, String value) {
        return getDialogs().prompt(question, title, value);
    }

    public static Object prompt(String question, String title, Object[] objects) {
        return getDialogs().prompt(question, title, objects);
    }

    /**
     * Centres and shows the dialog on the event dispatch thread. A modal dialog blocks the caller
     * until it closes.
     */
    public static void showDialog(JDialog dialog) {
        // Both steps run on the event dispatch thread; called from another thread this waits until
        // the task ends, which for a modal dialog means until it is closed.
        invokeAndWaitIfNotInEDT(() -> {
            centerDialog(dialog);
            dialog.setVisible(true);
        });
    }

    /**
     * Centres the window on its owner when the owner is shown, otherwise on the screen.
     */
    public static void centerDialog(Window dialog) {
        Window owner = dialog.getOwner();
        // setLocationRelativeTo(null) centres on the screen, so an owner that is not showing is
        // passed as null.
        dialog.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
    }

    public static void notifyOfTestStarted(ModelItem modelItem) {
        ApplicationEnvironment.getTestMonitor().testStarted(modelItem);
    }

    public static void notifyOfTestStopped(ModelItem modelItem) {
        ApplicationEnvironment.getTestMonitor().testStopped(modelItem);
    }

    public static DesktopPanel showDesktopPanel(ModelItem modelItem) {
        return ApplicationEnvironment.getDesktop().showDesktopPanel(modelItem);
    }

    /**
     * The desktop is the program's one module, always shown.
     */
    public static void displayModule(String moduleId) {
    }

    public static void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Runs the task directly when already on the event dispatch thread, since invokeAndWait called
     * from that thread throws an Error; otherwise it queues the task and blocks until it has run.
     */
    public static void invokeAndWaitIfNotInEDT(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting further; the queued task may
            // still run later on the event dispatch thread.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // Unwraps the task's own failure so the caller sees the same RuntimeException or Error
            // a direct call would throw; anything else is wrapped in IllegalStateException.
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            if (e.getCause() instanceof Error cause) {
                throw cause;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    public static URL getImageUrlByPath(String path) {
        // The leading slash makes the path resolve from the class path root and not relative to
        // this class's package; null when no such resource exists.
        return UISupport.class.getResource(path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Loads an icon from the class path once and shares it. SVG files go through
     * SVGCollectionManager, whose placeholder stands in for missing art; any other missing image
     * gives an empty 16 by 16 icon.
     */
    public static ImageIcon createImageIcon(String path) {
        // loadIcon runs at most once per path and later calls return the same ImageIcon; the blank
        // icon for a missing image is cached too, so that path is not looked up again.
        return icons.computeIfAbsent(path, UISupport::loadIcon);
    }

    private static ImageIcon loadIcon(String path) {
        // The suffix test is case-sensitive.
        if (path.endsWith(".svg")) {
            return SVGCollectionManager.getOrCreateImage(path.startsWith("/") ? path : "/" + path,
                    SVGIconState.DEFAULT);
        }
        URL url = getImageUrlByPath(path);
        if (url != null) {
            return new ImageIcon(url);
        }
        log.warn("Image [{}] not found", path);
        // A transparent 16 by 16 image lets callers that expect an icon go on working, where null
        // would make them fail.
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * Unlike createImageIcon, an SVG path goes to SVGCollectionManager as given, without an added
     * leading slash, and is not put in this class's cache; null gives null, not an exception.
     */
    public static ImageIcon createSVGIconWithManagerOrDefault(String path) {
        if (path == null) {
            return null;
        }
        return path.endsWith(".svg") ? SVGCollectionManager.getOrCreateImage(path, SVGIconState.DEFAULT)
                : createImageIcon(path);
    }

    /**
     * Synchronized so the list is built once; it holds only the sizes whose resource exists, so it
     * may be shorter than FRAME_ICON_SIZES or even empty.
     */
    public static synchronized List<Image> getFrameIcons() {
        if (frameIcons == null) {
            frameIcons = new ArrayList<>();
            for (int size : FRAME_ICON_SIZES) {
                String path = String.format(FRAME_ICON_PATH, size);
                // Checking first keeps createImageIcon's blank 16 by 16 fallback out of the frame
                // icons.
                if (getImageUrlByPath(path) != null) {
                    frameIcons.add(createImageIcon(path).getImage());
                }
            }
        }
        return frameIcons;
    }

    public static JXToolBar createToolbar() {
        return new JXToolBar();
    }

    public static JXToolBar createSmallToolbar() {
        // Builds the same toolbar as createToolbar.
        return new JXToolBar();
    }

    public static JButton createToolbarButton(Action action) {
        return ButtonFactory.createToolbarButton(action);
    }

    public static JPanel createProgressBarPanel(JProgressBar progressBar, int border, boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        // Turns text painting on; the border is an empty margin of the same width on all four
        // sides, in pixels.
        progressBar.setStringPainted(true);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(progressBar, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
        return panel;
    }

    /**
     * A label that opens the help page at the given address when clicked.
     */
    public static JLabel createLabelLink(String url, String text) {
        JLabel label = new JLabel(text);
        label.setForeground(GlobalStyles.Common.HYPERLINK_COLOR);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.setToolTipText(url);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each click creates a new ShowOnlineHelpAction for the address and runs it with a
                // null event.
                new ShowOnlineHelpAction(url).actionPerformed(null);
            }
        });
        return label;
    }

    public static JLabel createLabelExternalLink(String url, String text) {
        // Opens the address in the same way as createLabelLink.
        return createLabelLink(url, text);
    }

    /**
     * The tabbed pane in a panel of its own, with a line border around it when asked.
     */
    public static JPanel createTabPanel(JTabbedPane tabbedPane, boolean addBorder) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabbedPane, BorderLayout.CENTER);
        if (addBorder) {
            // Without the flag the panel adds no border of its own.
            panel.setBorder(BorderFactory.createLineBorder(GlobalStyles.defaultBorderColor()));
        }
        return panel;
    }

    /**
     * Lets the tabs take keyboard focus, so the selected tab can be changed with the arrow keys.
     */
    public static void setFocusOnTab(JTabbedPane tabbedPane) {
        tabbedPane.setFocusable(true);
    }

    public static JSplitPane createHorizontalSplit() {
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // BasicSplitPaneUI calls createDefaultDivider while it installs, so this override puts a
        // SoapUIDivider in place of the look and feel's divider.
        splitPane.setUI(new BasicSplitPaneUI() {
            @Override
            public BasicSplitPaneDivider createDefaultDivider() {
                return new SoapUIDivider(this);
            }
        });
        // No border, and continuous layout so both sides are redrawn while the divider is dragged.
        splitPane.setBorder(null);
        splitPane.setContinuousLayout(true);
        return splitPane;
    }

    public static void enableAccessibleTooltip(JComponent component, String tooltip) {
        // Only the accessible description is set; the visible tooltip stays as it was.
        component.getAccessibleContext().setAccessibleDescription(tooltip);
    }

    /**
     * Keeps the combo box's tooltip showing the selected item, or the given text while nothing is
     * selected.
     */
    public static void addTooltipListener(JComboBox<?> comboBox, String defaultTooltip) {
        Runnable update = () -> {
            Object item = comboBox.getSelectedItem();
            comboBox.setToolTipText(item == null ? defaultTooltip : item.toString());
        };
        // The listener runs on every item event, deselection as well as selection; the direct call
        // below sets the tooltip for the current selection before any change.
        comboBox.addItemListener(e -> update.run());
        update.run();
    }

    /**
     * Items are padded and show their full text as a tooltip.
     */
    public static void setJcomboBoxRenderer(JComboBox<?> comboBox) {
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focused) {
                // DefaultListCellRenderer returns itself, and it is a JLabel, so this cast holds.
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focused);
                label.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
                label.setToolTipText(value == null ? null : value.toString());
                return label;
            }
        });
    }

    /**
     * Draws a line border while the component has the keyboard focus and puts its own border back
     * afterwards.
     */
    public static void setFocusLineBorder(JComponent component) {
        component.addFocusListener(new FocusAdapter() {
            private Border unfocusedBorder;

            @Override
            public void focusGained(FocusEvent e) {
                // Saved on every focus gain, not once, so a border given to the component while it
                // was unfocused is the one that comes back on focus loss.
                unfocusedBorder = component.getBorder();
                component.setBorder(BorderFactory.createLineBorder(GlobalStyles.TextField.BORDER_COLOR_ACTIVE));
            }

            @Override
            public void focusLost(FocusEvent e) {
                component.setBorder(unfocusedBorder);
            }
        });
    }

    /**
     * Lets a button without a border take the focus and be pressed with Enter as well as Space.
     */
    public static void setFocusOnBorderLessButton(AbstractButton button) {
        button.setFocusable(true);
        InputMap inputMap = button.getInputMap(JComponent.WHEN_FOCUSED);
        // Binds Enter to the same "pressed" and "released" action keys the button's UI uses for
        // Space, so Enter clicks the button when the key is released.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "pressed");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "released");
    }

    public static void addOnEscapeAction(JComponent component, Action action) {
        // Fires while any component in the same window has the focus, not only this one.
        component.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void setHourglassCursor() {
        // Does nothing before a main frame is set; resetCursor below behaves the same.
        if (mainFrame != null) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void resetCursor() {
        if (mainFrame != null) {
            mainFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    public static boolean isMac() {
        // A missing os.name counts as not a Mac; Locale.ROOT keeps the lowercasing independent of
        // the default locale.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    }

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    /**
     * Switched on with the system property ui.colorBlindMode=true.
     */
    public static boolean isColorBlindMode() {
        // Boolean.getBoolean is true only when the property's text is "true", ignoring case; unset
        // or any other value gives false.
        return Boolean.getBoolean(COLOR_BLIND_MODE_PROPERTY);
    }
}
