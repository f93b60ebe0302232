/*
 * Holds one package-scoped permission name as a compile-time string constant.
 */
package com.ixrelin.motherchildguide;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixrelin.motherchildguide.permission.C2D_MESSAGE";
    }
}
