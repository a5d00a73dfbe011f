/*
 * The application's user dialogs: messages, yes/no confirmations, text, choice and password
 * prompts, and confirmations or info messages with a don't-ask option.
 */
package com.eviware.x.dialogs;

import java.awt.Component;
import java.awt.Font;

public interface XDialogs {

    void showErrorMessage(String message);

    void showInfoMessage(String message, String title);

    boolean confirm(String question, String title);

    boolean confirm(String question, String title, String helpUrl, String urlDescription);

    boolean confirm(String question, String title, Component parent);

    Boolean confirmOrCancel(String question, String title);

    /**
     * The int identifies the answer among yes, yes to all and no.
     */
    int yesYesToAllOrNo(String question, String title);

    String prompt(String question, String title);

    String prompt(String question, String title, String value);

    String prompt(String question, String title, String value, Font font);

    Object prompt(String question, String title, Object[] objects);

    Object prompt(String question, String title, Object[] objects, String value);

    char[] promptPassword(String question, String title);

    dontAskResult confirmDontAsk(String question, String title);

    boolean showInfoMessageDontAsk(String infoMessage, String title, String helpLinkText, String helpLinkUrl);

    /**
     * Pairs the answer with whether the user chose not to be asked again.
     */
    record dontAskResult(boolean confirmed, boolean dontAsk) {
    }
}
