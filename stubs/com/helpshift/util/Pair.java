// Stands in for the support SDK's pair (the SDK is not served).
package com.helpshift.util;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
