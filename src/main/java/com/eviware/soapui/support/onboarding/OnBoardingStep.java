/*
 * An immutable description of one step. The shorter constructors set params and postStepAction to
 * null.
 */
package com.eviware.soapui.support.onboarding;

/**
 * One step of a guide: what it does (type) with which id, the message it shows (none for a step
 * that goes on by itself), its parameters and what runs when it is left.
 */
public class OnBoardingStep {
    public final EntryType type;
    public final String id;
    /**
     * A null message marks a silent step, and OnBoardingGuide leaves such steps out of both of its
     * counts.
     */
    public final String message;
    public final String params;
    public final PostStepAction postStepAction;

    public OnBoardingStep(EntryType type, String id, String message) {
        this(type, id, message, null);
    }

    public OnBoardingStep(EntryType type, String id, String message, String params) {
        this(type, id, message, params, null);
    }

    public OnBoardingStep(EntryType type, String id, String message, String params, PostStepAction postStepAction) {
        this.type = type;
        this.id = id;
        this.message = message;
        this.params = params;
        this.postStepAction = postStepAction;
    }

    /**
     * A single-method interface, so a lambda or method reference can be given as a step's post
     * action.
     */
    public interface PostStepAction {
        void execute();
    }
}
