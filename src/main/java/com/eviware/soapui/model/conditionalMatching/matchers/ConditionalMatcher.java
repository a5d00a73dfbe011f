/*
 * Picks the first stored match definition whose conditions a request satisfies, and separately
 * finds the first signature config whose structure fits a request. For each candidate, isMatched
 * runs optional signature gates first (a hash comparison, then a structural check delegated to
 * ConditionalSignatureMatcher), which can only reject. It then checks the match's header
 * conditions when its verify-header flag is set, followed by its body conditions. The body check
 * walks the match's child tree recursively, finds each request node by name or by a "[n]" index,
 * and hands leaf values to OperatorMatcher.
 */
package com.eviware.soapui.model.conditionalMatching.matchers;

import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.model.conditionalMatching.AttributeSortedMatchHeaders;
import com.eviware.soapui.model.conditionalMatching.AttributeSortedSignature;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestBodyNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestTreeModel;
import com.eviware.soapui.model.conditionalMatching.SortedSignatureAttributesFactory;
import com.eviware.soapui.model.conditionalMatching.matchers.dto.ConditionalMatchBodyModelDto;
import com.eviware.soapui.model.conditionalMatching.matchers.dto.ConditionalMatchHeaderModelDto;
import com.eviware.soapui.model.conditionalMatching.matchers.dto.ConditionalMatchModelDto;
import com.eviware.soapui.model.conditionalMatching.services.ConditionalMatchHashService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;
import java.util.regex.Pattern;

@Singleton
public class ConditionalMatcher {
	@Inject
	private ConditionalSignatureMatcher signatureMatcher;
	@Inject
	private OperatorMatcher operatorMatcher;

	/**
	 * The request hash is computed once and shared by every candidate. On an ordered list,
	 * findFirst still yields the earliest passing entry in list order, even though isMatched may
	 * run concurrently for several entries.
	 */
	public Optional<ConditionalMatchModelDto> processMatching(ConditionalMatchRequestTreeModel requestModel, List<ConditionalMatchModelDto> matches, ConditionalMatchConfiguration configuration) {
		var validateSignature = configuration.getValidateSignature();
		var validateSignatureHeaders = configuration.getValidateSignatureHeaders();
		var reqHash = ConditionalMatchHashService.countRequestHash(requestModel);
		return matches.parallelStream().filter(match ->
			isMatched(requestModel, match, validateSignature, validateSignatureHeaders, reqHash)
		).findFirst();
	}

    /**
     * Gives the same result without parallelism, but takes the flags directly instead of a
     * configuration and recomputes the request hash for each candidate it tests.
     */
    public Optional<ConditionalMatchModelDto> processMatchingSequentially(ConditionalMatchRequestTreeModel requestModel, List<ConditionalMatchModelDto> matches, boolean validateSignature, boolean validateSignatureHeaders) {
        return matches.stream().filter(match -> isMatched(requestModel, match, validateSignature, validateSignatureHeaders, ConditionalMatchHashService.countRequestHash(requestModel)))
                .findFirst();
    }

	/**
	 * Each config is wrapped so the matcher sees sorted headers and body items; the first fitting
	 * config in encounter order is returned unwrapped.
	 */
	public Optional<ConditionalMatchSignatureModelConfig> processSignatures(ConditionalMatchRequestTreeModel requestModel, SortedSignatureAttributesFactory signatureFactory, boolean validateSignatureHeaders) {
		return signatureFactory.getSignatures().parallelStream()
			.map(sig -> new AttributeSortedSignature(sig))
			.filter(signature -> signatureMatcher.isSignatureMatched(requestModel, signature, validateSignatureHeaders))
			.map(AttributeSortedSignature::getSignature)
			.findFirst();
	}

	/**
	 * Ukoliko je uključen validateSignature, onda se uz pomoć hash vrednosti može filtrirati signature, dok se uz pomoć
	 * matchSignature requestBody i match body mogu uporediti i proveriti klasičnom metodom.
	 */
	public boolean isMatched(ConditionalMatchRequestTreeModel requestModel, ConditionalMatchModelDto match, boolean validateSignature, boolean validateSignatureHeaders) {
		// Computes the request hash on every call, so callers testing many matches should use the
		// overload that takes a precomputed hash.
		return this.isMatched(requestModel, match, validateSignature, validateSignatureHeaders, ConditionalMatchHashService.countRequestHash(requestModel));
	}

	/**
	 * A null signature hash skips the hash gate, and an absent signature skips the structural
	 * gate; passing both still requires the request conditions below.
	 */
	public boolean isMatched(ConditionalMatchRequestTreeModel requestModel, ConditionalMatchModelDto match, boolean validateSignature, boolean validateSignatureHeaders, int requestHash) {
		if (validateSignature) {
			if (hashesNotMatches(requestHash, match.getSignatureHash())) {
				return false;
			}
			Optional<AttributeSortedSignature> signature = match.getSignature();
			if (signature.isPresent() && !signatureMatcher.isSignatureMatched(requestModel, signature.get(), validateSignatureHeaders)) {
				return false;
			}
		}
		return isRequestMatched(requestModel, match, match.getVerifyHeader());
	}

