package com.rendara.interfaces;

import e.d.a;

public interface OnTokenListener {
    /**
     * Receives a map of token names to values; the map type is named a.
     */
    void onToken(a<String, String> tokens);
}
