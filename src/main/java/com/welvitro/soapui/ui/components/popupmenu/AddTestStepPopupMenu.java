/*
 * Builds the add-step flyout for a test case. It is a bordered panel with an optional header above
 * a content panel of buttons, wrapped in a scroll pane that becomes the popup's content pane. When
 * showTestCaseOptions is true, the header and the security and load test buttons appear above the
 * AddTestStepPanel; otherwise only that panel is shown. Placement ignores the requested y. It uses
 * the mouse pointer's vertical position instead, pulled up so the popup's bottom stays within the
 * main frame's height.
 */
package com.welvitro.soapui.ui.components.popupmenu;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.AddTestStepPanel;
import com.welvitro.soapui.ui.components.TestStepButtonFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AddTestStepPopupMenu extends PopupMenu {
    private static final MessageSupport messages = MessageSupport.getMessages(AddTestStepPopupMenu.class);
    private static final String PANEL_NAME = "AddTestStepPopupMenu";

    private final WsdlTestCase testCase;
    private final boolean showTestCaseOptions;
    /**
     * Set by buildContentPanel during build and returned by getContentPanel. It stays null when
     * build returns early because testCase is null.
     */
    private JPanel contentPanel;

    public AddTestStepPopupMenu(WsdlTestCase testCase, boolean showTestCaseOptions) {
        this.testCase = testCase;
        this.showTestCaseOptions = showTestCaseOptions;
        setName(PANEL_NAME);
        // Runs only after both fields are assigned, because build reads testCase and
        // showTestCaseOptions.
        build();
    }

    @Override
    protected void build() {
        if(testCase == null){
            return;
        }

        // The MigLayout "wrap" puts each added panel on its own row. The zero insets on the single
        // growing column and on the rows let the header and content span the full width with no
        // padding.
        JPanel mainPanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]0[]0"));
        mainPanel.setBorder(BorderFactory.createLineBorder(GlobalStyles.AddFlyoutMenu.BORDER_COLOR));

        JPanel contentPanel = buildContentPanel();

        if(showTestCaseOptions) {
            PopupMenuHeaderPanel headerPanel = new PopupMenuHeaderPanel(messages.get("Flyout.Panel.Add.Header.Title"),
                    this);
            headerPanel.setBackground(GlobalStyles.AddFlyoutMenu.BACKGROUND_COLOR);
            mainPanel.add(headerPanel);
        }

        mainPanel.add(contentPanel);
        CommonJScrollPane scrollPane = new CommonJScrollPane(mainPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        scrollPane.setBorder(null);
        // The preferred size is fixed at 210 by 466. Content taller than 466 scrolls vertically,
        // and a horizontal scrollbar is never shown.
        scrollPane.setPreferredSize(new Dimension(210, 466));

        setContentPane(scrollPane);
        // pack sizes the dialog around the scroll pane, so getHeight in adjustYToFitInFrame
        // reflects the built content.
        pack();
    }

    @Override
    public JPanel getContentPanel() {
        return contentPanel;
    }

    private JPanel buildContentPanel() {
        contentPanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", ""));
        if(showTestCaseOptions){
            contentPanel.add(TestStepButtonFactory.createAddSecurityTestButton(testCase),
                    "gapleft 16, gapright 16");
            contentPanel.add(TestStepButtonFactory.createAddLoadTestButton(testCase.getProject()),
                    "gapleft 16, gapright 16");
        }

        contentPanel.add(new AddTestStepPanel(testCase, this), "gapbottom 0");

        contentPanel.setBackground(GlobalStyles.AddFlyoutMenu.BACKGROUND_COLOR);

        return contentPanel;
    }

    @Override
    public void setLocation(int x, int y) {
        // The caller's y is discarded; only x is passed through.
        super.setLocation(x, adjustYToFitInFrame());
    }

    /**
     * Example: with the pointer at y 900, a popup height of 466 and a main frame height of 1000,
     * 900 + 466 exceeds 1000, so y becomes 534. With no main frame, the pointer's y is used
     * unchanged.
     */
    private int adjustYToFitInFrame(){
        int y = (int) MouseInfo.getPointerInfo().getLocation().getY();
        Frame mainFrame = UISupport.getMainFrame();
        if(Objects.nonNull(mainFrame)){
            if(y + getHeight() > mainFrame.getHeight()){
                y = mainFrame.getHeight() - getHeight();
            }
        }

        return y;
    }

}
