package com.cyviren.travelbrochures.utils;

/**
 * An opaque token an operation hands to its owner's setters. The owner accepts a change only if
 * the key belongs to one of its running state-changing operations. Keys compare by identity.
 */
public final class ModificationKey {

    @Override
    public String toString() {
        return "ModificationKey@" + Integer.toHexString(System.identityHashCode(this));
    }
}
