/*
 * Converts the stored XmlBeans operator enums of matches and of signatures into the editor's
 * Operator values, with one overload per stored enum type.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureOperatorConfig;
import com.eviware.soapui.model.conditionalMatching.Operator;

/**
 * The editor's operators of stored match and signature operators.
 */
public interface ConditionalMatchOperatorMapper {

    Operator map(ConditionalMatchOperatorConfig.Enum operator);

    Operator map(ConditionalMatchSignatureOperatorConfig.Enum operator);
}
