// Stand-in for a Google Mobile Ads internal (not served by any registry here): what
// app.validation.InputValidator.d(o) calls c() on. c does nothing.
package com.google.android.gms.internal.ads;

public class qo0 {

    public void c() {
    }
}
