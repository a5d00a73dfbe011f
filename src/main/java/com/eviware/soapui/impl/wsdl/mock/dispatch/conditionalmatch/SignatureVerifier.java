/*
 * Decides whether a conditional match, or another signature, has the same shape as a signature:
 * the same header names and a body tree whose nodes pair up one to one. Both public matches
 * methods check headers first and only then the body. Header lists must have equal sizes and equal
 * sets of names; header operators and values are not compared. Body levels are compared by sorting
 * both sides the same way, pairing elements by position and recursing into children. When a match
 * is compared against a signature, a signature item with an operator hands the comparison to the
 * matcher that OperatorMatcherFactory supplies for that operator.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher.OperatorMatcherFactory;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

@Singleton
public class SignatureVerifier {
    private final ConditionalMatchOperatorMapper operatorMapper;
    private final OperatorMatcherFactory operatorMatcherFactory;

    @Inject
    public SignatureVerifier(ConditionalMatchOperatorMapper operatorMapper, OperatorMatcherFactory operatorMatcherFactory) {
        this.operatorMapper = operatorMapper;
        this.operatorMatcherFactory = operatorMatcherFactory;
    }

    /**
     * Returns true only when both the header check and the body check pass; the body is not
     * examined when the headers differ.
     */
    public boolean matches(@Nonnull ConditionalMatchModelConfig conditionalMatch, @Nonnull ConditionalMatchSignatureModelConfig signature) {
        if (matchesHeaders(conditionalMatch, signature)) {
            if (matchesBody(conditionalMatch, signature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signature-to-signature form: same header rule, but body items are compared through their
     * comparable wrapper rather than by name and operator matcher.
     */
    public boolean matches(
            @Nonnull ConditionalMatchSignatureModelConfig selectedSignature,
            @Nonnull ConditionalMatchSignatureModelConfig signature
    ) {
        if (matchesHeaders(selectedSignature, signature)) {
            if (matchesBody(selectedSignature, signature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The size check comes first, so repeated names count toward the length as well as the set of
     * distinct names. For example, [A, A] against [A, B] passes the size test but fails the set
     * test.
     */
    private boolean matchesHeaders(
            ConditionalMatchModelConfig conditionalMatch,
            ConditionalMatchSignatureModelConfig signature
    ) {
        if (conditionalMatch.getHeaderList().size() != signature.getHeaderList().size()) {
            return false;
        }

        Set<String> conditionalMatchHeaders = conditionalMatch.getHeaderList()
                .stream()
                .map(ConditionalMatchHeaderModelConfig::getName)
                .collect(Collectors.toSet());
        Set<String> signatureHeaders = signature.getHeaderList()
                .stream()
                .map(ConditionalMatchSignatureHeaderModelConfig::getName)
                .collect(Collectors.toSet());

        return signatureHeaders.equals(conditionalMatchHeaders);
    }

    private boolean matchesHeaders(
            ConditionalMatchSignatureModelConfig selectedSignature,
            ConditionalMatchSignatureModelConfig signature
    ) {
        // Same name-set rule as the match variant, applied here to two signatures' header lists.
        if (selectedSignature.getHeaderList().size() != signature.getHeaderList().size()) {
            return false;
        }

        Set<String> conditionalMatchHeaders = selectedSignature.getHeaderList()
                .stream()
                .map(ConditionalMatchSignatureHeaderModelConfig::getName)
                .collect(Collectors.toSet());
        Set<String> signatureHeaders = signature.getHeaderList()
                .stream()
                .map(ConditionalMatchSignatureHeaderModelConfig::getName)
                .collect(Collectors.toSet());

        return signatureHeaders.equals(conditionalMatchHeaders);
    }

    /**
     * A match without a body fits only a signature with no body items. Otherwise the body root's
     * children must equal the signature's top-level items in number. Both sides are sorted by name
     * and paired by index, so the i-th match child is compared with the i-th signature item.
     */
    private boolean matchesBody(
            ConditionalMatchModelConfig conditionalMatch,
            ConditionalMatchSignatureModelConfig signature
    ) {
        if (conditionalMatch.getBody() == null) {
            return signature.getBodyItemList().isEmpty();
        }
        if (conditionalMatch.getBody().sizeOfChildArray() != signature.getBodyItemList().size()) {
            return false;
        }

        List<ConditionalMatchBodyModelConfig> sortedConditionalMatchParameters = conditionalMatch.getBody()
                .getChildList()
                .stream()
                .sorted(Comparator.comparing(ConditionalMatchBodyModelConfig::getName))
                .toList();
        List<ConditionalMatchSignatureBodyItemModelConfig> sortedSignatureParameters = signature.getBodyItemList()
                .stream()
                .sorted(Comparator.comparing(ConditionalMatchSignatureBodyItemModelConfig::getName))
                .toList();

        // Equal sizes were checked above, so indexing the signature list by i stays in bounds.
        for (int i = 0; i < sortedConditionalMatchParameters.size(); i++) {
            if (!matchesBody(sortedConditionalMatchParameters.get(i), sortedSignatureParameters.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Names must be equal and child counts equal before anything else. If the signature item sets
     * an operator, the result comes from the operator matcher alone and children are not compared.
     * When the factory has no matcher for that operator, the pair counts as matching. Without an
     * operator, children are sorted by name on both sides and compared pairwise, recursively.
     */
    private boolean matchesBody(
            ConditionalMatchBodyModelConfig conditionalMatchParameter,
            ConditionalMatchSignatureBodyItemModelConfig signatureParameter
    ) {
        if (!conditionalMatchParameter.getName().equals(signatureParameter.getName())) {
            return false;
        }
        if (conditionalMatchParameter.sizeOfChildArray() != signatureParameter.sizeOfChildArray()) {
            return false;
        }
        // if operator is set - verify that it matches operator of conditional match config
        if (signatureParameter.isSetOperator()) {
            Operator operator = operatorMapper.map(signatureParameter.getOperator());
            return operatorMatcherFactory.getOperatorMatcher(operator)
                    .map(matcher -> matcher.matches(conditionalMatchParameter, signatureParameter))
                    .orElse(true);
        }

        // check for each child that needs to be matched an equivalent element in the conditional match model
        List<ConditionalMatchBodyModelConfig> sortedConditionalMatchParameters = conditionalMatchParameter
                .getChildList()
                .stream()
                .sorted(Comparator.comparing(ConditionalMatchBodyModelConfig::getName))
                .toList();
        List<ConditionalMatchSignatureBodyItemModelConfig> sortedSignatureParameters = signatureParameter
                .getChildList()
                .stream()
                .sorted(Comparator.comparing(ConditionalMatchSignatureBodyItemModelConfig::getName))
                .toList();

        // Child counts were compared above, so both sorted lists have the same length here.
        for (int i = 0; i < sortedConditionalMatchParameters.size(); i++) {
            if (!matchesBody(sortedConditionalMatchParameters.get(i), sortedSignatureParameters.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty selected body matches only an empty body. Items are ordered by the wrapper's
     * natural order instead of by name, so the pairing follows the wrapper's compareTo.
     */
    private boolean matchesBody(
            ConditionalMatchSignatureModelConfig selectedSignature,
            ConditionalMatchSignatureModelConfig signature
    ) {
        if (selectedSignature.getBodyItemList().isEmpty()) {
            return signature.getBodyItemList().isEmpty();
        }
        if (selectedSignature.getBodyItemList().size() != signature.getBodyItemList().size()) {
            return false;
        }

        List<ConditionalMatchSignatureBodyItemModelConfig> selectedSortedSignatureParameters = selectedSignature.getBodyItemList()
                .stream()
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::new)
                .sorted(Comparator.naturalOrder())
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::bodyItemModelConfig)
                .toList();
        List<ConditionalMatchSignatureBodyItemModelConfig> sortedSignatureParameters = signature.getBodyItemList()
                .stream()
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::new)
                .sorted(Comparator.naturalOrder())
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::bodyItemModelConfig)
                .toList();

        // Sizes were compared above, so each selected item has a partner at the same index.
        for (int i = 0; i < selectedSortedSignatureParameters.size(); i++) {
            if (!matchesBody(selectedSortedSignatureParameters.get(i), sortedSignatureParameters.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each pair must be equal as wrappers, have the same number of children, and have children
     * that match pairwise after the same natural-order sort. Recursion stops at leaves, where both
     * child lists are empty.
     */
    private boolean matchesBody(
            ConditionalMatchSignatureBodyItemModelConfig selectedSignatureParameter,
            ConditionalMatchSignatureBodyItemModelConfig signatureParameter
    ) {
        if (!matchesNode(selectedSignatureParameter, signatureParameter)) {
            return false;
        }
        if (selectedSignatureParameter.sizeOfChildArray() != signatureParameter.sizeOfChildArray()) {
            return false;
        }

        // check for each child of the selected signature an equivalent element in the other signature
        List<ConditionalMatchSignatureBodyItemModelConfig> sortedSelectedSignatureParameters = selectedSignatureParameter
                .getChildList()
                .stream()
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::new)
                .sorted(Comparator.naturalOrder())
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::bodyItemModelConfig)
                .toList();
        List<ConditionalMatchSignatureBodyItemModelConfig> sortedSignatureParameters = signatureParameter
                .getChildList()
                .stream()
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::new)
                .sorted(Comparator.naturalOrder())
                .map(ComparableConditionalMatchSignatureBodyItemModelConfig::bodyItemModelConfig)
                .toList();

        for (int i = 0; i < sortedSelectedSignatureParameters.size(); i++) {
            if (!matchesBody(sortedSelectedSignatureParameters.get(i), sortedSignatureParameters.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Node equality is delegated to the comparable wrapper's equals, so the fields that count are
     * defined there.
     */
    private boolean matchesNode(
            ConditionalMatchSignatureBodyItemModelConfig selectedSignatureParameter,
            ConditionalMatchSignatureBodyItemModelConfig signatureParameter
    ) {
        ComparableConditionalMatchSignatureBodyItemModelConfig comparableSelectedSignatureParameter
                = new ComparableConditionalMatchSignatureBodyItemModelConfig(selectedSignatureParameter);
        ComparableConditionalMatchSignatureBodyItemModelConfig comparableSignatureParameter
                = new ComparableConditionalMatchSignatureBodyItemModelConfig(signatureParameter);
        return comparableSelectedSignatureParameter.equals(comparableSignatureParameter);
    }
}
