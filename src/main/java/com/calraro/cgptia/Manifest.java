/*
 * Nested permission holder exposing one custom permission name string.
 */
package com.calraro.cgptia;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.calraro.cgptia.permission.C2D_MESSAGE";
    }

}
