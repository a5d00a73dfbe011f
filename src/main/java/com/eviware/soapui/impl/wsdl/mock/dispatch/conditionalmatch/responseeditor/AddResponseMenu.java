/*
 * Popup with two actions that report to a ResponseAddListener. One asks for an empty response. The
 * other lets the user pick files, loads them as responses and hands each one to the listener.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor;

import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchFileFilter;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchUIFileLoader;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ReadyApiServiceLocator;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Adds an empty response, or responses loaded from files.
 */
public class AddResponseMenu extends JPopupMenu {

    public AddResponseMenu(ResponseAddListener responseAddListener) {
        add(new JMenuItem(new AbstractAction("Empty Response") {
            @Override
            public void actionPerformed(ActionEvent e) {
                responseAddListener.onEmptyResponseAdded();
            }
        }));
        add(new JMenuItem(new AbstractAction("Load from file") {
            @Override
            public void actionPerformed(ActionEvent e) {
                File[] files = UISupport.getFileDialogs().openFiles("Select Response files", new ConditionalMatchFileFilter());
                // When the file dialog returns null, nothing is loaded.
                if (files != null) {
                    // The loader is looked up from the application injector on each click. Each
                    // loaded response is passed on in the order the loader returns it, and the
                    // listener's return value is ignored.
                    ReadyApiServiceLocator.getInstance().getInjector().getInstance(ConditionalMatchUIFileLoader.class)
                            .loadResponses(List.of(files)).forEach(responseAddListener::onResponseFromFileAdded);
                }
            }
        }));
    }
}
