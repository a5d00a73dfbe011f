/*
 * Builds a popup menu with four ways to add a conditional match: pick a stored signature, pick a
 * REST request from the project's APIs, import match files, or start an empty match. Each item
 * opens its own chooser or dialog, then reports the outcome through a single
 * ConditionalMatchAddListener. The owner sets that listener with setConditionalMatchAddListener
 * after construction, and the signature and API items check for it before notifying. The project,
 * the existing request names and the signature list are captured at construction and reused every
 * time an item fires.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchFileFilter;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchFileModel;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchRequestFileModel;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchUIFileLoader;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.conditionalMatching.ConditionalMatchingSignatureSelector;
import com.welvitro.ready.core.ReadyApiServiceLocator;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class AddMatchMenu extends JPopupMenu {
	private static final String LOAD_FROM_SIGNATURE = "Load from signature";
	private static final String LOAD_FROM_FILE = "Load from file";
	private static final String LOAD_FROM_API = "Load from APIs";
	private static final String EMPTY_REQUEST = "Empty Conditional Match";
	/**
	 * Resolved from the application's injector when the menu is built, and used only by the file
	 * import item.
	 */
	private final ConditionalMatchUIFileLoader conditionalMatchUIFileLoader = ReadyApiServiceLocator.getInstance()
			.getInjector()
			.getInstance(ConditionalMatchUIFileLoader.class);

	private ConditionalMatchAddListener conditionalMatchAddListener;

	public AddMatchMenu(final WsdlProject currentProject, final List<String> requestNames,final List<ConditionalMatchSignatureModelConfig> signatureList ) {
		add(new JMenuItem(new AbstractAction(LOAD_FROM_SIGNATURE) {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConditionalMatchingSignatureSelector editor = new ConditionalMatchingSignatureSelector(signatureList);
				editor.setVisible(true);
				// The selection is read as soon as setVisible returns; a null result means nothing
				// was picked, so the listener is not called.
				ConditionalMatchSignatureModelConfig loadedSignature = editor.getSelectedSignature();
				if (loadedSignature != null && conditionalMatchAddListener != null) {
					conditionalMatchAddListener.onMatchFromSignatureAdded(loadedSignature);
				}
			}
		}));
		add(new JMenuItem(new AbstractAction(LOAD_FROM_API) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// requestNames lets the dialog flag a name that is already in use before the
				// request can be added.
				AddRequestFromApiDialog dialog = new AddRequestFromApiDialog(currentProject, requestNames);
				UISupport.showDialog(dialog);
				// The dialog clears its selection on Cancel or window close, so a non-null request
				// here means the user confirmed with Add request.
				RestRequest selectedRequest = dialog.getSelectedRequest();
				if (selectedRequest != null && conditionalMatchAddListener != null) {
					conditionalMatchAddListener.onMatchAdded(selectedRequest, dialog.getRequestName());
				}
			}
		}));

		add(new JMenuItem(new AbstractAction(LOAD_FROM_FILE) {
			@Override
			public void actionPerformed(ActionEvent e) {
				File[] selectedFiles = UISupport.getFileDialogs().openFiles("Select Conditional Match files", new ConditionalMatchFileFilter());
				// A null array means the file chooser was cancelled, so nothing is loaded or
				// reported.
				if (selectedFiles == null) {
					return;
				}
				List<ConditionalMatchFileModel> loadedMatches =
						conditionalMatchUIFileLoader.loadRequests(List.of(selectedFiles));

				// Each loaded match is reported separately, wrapped with a null second argument.
				// onMatchImportFinished follows exactly once after all of them, even when the
				// loader returns an empty list.
				loadedMatches.forEach(match -> conditionalMatchAddListener
						.onMatchFromFileAdded(new ConditionalMatchRequestFileModel(match, null)));
				conditionalMatchAddListener.onMatchImportFinished();
			}
		}));
		add(new JMenuItem(new AbstractAction(EMPTY_REQUEST) {
			@Override
			public void actionPerformed(ActionEvent e) {
				conditionalMatchAddListener.onEmptyMatchAdded();
			}
		}));
	}

	/**
	 * Package-private; it replaces any earlier listener, and all four menu items read the field
	 * when they fire, not when they are built.
	 */
	void setConditionalMatchAddListener(ConditionalMatchAddListener conditionalMatchAddListener) {
		this.conditionalMatchAddListener = conditionalMatchAddListener;
	}
}
