/*
 * Base panel for virtual response message editors. With BorderLayout, a subclass's plain add puts
 * its content in the centre and fills the panel.
 */
package com.eviware.soapui.impl.wsdl.panels.mockoperation;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The editor of a virtual response's message in the response's panel.
 */
public abstract class MockResponseMessageEditor extends JPanel {

    protected MockResponseMessageEditor() {
        super(new BorderLayout());
    }
}
