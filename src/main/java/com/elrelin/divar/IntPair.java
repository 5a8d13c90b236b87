package com.elrelin.divar;

public final class IntPair {
    public int first;
    public int second;

    public IntPair() {
        this.second = 0;
        this.first = 0;
    }
}
