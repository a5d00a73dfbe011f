/*
 * Header strip for a flyout dialog: a semibold title on the left and a close button on the right
 * that hides the dialog passed in. The button closes the dialog on a mouse click, or on Enter or
 * Space while it has focus. It shows its hovered icon while it holds keyboard focus, so focus
 * looks like mouse rollover.
 */
package com.welvitro.soapui.ui.components.popupmenu;

import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PopupMenuHeaderPanel extends JPanel {
    private final String title;
    /**
     * The dialog the close button acts on. It is only hidden with setVisible(false), never
     * disposed here.
     */
    private JDialog popupMenu;

    private static final String CLOSE = "Close";

    /**
     * Package-private, so only classes in this package can create the header. The layout is set
     * before build adds the label and button.
     */
    PopupMenuHeaderPanel(String title, JDialog popupMenu) {
        this.title = title;
        this.popupMenu = popupMenu;

        // Columns: a 16 pixel left inset, a growing fill column for the title, a push gap, the
        // close button column and an 8 pixel right inset. Rows have 3 pixels above and 2 below.
        setLayout(new MigLayout("", "16[fill, grow]push[]8", "3[]2"));
        build();
    }

    private void build() {
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(FontFactory.createSemibold(14));
        titleLabel.setForeground(GlobalStyles.AddFlyoutMenu.HEADER_TEXT_COLOR);

        Icon closeIcon = SVGCollectionManager.getOrCreateImage("/times_icon_12.svg", SVGIconState.DEFAULT);
        Icon hoveredCloseIcon = SVGCollectionManager.getOrCreateImage("/times_icon_12.svg", SVGIconState.HOVERED);

        Button closeButton = ButtonFactory.createSystemMenuButton()
                .withIcon(closeIcon)
                .withRolloverIcon(hoveredCloseIcon);
        closeButton.getAccessibleContext().setAccessibleName(CLOSE);
        closeButton.getAccessibleContext().setAccessibleName(CLOSE);

        // Swapping icons on focus mirrors the rollover icon for keyboard users; focusLost restores
        // the default icon.
        closeButton.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                closeButton.setIcon(hoveredCloseIcon);
                super.focusGained(e);
            }

            @Override
            public void focusLost(FocusEvent e) {
                closeButton.setIcon(closeIcon);
                super.focusLost(e);
            }
        });

        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                popupMenu.setVisible(false);
            }
        });

        // Only Enter or Space pressed while the button has focus closes the dialog; other keys are
        // ignored.
        closeButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    popupMenu.setVisible(false);
                }
            }
        });

        add(titleLabel);
        add(closeButton);
    }

    public String getTitle() {
        return title;
    }
}
