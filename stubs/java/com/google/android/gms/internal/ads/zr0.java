// Stand-in for a Google Mobile Ads internal (not served by any registry here): the one-method
// interface app.validation.InputValidator implements.
package com.google.android.gms.internal.ads;

public interface zr0 {

    void d(Object o);
}
