// Stand-in for J2V8's V8Array: the arguments handed to a function run in Rhino.
package com.eclipsesource.v8;

import java.util.ArrayList;
import java.util.List;

public class V8Array {
    final List<Object> values = new ArrayList<>();
    private boolean released;

    /**
     * Ignores v8; J2V8 creates the array inside that runtime.
     */
    public V8Array(V8 v8) {
    }

    public V8Array push(String value) {
        values.add(value);
        return this;
    }

    public boolean isReleased() {
        return released;
    }

    public void close() {
        released = true;
    }
}
