/*
 * Mutable pair of ints, kindex and adverIndex, both starting at zero.
 */
package com.elrelin.divar;

public final class IntPair {
    public int kindex;
    public int adverIndex;

    public IntPair() {
        this.adverIndex = 0;
        this.kindex = 0;
    }
}
