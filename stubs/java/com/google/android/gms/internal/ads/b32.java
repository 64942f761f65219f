// Stand-in for a Google Mobile Ads internal (not served by any registry here): the callback type
// app.validation.InputValidator.awaitResponse takes, and the state field e it sets.
package com.google.android.gms.internal.ads;

public class b32 {

    public static int e;
}
