/*
 * Has one overload per model kind: a stored signature, a stored conditional match, or the editor's
 * data model.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingEditorDataModel;

/**
 * Whether every condition's value suits its operator.
 */
public interface OperatorVerifier {

    boolean verify(ConditionalMatchSignatureModelConfig signatureModel);

    boolean verify(ConditionalMatchModelConfig conditionalMatchModel);

    boolean verify(ConditionalMatchingEditorDataModel dataModel);
}
