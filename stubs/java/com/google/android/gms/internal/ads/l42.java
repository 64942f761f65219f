// Stand-in for a Google Mobile Ads internal (not served by any registry here): the response
// app.validation.InputValidator.awaitResponse waits for, with the code n it reads.
package com.google.android.gms.internal.ads;

public class l42 {

    public int n;

    public l42(int a, int b, Object c) {
    }
}
