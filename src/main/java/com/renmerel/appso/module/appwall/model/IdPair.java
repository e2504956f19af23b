/*
 * Immutable pair of long ids; any id not passed to the chosen constructor is set to -1.
 */
package com.renmerel.appso.module.appwall.model;

public class IdPair {
    public final long firstId;
    public final long secondId;

    public IdPair() {
        firstId  = -1;
        secondId = -1;
    }

    public IdPair(long firstId) {
        this.firstId  = firstId;
        this.secondId = -1;
    }

    public IdPair(long firstId, long secondId) {
        this.firstId  = firstId;
        this.secondId = secondId;
    }
}
