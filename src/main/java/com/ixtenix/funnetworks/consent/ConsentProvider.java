package com.ixtenix.funnetworks.consent;

/**
 * One consent provider (e.g. an ad network) with the user's answer; the engine reads and writes
 * these fields as JSON.
 */
public class ConsentProvider {
    String id;
    String displayName;
    boolean consentProvided;

    public ConsentProvider() {
    }

    ConsentProvider(String id, String displayName, boolean consentProvided) {
        this.id = id;
        this.displayName = displayName;
        this.consentProvided = consentProvided;
    }
}
