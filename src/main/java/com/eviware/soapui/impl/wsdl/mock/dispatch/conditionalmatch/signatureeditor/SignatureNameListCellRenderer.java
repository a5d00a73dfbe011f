package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor;

import javax.swing.DefaultListCellRenderer;

/**
 * Shows signature names as they are.
 */
public class SignatureNameListCellRenderer extends DefaultListCellRenderer {
}
