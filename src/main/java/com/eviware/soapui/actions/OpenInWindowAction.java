/*
 * Opens the script editor's content in a larger dialog and, on closing, either keeps or rolls back
 * the edits made there. The script is snapshotted when the action fires. OK copies the model's
 * current script into the inline editor. Cancel or closing the window restores the snapshot,
 * unless the script has changed, in which case a confirmation dialog asks whether to keep editing
 * or discard. The keepEditingClicked field carries that choice from the confirmation dialog back
 * to the outer dialog, which reads it right after showConfirmDialog returns.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditor;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class OpenInWindowAction extends AbstractAction
{
	private static final MessageSupport messages = MessageSupport.getMessages( OpenInWindowAction.class );
	private final String helpUrl;
	private GroovyEditorModel editorModel;
	private GroovyEditor editor;
	private ComponentWithExternalEditing content;
	/**
	 * Set to true by the confirmation dialog's "Keep editing" button (its OK) and to false by its
	 * "Close" button (its cancel).
	 */
	private boolean keepEditingClicked;

	private static final String KEEP_EDITING = "Keep editing";
	private static final String CLOSE = "Close";
	private static final String UNSAVED_CHANGES = "Unsaved Changes";
	private static final String CONFIRM_DIALOG_DESCRIPTION = "You have unsaved changes. If you close the window, all the changes will be lost. Are you sure you want to close the window?";

	public OpenInWindowAction( GroovyEditorModel editorModel, GroovyEditor editor, ComponentWithExternalEditing content, String helpUrl )
	{
		putValue( SMALL_ICON, SVGCollectionManager.getOrCreateImage( "/open_in_window.svg", SVGIconState.DEFAULT ) );
		putValue( "rolloverIcon",
		SVGCollectionManager.getOrCreateImage( "/open_in_window.svg", SVGIconState.HOVERED ) );
		putValue( "disabledIcon", SVGCollectionManager.getOrCreateImage( "/open_in_window.svg", SVGIconState.DISABLED ) );
		putValue( SHORT_DESCRIPTION, messages.get( "OpenInWindowAction.ButtonTooltip" ) );
		this.editorModel = editorModel;
		this.editor = editor;
		this.content = content;
		this.helpUrl = helpUrl;
	}

	private String getModelScriptName()
	{
		String scriptName = editorModel.getScriptName();
		// A null name gives "Script"; otherwise the name is trimmed and suffixed, so " Main "
		// becomes "Main Script".
		scriptName = ( scriptName == null ) ? "Script" : ( scriptName.trim() + " Script" );
		return scriptName;
	}

	private void showConfirmDialog( final String originalScript )
	{
		final SimpleDialog confirmDialog = new SimpleDialog( UNSAVED_CHANGES, null, null, true )
		{
			@Override
			protected Component buildContent()
			{
				final JLabel label = new JLabel( CONFIRM_DIALOG_DESCRIPTION );
				label.setBorder( BorderFactory.createEmptyBorder( 20, 10, 20, 10 ) );
				return label;
			}

			@Override
			protected boolean handleOk()
			{
				keepEditingClicked = true;
				return true;
			}

			@Override
			protected boolean handleCancel()
			{
				// Choosing Close discards the edits: the snapshot goes back into the model, then
				// into the inline editor.
				editorModel.setScript( originalScript );
				editor.setText( editorModel.getScript() );
				keepEditingClicked = false;
				return true;
			}
		};
		confirmDialog.setSize( 750, 150 );
		confirmDialog.setOkButtonLabel( KEEP_EDITING );
		confirmDialog.setCancelButtonLabel( CLOSE );
		UISupport.showDialog( confirmDialog );
	}

	private boolean hasScriptChanged( final String originalScript )
	{
		final String currentScript = editorModel.getScript();
		// Reports a change when exactly one value is null, or when both are non-null and differ.
		// Two nulls count as unchanged.
		if( originalScript == null && currentScript != null || originalScript != null
				&& !originalScript.equals( currentScript ) )
		{
			return true;
		}
		return false;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// This snapshot is captured by every handler below and is the value restored when edits
		// are discarded.
		final String originalScript = editorModel.getScript();
		final SimpleDialog dialog = new SimpleDialog( getModelScriptName(), null, helpUrl, true, 0 )
		{
			@Override
			protected Component buildContent()
			{
				return content.buildWindowContent();
			}

			@Override
			protected boolean handleOk()
			{
				// OK keeps the edited script in the model and only syncs the inline editor with
				// it.
				editor.setText( editorModel.getScript() );
				return true;
			}

			@Override
			protected boolean handleCancel()
			{
				if( hasScriptChanged( originalScript ) )
				{
					showConfirmDialog( originalScript );
					// Returning false keeps the outer dialog open when the user chose to keep
					// editing.
					return !keepEditingClicked;
				}
				editorModel.setScript( originalScript );
				editor.setText( editorModel.getScript() );
				return true;
			}

			@Override
			protected void processWindowEvent( WindowEvent e )
			{
				super.processWindowEvent( e );
				if( e.getID() == WindowEvent.WINDOW_CLOSING )
				{
					if( hasScriptChanged( originalScript ) )
					{
						showConfirmDialog( originalScript );
						// The dialog stays visible only if the user chose to keep editing;
						// choosing Close has already restored the snapshot.
						setVisible( keepEditingClicked );
					}
					else
					{
						setVisible( false );
						editorModel.setScript( originalScript );
						editor.setText( editorModel.getScript() );
					}
				}
			}
		};
		dialog.setSize( 900, 700 );
		dialog.setPack( false );
		UISupport.showDialog( dialog );
	}
}