	private boolean hashesNotMatches(int requestHash, BigInteger signatureHash) {
		// Only the low 32 bits of the stored hash take part: a stored value of 2^32 + 5 has
		// intValue 5, so it equals a request hash of 5.
		if (Objects.nonNull(signatureHash) && requestHash != signatureHash.intValue()) {
			return true;
		}
		return false;
	}

	private boolean isRequestMatched(ConditionalMatchRequestTreeModel requestModel, ConditionalMatchModelDto match, boolean verifyHeader) {

		// Header conditions apply only when the match asks for them, and the sorted header set is
		// rebuilt on each call.
		if (verifyHeader && !areHeadersMatched(requestModel.getHeaders(), new AttributeSortedMatchHeaders(match).getSortedHeaders())) {
			return false;
		}
		// A match with no body condition accepts any body once its headers pass.
		if (Objects.isNull(match.getBody())) {
			return true;
		}
		return isBodyMatched(requestModel.getBody(), match.getBody());
	}

	/**
	 * Every condition header must be present as a key in the request map and pass its operator;
	 * extra request headers are ignored, and an empty condition set matches.
	 */
	private boolean areHeadersMatched(Map<String, List<String>> requestHeaders, TreeSet<ConditionalMatchHeaderModelDto> matchHeaders) {
		var matchSortedHeadersIterator = matchHeaders.iterator();
		while (matchSortedHeadersIterator.hasNext()) {
			var matchHeader = matchSortedHeadersIterator.next();
			List<String> requestHeaderValues = requestHeaders.get(matchHeader.name());
			if (Objects.isNull(requestHeaderValues)) {
				return false;
			}
			var operator = matchHeader.operator();
			var isCaseSensitive = matchHeader.isCaseSensitive();
			var validValues = matchHeader.valueList();
			var valueType = matchHeader.valueType();
			if (!operatorMatcher.isRequestValueMatchedWithValidValue(requestHeaderValues, operator, validValues, isCaseSensitive, valueType)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Succeeds when no child condition fails, stopping at the first failure; a match node with an
	 * empty child list succeeds.
	 */
	private boolean isBodyMatched(ConditionalMatchRequestBodyNodeModel requestBodyNodeModel, ConditionalMatchBodyModelDto matchBodyNode) {
		return matchBodyNode.getChildList().stream()
			.filter(matchNodeChild -> !isBodyItemMatched(requestBodyNodeModel, matchNodeChild))
			.findFirst().isEmpty();
	}

	/**
	 * A condition naming a node the request lacks fails outright; a condition with children
	 * recurses into the found request node instead of comparing values.
	 */
	private boolean isBodyItemMatched(ConditionalMatchRequestBodyNodeModel requestBodyNodeModel, ConditionalMatchBodyModelDto matchNodeChild) {
		ConditionalMatchRequestBodyNodeModel requestBodyItem = getRequestBodyItem(requestBodyNodeModel.children(), matchNodeChild.getName());
		if (Objects.isNull(requestBodyItem)) {
			return false;
		}
		if (isLeaf(matchNodeChild)) {
			return isLeafItemMatched(requestBodyItem, matchNodeChild);
		}
		return isBodyMatched(requestBodyItem, matchNodeChild);
	}

	private boolean isLeafItemMatched(ConditionalMatchRequestBodyNodeModel requestBodyItem, ConditionalMatchBodyModelDto matchNodeChild) {
		var operator = matchNodeChild.getOperator();
		var isCaseSensitive = matchNodeChild.getIsCaseSensitive();
		var validValues = matchNodeChild.getValueList();
		// Non-simple, non-array request nodes yield null here and so never satisfy a leaf
		// condition.
		var requestValues = buildRequestValues(requestBodyItem);
		var valueType = matchNodeChild.getValueType();
		if (Objects.isNull(requestValues)) {
			return false;
		}
		return operatorMatcher.isRequestValueMatchedWithValidValue(requestValues, operator, validValues, isCaseSensitive, valueType);
	}

	private List<String> buildRequestValues(ConditionalMatchRequestBodyNodeModel requestBodyItem) {
		if (requestBodyItem.isSimpleValue()) {
			return List.of(requestBodyItem.value());
		}
		if (requestBodyItem.isArray()) {
			// An array leaf is compared as the list of its children's values, one entry per
			// element.
			return requestBodyItem.children().stream().map(c -> c.value()).toList();
		}
		return null;
	}

	/**
	 * A condition counts as a leaf when its child list is null or empty.
	 */
	private boolean isLeaf(ConditionalMatchBodyModelDto matchNodeChild) {
		if (Objects.isNull(matchNodeChild.getChildList()) || matchNodeChild.getChildList().size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A whole name such as "[12]" selects the request child with index 12, while "items[0]" is not
	 * a whole match and is looked up by exact name; the first hit in set order is returned, or
	 * null.
	 */
	private ConditionalMatchRequestBodyNodeModel getRequestBodyItem(TreeSet<ConditionalMatchRequestBodyNodeModel> requestItems, String name) {
		var indexPattern = Pattern.compile("\\[\\d+\\]");
		if (indexPattern.matcher(name).matches()) {
			int index = Integer.parseInt(name.substring(1, name.length()-1));
			return requestItems.stream().filter(child -> index == child.index()).findFirst().orElse(null);
		}
		return requestItems.stream().filter(child -> name.equals(child.name())).findFirst().orElse(null);
	}
}
