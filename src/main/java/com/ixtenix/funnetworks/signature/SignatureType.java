package com.ixtenix.funnetworks.signature;

/** What a signed request is for; each type has its magic in assets/signature.json. */
public enum SignatureType {
    EVENT
}
