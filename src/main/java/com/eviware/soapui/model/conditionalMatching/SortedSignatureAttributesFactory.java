/*
 * Turns signature configs into AttributeSortedSignature views, either by name with caching or by
 * finding the first signature a match config satisfies. The constructor indexes the given list by
 * name and takes a SignatureVerifier from the service locator's injector if one is present, else
 * builds one directly. Name lookups cache views in a TreeMap guarded by a read-write lock; lookups
 * by match config build a new view on every call.
 */
package com.eviware.soapui.model.conditionalMatching;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchOperatorMapperImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.SignatureVerifier;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher.OperatorMatcherFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher.impl.SizeOfOperatorMatcher;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiServiceLocator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;

public class SortedSignatureAttributesFactory {

    private final Map<String, AttributeSortedSignature> sortedSignatures;
    private final LinkedHashMap<String, ConditionalMatchSignatureModelConfig> signatures = new LinkedHashMap<>();
    private final ReentrantReadWriteLock readWriteLock;
    private final List<ConditionalMatchSignatureModelConfig> signaturesList;
    private final SignatureVerifier signatureVerifier;

    public SortedSignatureAttributesFactory(List<ConditionalMatchSignatureModelConfig> signaturesList) {
        this.signaturesList = signaturesList;
        // On duplicate names the later config wins in the index but keeps the first one's
        // position, while signaturesList still holds both.
        this.signaturesList.forEach(s -> signatures.put(s.getName(), s));
        this.sortedSignatures = new TreeMap<>();
        // A fair lock hands access to waiting threads in roughly arrival order.
        this.readWriteLock = new ReentrantReadWriteLock(true);
        // The injector may be null, in which case the verifier is built by hand.
        Optional<Injector> injector = Optional.ofNullable(ReadyApiServiceLocator.getInstance().getInjector());
        signatureVerifier = injector.isPresent()
                ? injector.get().getInstance(SignatureVerifier.class)
                : initializeSignatureVerifier();
    }

    private SignatureVerifier initializeSignatureVerifier() {
        return new SignatureVerifier(new ConditionalMatchOperatorMapperImpl(),
                new OperatorMatcherFactory(
                        new SizeOfOperatorMatcher(new ConditionalMatchOperatorMapperImpl())));
    }

    /**
     * A blank name (null, empty or whitespace) yields empty at once. Names missing from the index
     * also yield empty and are not cached, so each such call repeats the lookup.
     */
    public Optional<AttributeSortedSignature> getSortedSignature(String signatureName) {
        if (StringUtils.isBlank(signatureName)) {
            return Optional.empty();
        }
        if (sortedSignatures.containsKey(signatureName)) {
            return Optional.of(read(signatureName));
        } else {
            Optional<ConditionalMatchSignatureModelConfig> signature = Optional.ofNullable(signatures.get(signatureName));
            if (signature.isPresent()) {
                AttributeSortedSignature sortedSignature = new AttributeSortedSignature(signature.get());
                put(signatureName, sortedSignature);
                return Optional.of(sortedSignature);
            }
        }
        return Optional.empty();
    }

    /**
     * Scans signaturesList in its order and takes the first config the verifier accepts; with no
     * match the result is empty.
     */
    public Optional<AttributeSortedSignature> getSortedSignature(ConditionalMatchModelConfig matchModelConfig) {
        Optional<ConditionalMatchSignatureModelConfig> signatureModelConfig = signaturesList.stream()
                .filter(signature -> signatureVerifier.matches(matchModelConfig, signature))
                .findFirst();
        return signatureModelConfig.map(AttributeSortedSignature::new);
    }

    /**
     * Unlocking in finally releases the lock even if the map access throws.
     */
    private AttributeSortedSignature read(String signatureName) {
        readWriteLock.readLock().lock();
        try {
            return sortedSignatures.get(signatureName);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    private void put(String signatureName, AttributeSortedSignature sortedSignature) {
        readWriteLock.writeLock().lock();
        try {
            sortedSignatures.put(signatureName, sortedSignature);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Returns a new list, one config per distinct name in index order, so changing it leaves the
     * index untouched.
     */
    public List<ConditionalMatchSignatureModelConfig> getSignatures() {
        return new ArrayList<>(signatures.values());
    }
}
