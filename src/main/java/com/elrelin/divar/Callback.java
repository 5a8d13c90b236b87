/*
 * Declares one callback method, onComplete, taking and returning nothing.
 */
package com.elrelin.divar;

public interface Callback {
    void onComplete();
}
