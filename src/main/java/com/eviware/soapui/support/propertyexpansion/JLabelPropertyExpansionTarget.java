/*
 * Lets a property expansion be dropped onto or appended to a Swing label by replacing the label's
 * text. It also reports that text and the label's name to the shared target base when a property
 * is created from it.
 */
package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;

import java.awt.Point;

import javax.swing.JLabel;

public class JLabelPropertyExpansionTarget extends AbstractPropertyExpansionTarget {

	private final JLabel label;

	public JLabelPropertyExpansionTarget(JLabel label, ModelItem modelItem) {
		super(modelItem);
		this.label = label;
	}

	@Override
	public void insertPropertyExpansion(PropertyExpansion expansion, Point pt) {
		String propertyExpansionValue = expansion.toString();
		// The drop point is ignored, and the whole label text is overwritten rather than inserted
		// at a position.
		label.setText(propertyExpansionValue);
	}

	@Override
	public String appendPropertyExpansionToField(String initialValue, String appendedValue) {
		String result = initialValue + appendedValue;
		label.setText(result);
		return result;
	}

	@Override
	public String getValueForCreation() {
		return label.getText();
	}

	@Override
	public String getNameForCreation() {
		return label.getName();
	}
}
