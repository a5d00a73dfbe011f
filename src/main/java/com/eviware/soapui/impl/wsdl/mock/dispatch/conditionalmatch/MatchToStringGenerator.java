/*
 * Builds a canonical string key for a conditional match from its headers, its body tree and its
 * verify-header flag, and treats two matches as the same when their keys are equal. Headers, and
 * each level of body children, are wrapped in comparable wrappers and sorted before hashing. As a
 * result, the key does not depend on the order in which headers or child nodes were stored. Each
 * element contributes its wrapper's hashCode followed by an underscore, and the body is walked
 * recursively.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.collections.CollectionUtils;

public class MatchToStringGenerator {
    private static final String UNDERSCORE = "_";

    private MatchToStringGenerator() {
        // hide constructor in utility class
    }

    public static boolean matches(@Nonnull ConditionalMatchModelConfig selectedMatch, @Nonnull ConditionalMatchModelConfig match) {
        return hashForMatch(selectedMatch).equals(hashForMatch(match));
    }

    /**
     * For a match with no headers, no body and verifyHeader false, the key is Headers__Body_false:
     * both empty parts contribute an empty string, and the flag is appended with no separator.
     */
    public static String hashForMatch(@Nonnull ConditionalMatchModelConfig match) {
        // Headers_ ...headers hash... _Body_ ...body hash... verify header flag
        return new StringBuilder("Headers")
                .append(UNDERSCORE)
                .append(getHashForHeaders(match.getHeaderList()))
                .append(UNDERSCORE)
                .append("Body")
                .append(UNDERSCORE)
                .append(getHashForBody(match.getBody()))
                .append(match.getVerifyHeader()).toString();
    }

    /**
     * A null or empty header list contributes an empty string. Otherwise headers are sorted
     * through their comparable wrapper, so two matches listing the same headers in a different
     * order produce the same text.
     */
    private static String getHashForHeaders(List<ConditionalMatchHeaderModelConfig> matchHeaders) {
        if (CollectionUtils.isEmpty(matchHeaders)) {
            return "";
        }
        return getHashForSortedHeaders(matchHeaders.stream()
                .map(ComparableConditionalMatchHeaderConfig::new)
                .sorted()
                .map(ComparableConditionalMatchHeaderConfig::headerConfig)
                .toList());
    }

    /**
     * Each header adds the hash code of a fresh wrapper and an underscore, so two headers give
     * h1_h2_ and a non-empty header part always ends in an underscore.
     */
    private static String getHashForSortedHeaders(List<ConditionalMatchHeaderModelConfig> sortedHeaders) {
        StringBuilder hash = new StringBuilder("");
        for (ConditionalMatchHeaderModelConfig headerConfig : sortedHeaders) {
            hash.append(new ComparableConditionalMatchHeaderConfig(headerConfig).hashCode())
                    .append(UNDERSCORE);
        }
        return hash.toString();
    }

    /**
     * Pre-order walk: the node's own wrapper hash and an underscore come first, then each sorted
     * child's recursive hash followed by another underscore, so nesting depth shows in the runs of
     * underscores.
     */
    private static String getHashForBody(ConditionalMatchBodyModelConfig matchBody) {
        if (matchBody == null) {
            // a missing body contributes an empty hash
            return "";
        }

        StringBuilder hash = new StringBuilder("");
        hash.append(new ComparableConditionalMatchBodyModelConfig(matchBody).hashCode()).append(UNDERSCORE);
        List<ConditionalMatchBodyModelConfig> sortedChildBody = getSortedChildList(matchBody);
        for (ConditionalMatchBodyModelConfig body : sortedChildBody) {
            hash.append(getHashForBody(body)).append(UNDERSCORE);
        }
        return hash.toString();
    }

    /**
     * Children are ordered by the wrapper's natural order. A null or empty child list yields an
     * empty list, which ends the recursion in getHashForBody.
     */
    private static List<ConditionalMatchBodyModelConfig> getSortedChildList(ConditionalMatchBodyModelConfig matchBody) {
        if (CollectionUtils.isEmpty(matchBody.getChildList())) {
            return List.of();
        }
        return matchBody.getChildList().stream()
                .map(ComparableConditionalMatchBodyModelConfig::new)
                .sorted()
                .map(ComparableConditionalMatchBodyModelConfig::bodyConfig)
                .toList();
    }
}
