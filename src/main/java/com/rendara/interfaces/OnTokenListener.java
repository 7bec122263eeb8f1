package com.rendara.interfaces;

import androidx.collection.ArrayMap;

public interface OnTokenListener {
    /**
     * Receives a map of token names to values.
     */
    void onToken(ArrayMap<String, String> tokens);
}
