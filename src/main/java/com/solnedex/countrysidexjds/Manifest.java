/*
 * Holds one permission name string as a constant so code can refer to it by field instead of
 * repeating the literal.
 */
package com.solnedex.countrysidexjds;

public final class Manifest {

    public static final class permission {
        public static final String countrysidexjds = "getui.permission.GetuiService.com.willow.countrysidexjds";
    }
}
