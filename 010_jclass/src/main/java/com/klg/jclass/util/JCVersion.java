package com.klg.jclass.util;

/**
 * The version of the utility classes, as kept by {@link Version}.
 */
public final class JCVersion extends Version {
}
