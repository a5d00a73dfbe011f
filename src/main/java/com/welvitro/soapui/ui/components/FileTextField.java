/*
 * Shows a text field with a folder button; the button opens a file dialog and puts the chosen
 * file's canonical path into the field. The title, file type and extension map are stored in
 * fields and read only when the button is clicked, so the with- and set- methods affect the next
 * dialog. The constructor calls the overridable createMainLayout and buildBrowseButton, so
 * subclass overrides run before the subclass's own fields are initialised. Hint, font, height and
 * document listeners are passed on to whichever TextField the textField field currently holds.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.soapui.ui.components.textfield.PasswordField;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class FileTextField extends JPanel {

    private static final String BASE_PANEL_NAME = "FileFieldPanel";
    private static final String TEXT_PANEL_NAME = "TextFieldPanel";
    private static final String BUTTON_PANEL_NAME = "ButtonFieldPanel";

    private String fileType;
    /**
     * Map passed to the file dialog as its extension filters, alongside fileType.
     */
    private Map<String, StringList> extensions;
    private Button browseButton;
    protected String title;
    protected TextField textField;
    protected PasswordField passwordField;

    public FileTextField() {
        // Uses empty strings and an empty extension map.
        this("", "", "", new HashMap<>());
    }

    public FileTextField(String title, String fileType, String hintText, Map<String, StringList> extensions) {
        this.title = title;
        this.fileType = fileType;
        this.extensions = extensions;

        setLayout(createMainLayout());
        setName(BASE_PANEL_NAME);

        textField = TextFieldFactory.createTextField().withHint(hintText);
        textField.setName(TEXT_PANEL_NAME);
        browseButton = buildBrowseButton();
        browseButton.setName(BUTTON_PANEL_NAME);
        browseButton.addActionListener(e -> browseButtonAction());

        // The hard height (the "!") keeps the field at 24 px, and the button is at least 24 by 24.
        add(textField, "height 24!");
        add(browseButton, "wmin 24, hmin 24");
        setOpaque(false);
    }

    protected LayoutManager createMainLayout() {
        // Two columns with no outer insets and an 8 px gap: the first grows to fill the width, and
        // the second holds the button. With "wrap" and no count, the row wraps after these two
        // columns.
        return new MigLayout("wrap", "0[grow,fill]8[]0", "0[]0");
    }

    public FileTextField withTitle(String title) {
        this.title = title;
        return this;
    }

    public FileTextField withFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public FileTextField withHint(String hint) {
        this.textField.withHint(hint);
        return this;
    }

    public FileTextField withFileType(Map<String, StringList> extensions) {
        this.extensions = extensions;
        return this;
    }

    /**
     * A null parent and a null final argument are passed to openFile. A null result (for example,
     * a cancelled dialog) leaves the text unchanged. If getCanonicalPath throws IOException, the
     * text is also left as it was.
     */
    protected void browseButtonAction() {
        File file = UISupport.getFileDialogs().openFile(
                null,
                title,
                extensions,
                fileType,
                null
        );

        if (file == null) {
            return;
        }

        try {
            textField.setText(file.getCanonicalPath());
        } catch (IOException ignored) {
        }
    }

    public void addDocumentListener(DocumentListener listener) {
        this.textField.getDocument().addDocumentListener(listener);
    }

    public String getText() {
        return this.textField.getText();
    }

    /**
     * Starts from the desktop white button with a null action and removes its fill, border and
     * focus painting. While focused, the button shows the hovered folder icon, which is its only
     * visible focus cue.
     */
    protected Button buildBrowseButton() {
        Button button = ButtonFactory.createDesktopWhiteButton(null)
                .withIconMargin(0)
                .withIcon(SVGCollectionManager.getOrCreateImage("/folder_icon.svg", SVGIconState.DEFAULT))
                .withRolloverIcon(SVGCollectionManager.getOrCreateImage("/folder_icon.svg", SVGIconState.HOVERED));
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setBorder(null);
        button.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                button.setIcon(SVGCollectionManager.getOrCreateImage("/folder_icon.svg", SVGIconState.HOVERED));
            }

            @Override
            public void focusLost(FocusEvent e) {
                button.setIcon(SVGCollectionManager.getOrCreateImage("/folder_icon.svg", SVGIconState.DEFAULT));
            }
        });

        return button;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setHintText(String hintText) {
        this.textField.setHintText(hintText);
    }

    public void setExtensions(Map<String, StringList> extensions) {
        this.extensions = extensions;
    }

    public TextField getTextField() {
        return textField;
    }

    /**
     * Created lazily on first call and reused afterwards. It is never added to this panel.
     */
    public PasswordField getPasswordField() {
        if (passwordField == null) {
            this.passwordField = new PasswordField();
        }

        return passwordField;
    }

    /**
     * Only the reference changes, and the panel's children are untouched, so getText, listeners
     * and setters then act on a field that this panel may not display.
     */
    public void setTextField(TextField textField) {
        this.textField = textField;
    }

    /**
     * Works only while the layout is a MigLayout; a subclass returning another LayoutManager from
     * createMainLayout gets a ClassCastException. For example, height 30 gives the constraint
     * "height 30!".
     */
    public void setTextFieldHeight(int height) {
        ((MigLayout) this.getLayout()).setComponentConstraints(textField, "height " + height + "!");
    }

    public void setTextFieldFont(Font font) {
        this.textField.setFont(font);
    }

    public void setBrowseButtonSize(Dimension dimension) {
        this.browseButton.withSize(dimension);
    }

    public void setBrowseButtonFont(Font font) {
        this.browseButton.withFont(font);
    }
}
