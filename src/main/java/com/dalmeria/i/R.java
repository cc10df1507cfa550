package com.dalmeria.i;

public final class R {
    private R() {
    }
}
