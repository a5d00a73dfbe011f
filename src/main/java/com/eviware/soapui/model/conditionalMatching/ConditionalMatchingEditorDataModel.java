/*
 * Carries the data for one conditional match: match, signature and response names, separate
 * condition trees for body and headers, and a header verification flag. Instances are made only
 * through the nested Builder, whose build passes its current fields to the private constructor.
 * After that the names can still be changed through setters, while the trees and the flag stay as
 * built, though the tree objects themselves remain mutable.
 */
package com.eviware.soapui.model.conditionalMatching;

public class ConditionalMatchingEditorDataModel {
    private String conditionalMatchName;
    private String signatureName;
    private String responseName;
    private ConditionalMatchingTreeModel bodyMatchingTree;
    private ConditionalMatchingTreeModel headersMatchingTree;
    private boolean verifyHeader;

    /**
     * Trees are taken by reference, not copied, so the model and the builder share them.
     */
    private ConditionalMatchingEditorDataModel(Builder builder) {
        this.conditionalMatchName = builder.conditionalMatchName;
        this.signatureName = builder.signatureName;
        this.responseName = builder.responseName;
        this.bodyMatchingTree = builder.bodyMatchingTree;
        this.headersMatchingTree = builder.headersMatchingTree;
        this.verifyHeader = builder.verifyHeader;
    }

    public String getConditionalMatchName() {
        return conditionalMatchName;
    }

    public void setConditionalMatchName(String conditionalMatchName) {
        this.conditionalMatchName = conditionalMatchName;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public String getResponseName() {
        return responseName;
    }

    public void setResponseName(String responseName) {
        this.responseName = responseName;
    }

    public ConditionalMatchingTreeModel getBodyMatchingTree() {
        return bodyMatchingTree;
    }

    public ConditionalMatchingTreeModel getHeadersMatchingTree() {
        return headersMatchingTree;
    }

    /**
     * Each setter returns the builder for chaining; names left unset stay null and verifyHeader
     * stays false.
     */
    public static class Builder {
        private String conditionalMatchName;
        private String signatureName;
        private String responseName;
        /**
         * Each builder starts with its own fresh trees, so a model built without setting them
         * still gets non-null trees.
         */
        private ConditionalMatchingTreeModel bodyMatchingTree = new ConditionalMatchingTreeModel();
        private ConditionalMatchingTreeModel headersMatchingTree = new ConditionalMatchingTreeModel();
        private boolean verifyHeader;

        public Builder setConditionalMatchName(String conditionalMatchName) {
            this.conditionalMatchName = conditionalMatchName;
            return this;
        }

        public Builder setSignatureName(String signatureName) {
            this.signatureName = signatureName;
            return this;
        }

        public Builder setResponseName(String responseName) {
            this.responseName = responseName;
            return this;
        }

        public Builder setBodyMatchingTree(ConditionalMatchingTreeModel bodyMatchingTree) {
            this.bodyMatchingTree = bodyMatchingTree;
            return this;
        }

        public Builder setHeadersMatchingTree(ConditionalMatchingTreeModel headersMatchingTree) {
            this.headersMatchingTree = headersMatchingTree;
            return this;
        }

        /**
         * May be called repeatedly; every model built from one builder shares the same tree
         * instances.
         */
        public ConditionalMatchingEditorDataModel build() {
            return new ConditionalMatchingEditorDataModel(this);
        }

        public Builder setVerifyHeader(boolean verifyHeader) {
            this.verifyHeader = verifyHeader;
            return this;
        }
    }

    public boolean isVerifyHeader() {
        return verifyHeader;
    }
}
