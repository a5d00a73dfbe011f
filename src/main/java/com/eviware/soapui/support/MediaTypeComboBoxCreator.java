/*
 * Builds Swing combo boxes for picking a media type and keeps a MediaType model in step with them.
 * The private creator fills a DefaultComboBoxModel either from the fixed POST list or from
 * getMediaTypes, which puts extra types read from the REST settings ahead of the built-in
 * defaults. A change of selection, or the editor losing focus, writes the chosen text back into
 * the model. updateMediaTypes swaps in a freshly built list and keeps the given selection only if
 * that selection is still in the list.
 */
package com.eviware.soapui.support;

import com.eviware.soapui.impl.support.http.MediaType;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.actions.RestSettings;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.combobox.StyledComboBoxUIRenderer;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MediaTypeComboBoxCreator {

	public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
	public static final String APP_JSON = "application/json";
	public static final String APP_XML = "application/xml";
	public static final String TEXT_XML = "text/xml";
	public static final String FORM_DATA = "multipart/form-data";
	public static final String MIXED = "multipart/mixed";
	public static final String FORM_URL_ENCODED = "application/x-www-form-urlencoded";
	private static final String[] DEFAULT_MEDIA_TYPES = {APP_JSON, APP_XML, TEXT_XML, FORM_DATA, MIXED};
	private static final String[] DEFAULT_MEDIA_TYPES_FOR_POST = {MIXED, FORM_DATA, FORM_URL_ENCODED};
	private static final Logger log = LogManager.getLogger(MediaTypeComboBoxCreator.class);
	private static final String MEDIA_TYPE = "MediaType";

	public static ComboBox createComboBox(MediaType model) {
		return createComboBox(model, false);
	}

	public static ComboBox createTableComboBox(MediaType model) {
		return createComboBox(model, false, true);
	}

	/**
	 * tableView chooses the table-style factory method. isPostQueryString chooses the short POST
	 * list instead of the defaults plus any configured extras.
	 */
	private static ComboBox createComboBox(MediaType model, boolean isPostQueryString, boolean tableView) {

		DefaultComboBoxModel<Object> comboBoxModel = new DefaultComboBoxModel<>();

		if (isPostQueryString) {
			comboBoxModel.addAll(Arrays.stream(getRequestMediaTypesForPost()).collect(Collectors.toList()));
		} else {
			comboBoxModel.addAll(Arrays.stream(getMediaTypes()).collect(Collectors.toList()));
		}
		ComboBox comboBox = tableView ? ComboBoxFactory.createTableComboBox("", comboBoxModel)
				: ComboBoxFactory.createComboBox(comboBoxModel);

		comboBox.setFocusable(true);

		// Each JButton among the combo box's direct children becomes focusable. While it has focus
		// it shows a 2-pixel line border, and on focus loss it gets back the border it had before
		// the listener was attached.
		Arrays.stream(comboBox.getComponents()).forEach((item) -> {
			if (item instanceof JButton component) {
				component.setFocusable(true);
				Border defaultBorder = component.getBorder();
				component.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						component.setBorderPainted(true);
						component.setBorder(
								BorderFactory.createLineBorder(GlobalColors.PARADISE_BEACH_WATER, 2));
					}

					@Override
					public void focusLost(FocusEvent e) {
						component.setBorderPainted(false);
						component.setBorder(defaultBorder);
					}
				});
			}

		});
		
		// DefaultComboBoxModel accepts a selected object that is not in its list, so a stored type
		// missing from the items still shows. The item listener is added only later, so this first
		// selection does not call setMediaType.
		if(model.getMediaType() != null) {
			comboBoxModel.setSelectedItem(model.getMediaType());
		}
		comboBox.withSearch();
		comboBox.setAccessibleName(MEDIA_TYPE);
		comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// JComboBox fires a deselect event and then a select event. Both read the current
				// selection, so the model ends up holding the new item.
				model.setMediaType(String.valueOf(comboBox.getSelectedItem()));
			}
		});
		// Text typed in the editor but never committed as a selection still reaches the model on
		// focus loss. A null editor item leaves the model unchanged.
		comboBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				final Object item = comboBox.getEditor().getItem();
				if(item != null) {
					model.setMediaType(String.valueOf(item));
				}
			}

		});
		return comboBox;

	}

	public static ComboBox createComboBox(MediaType model, boolean isPostQueryString) {
		return createComboBox(model, isPostQueryString, false);
	}

	public static void updateMediaTypes(ComboBox contentTypeComboBox, Object selectedMediaType) {
		if (Objects.nonNull(contentTypeComboBox)) {
			DefaultComboBoxModel<Object> comboBoxModel = new DefaultComboBoxModel<>();
			List<String> updatedMediaTypes = Arrays.stream(getMediaTypes()).map(Object::toString).collect(Collectors.toList());
			comboBoxModel.addAll(updatedMediaTypes);
			// The selection is kept only if it equals one of the rebuilt strings.
			if (Objects.nonNull(selectedMediaType) && updatedMediaTypes.contains(selectedMediaType)) {
				comboBoxModel.setSelectedItem(selectedMediaType);
			}
			contentTypeComboBox.updateModel(comboBoxModel);
		}
	}


	/**
	 * Custom renderer initialized as per the combo box style
	 * for rendering of the combo box
	 */
	public static class MediaTypeComboboxRenderer extends StyledComboBoxUIRenderer {
		public MediaTypeComboboxRenderer(ComboBox<?> comboBox) {
			super(comboBox, comboBox.getStyle());
			itemConstraints = "hmax pref-6";
		}
	}

	/**
	 * Extras come first and the defaults follow. For example, a setting holding " text/plain " and
	 * "application/json" yields text/plain and then the five defaults, because the JSON entry is
	 * already a default.
	 */
	public static Object[] getMediaTypes() {
		final List<String> defaultMediaTypes = Arrays.asList(DEFAULT_MEDIA_TYPES);
		final List<String> result = getAdditionalMediaTypes(defaultMediaTypes);
		result.addAll(defaultMediaTypes);
		return result.toArray();
	}

	public static Object[] getRequestMediaTypesForPost() {
		return DEFAULT_MEDIA_TYPES_FOR_POST;
	}

	private static List<String> getAdditionalMediaTypes(final List<String> defaultMediaTypes) {
		final List<String> resultMediaTypes = new ArrayList<>();
		String additionalMediaTypesString = ApplicationEnvironment.getSettings().getString(RestSettings.ADDITIONAL_MEDIA_TYPES, null);
		// Any exception while parsing the setting or walking its entries is logged. The types
		// gathered before the failure are still returned, so the defaults always appear.
		try {
			final StringList additionalMediaTypes = StringList.fromXml(additionalMediaTypesString);
			for (final String mediaType : additionalMediaTypes) {
				final String trmmedMediaType = mediaType.trim();
				// Trimming happens before the check, so " application/json" counts as a default
				// and is skipped. Repeats among the extras themselves are not removed.
				if (!defaultMediaTypes.contains(trmmedMediaType)) {
					resultMediaTypes.add(trmmedMediaType);

				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return resultMediaTypes;
	}
}
