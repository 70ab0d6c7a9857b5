package com.ixtenix.funnetworks.util;

/** Marks classes whose public field names are read from JSON by name and must keep them. */
public interface NonObfuscatable {
}
