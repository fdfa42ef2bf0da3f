/*
 * Base callback for results that arrive later; call ignores its arguments unless a subclass
 * overrides it.
 */
package com.jalrabex.malowanki.game;

public class Callback {
    public void call(Object... args) {
    }
}
