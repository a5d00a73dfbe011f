/*
 * Lets a property expansion be dropped onto or appended to a Swing combo box by making the
 * expansion text its selected item. It also reports the current selection and the component's name
 * to the shared target base when a property is created from it.
 */
package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;

import java.awt.Point;

import javax.swing.JComboBox;

public class JComboBoxPropertyExpansionTarget extends AbstractPropertyExpansionTarget {

	private final JComboBox comboBox;

	public JComboBoxPropertyExpansionTarget(JComboBox comboBox,
			ModelItem modelItem) {
		super(modelItem);
		this.comboBox = comboBox;
	}

	@Override
	public void insertPropertyExpansion(PropertyExpansion expansion, Point pt) {
		String propertyExpansionValue = expansion.toString();
		// The drop point is ignored, and the expansion's string form replaces whatever was
		// selected.
		comboBox.setSelectedItem(propertyExpansionValue);
	}

	@Override
	public String appendPropertyExpansionToField(String initialValue,
			String appendedValue) {
		String result = initialValue + appendedValue;
		comboBox.setSelectedItem(result);
		return result;
	}

	@Override
	public String getValueForCreation() {
		Object selectedObject = comboBox.getSelectedItem();
		// An empty selection gives an empty string rather than null.
		if (selectedObject == null) {
			return "";
		}
		return selectedObject.toString();
	}

	@Override
	public String getNameForCreation() {
		return comboBox.getName();
	}
}
