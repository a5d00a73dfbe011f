/*
 * Swing panel that shows one notification at a time as an icon, a read-only wrapping text area and
 * an optional close button, coloured by notification type. Each showMessage call stamps a fresh
 * random id into shownNotificationId; a timed message starts a HideNotificationThread that hides
 * the panel only if that id is still current, so a newer message outlives older timers.
 * hideMessage clears the id. Visibility changes are mirrored onto an optional owner component, and
 * the panel starts hidden because the constructor ends with hideMessage.
 */
package com.welvitro.ready.panels;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ReadyTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.UUID;

import javax.accessibility.AccessibleContext;
import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class NotificationPanel extends JPanel {
    public enum NotificationType {
        NONE, INFO, WARNING, ERROR
    }

    private static final String SECONDS = " seconds";

    /**
     * The show*Message methods for a given type pass these icons and colours directly, while
     * showMessage(message, type) looks them up through getIcon and getBackgroundColor.
     */
    private static final Icon INFO_ICON = SVGCollectionManager.getOrCreateImage("/info.svg", SVGIconState.DEFAULT);
    private static final Icon WARNING_ICON = SVGCollectionManager.getOrCreateImage("/git_warning.svg", SVGIconState.DEFAULT);
    private static final Icon ERROR_ICON = UISupport.createImageIcon("/agent_busy.png");
    private static final Icon HIDE_BUTTON_ICON = UISupport.createImageIcon("/close-button-12x12-gray.png");

    private static final int HIDE_BUTTON_WIDTH = 12;
    private static final int HIDE_BUTTON_HEIGHT = 12;

    private static final Color INFO_BACKGROUND_COLOR = GlobalStyles.infoPanelBackgroundColor();
    private static final Color WARNING_BACKGROUND_COLOR = GlobalStyles.warningPanelBackgroundColor();
    private static final Color ERROR_BACKGROUND_COLOR = GlobalStyles.errorPanelBackgroundColor();

    /**
     * Component whose visibility follows this panel's; null when the no-argument constructor is
     * used.
     */
    private Component owner;
    /**
     * UUID string of the current notification, or empty when none is shown; timers compare against
     * it.
     */
    private String shownNotificationId;
    private NotificationType shownNotificationType;

    private JLabel messageIcon;
    private JTextArea messageTextArea;
    /**
     * Cached from messageTextArea so setMessage(message, time) can fire accessibility events.
     */
    private AccessibleContext accessibleContext;


    public NotificationPanel() {
        this(null, false);
    }

    public NotificationPanel(@Nullable Component owner, boolean showHideButton) {
        this.owner = owner;

        if (showHideButton) {
            // The columns hold the icon, the growing text and the hide button, with 8-pixel gaps
            // and 6 pixels above and below the single row; without the button the third column is
            // dropped.
            setLayout(new MigLayout("", "8[]8[grow,fill]8[]8", "6[]6"));
        } else {
            setLayout(new MigLayout("", "8[]8[grow,fill]8", "6[]6"));
        }

        this.shownNotificationId = "";
        this.shownNotificationType = NotificationType.NONE;

        this.messageIcon = new JLabel() ;
        messageTextArea = new JTextArea();
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setLineWrap(true);
        messageTextArea.setEditable(false);
        // The caret takes the initial background colour, and the read-only area stays focusable so
        // keyboard focus can reach the message.
        messageTextArea.setCaretColor(messageTextArea.getBackground());
        messageTextArea.setCaretPosition(messageTextArea.getDocument().getLength());
        setFocusable(true);
        messageTextArea.setFocusable(true);
        accessibleContext = messageTextArea.getAccessibleContext();

        add(messageIcon);
        add(messageTextArea);

        if (showHideButton) {
            add(buildHideButton());
        }

        // Starts hidden, which through the overridden setVisible also hides owner.
        hideMessage();
    }

    public static NotificationPanel createLimitedNotificationPanel() {
        NotificationPanel panel = new NotificationPanel();
        // Replaces the constructor's layout: the text column has a 100-pixel minimum and a
        // 250-pixel preferred width but can still grow, and the vertical insets are 8 pixels.
        panel.setLayout(new MigLayout("", "8[]8[100:250:,grow,fill]8[]8", "8[]8"));
        return panel;
    }

    /**
     * Every show or hide also shows or hides owner, so a wrapper component can appear and
     * disappear along with the panel.
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (owner != null) {
            owner.setVisible(aFlag);
        }
    }

    public NotificationType getShownNotificationType() {
        return shownNotificationType;
    }

    public void setMessage(String message) {
        messageTextArea.setText(message);
        messageTextArea.getAccessibleContext().setAccessibleName(message);
        updateNotificationUI();
    }

    /**
     * The text shows message, while assistive tools get time with " seconds" appended, e.g. time
     * "5" yields "5 seconds"; the visible-data event tells them the value changed.
     */
    public void setMessage(String message, String time) {
        messageTextArea.setText(message);
        messageTextArea.getAccessibleContext().setAccessibleName(time + SECONDS);
        accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, null, time + SECONDS);
        updateNotificationUI();
    }

    private void setPanelBackground(Color color) {
        setBackground(color);
        messageTextArea.setBackground(color);
    }

    /**
     * updateUI reapplies the look and feel so the new background, icon and text are redrawn.
     */
    private void updateNotificationUI() {
        updateUI();
    }

    private JButton buildHideButton() {
        JButton hideButton = new JButton(new HideButtonAction());
        hideButton.setMaximumSize(new Dimension(HIDE_BUTTON_WIDTH, HIDE_BUTTON_HEIGHT));
        hideButton.setIcon(HIDE_BUTTON_ICON);
        hideButton.setOpaque(false);
        hideButton.setContentAreaFilled(false);
        hideButton.setBorderPainted(false);
        return hideButton;
    }

    /**
     * NONE maps to null, which leaves the label without an icon.
     */
    @Nullable
    private Icon getIcon(NotificationType notificationType) {
        switch (notificationType) {
            case INFO:
                return INFO_ICON;
            case WARNING:
                return WARNING_ICON;
            case ERROR:
                return ERROR_ICON;
            default:
                return null;
        }
    }

    @Nullable
    private Color getBackgroundColor(NotificationType notificationType) {
        switch (notificationType) {
            case INFO:
                return INFO_BACKGROUND_COLOR;
            case WARNING:
                return WARNING_BACKGROUND_COLOR;
            case ERROR:
                return ERROR_BACKGROUND_COLOR;
            default:
                return null;
        }
    }

    /**
     * An explicit icon or colour overrides the type default. A displayTimeout of zero or less
     * keeps the message until hideMessage or the hide button runs. Example: A is shown with a
     * timeout and B is shown before it expires; A's thread then sees B's id and leaves B on
     * screen.
     */
    private synchronized void showMessage(String message, NotificationType notificationType, int displayTimeout, @Nullable Icon icon, @Nullable Color backgroundColor) {
        shownNotificationId = UUID.randomUUID().toString();
        shownNotificationType = notificationType;

        messageIcon.setIcon(icon != null ? icon : getIcon(notificationType));
        setPanelBackground(backgroundColor != null ? backgroundColor : getBackgroundColor(notificationType));

        // Made visible before the text is set; setMessage then refreshes the UI.
        setVisible(true);
        setMessage(message);

        if (displayTimeout > 0) {
            new HideNotificationThread(shownNotificationId, displayTimeout).start();
        }
    }

    public void showMessage(String message, NotificationType notificationType) {
        showMessage(message, notificationType, 0);
    }

    public void showMessage(String message, NotificationType notificationType, int displayTimeout) {
        showMessage(message, notificationType, displayTimeout, null, null);
    }

    /**
     * Only this untimed info overload moves focus to the message.
     */
    public void showInfoMessage(String message) {
        showInfoMessage(message, 0);
        messageTextArea.requestFocusInWindow();
    }

    public void showInfoMessage(String message, int displayTimeout) {
        showMessage(message, NotificationType.INFO, displayTimeout, INFO_ICON, INFO_BACKGROUND_COLOR);
    }

    public void showWarningMessage(String message) {
        showWarningMessage(message, 0);
    }

    public void showWarningMessage(String message, int displayTimeout) {
        showMessage(message, NotificationType.WARNING, displayTimeout, WARNING_ICON, WARNING_BACKGROUND_COLOR);
    }

    public void showErrorMessage(String message) {
        showErrorMessage(message, 0);
    }

    public void showErrorMessage(String message, int displayTimeout) {
        showMessage(message, NotificationType.ERROR, displayTimeout, ERROR_ICON, ERROR_BACKGROUND_COLOR);
    }

    /**
     * Clearing the id to an empty string makes every pending timer's comparison fail, because each
     * timer holds a non-empty UUID string.
     */
    public synchronized void hideMessage() {
        shownNotificationId = "";
        shownNotificationType = NotificationType.NONE;
        setMessage("");
        setVisible(false);
    }

    /**
     * One thread per timed message: it waits displayTimeout through ReadyTools.sleep, then hides
     * the panel only when its captured id still matches.
     */
    private class HideNotificationThread extends Thread {
        private String notificationId;
        private int displayTimeout;

        public HideNotificationThread(String notificationId, int displayTimeout) {
            this.notificationId = notificationId;
            this.displayTimeout = displayTimeout;
        }

        @Override
        public void run() {
            ReadyTools.sleep(displayTimeout);
            // only hide if no newer notification has replaced this one
            if (notificationId.equals(shownNotificationId)) {
                NotificationPanel.this.hideMessage();
            }
        }
    }

    private class HideButtonAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            NotificationPanel.this.hideMessage();
        }
    }

    /**
     * Asks the focus manager to move focus to the component after the text area in traversal
     * order, then requests focus for the text area within its window.
     */
    public void setRequestFocus() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(messageTextArea);
        messageTextArea.requestFocusInWindow();
    }
}
