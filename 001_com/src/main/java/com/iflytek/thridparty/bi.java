/*
 * Implements bd by passing each a(s, i) call unchanged to bf.access$4200 with the stored bf.
 */
package com.iflytek.thridparty;

final class bi implements bd {
    final bf a;

    bi(bf dispatcher) {
        a = dispatcher;
    }

    @Override
    public final void a(String s, int i) {
        bf.access$4200(a, s, i);
    }
}
