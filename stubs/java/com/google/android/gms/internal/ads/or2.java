// Stand-in for a Google Mobile Ads internal (not served by any registry here): a component
// app.validation.InputValidator creates and holds. It does nothing.
package com.google.android.gms.internal.ads;

public class or2 {
}
