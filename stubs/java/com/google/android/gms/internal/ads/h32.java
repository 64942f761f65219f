// Stand-in for a Google Mobile Ads internal (not served by any registry here): the task
// app.validation.InputValidator.awaitResponse makes and waits on. Nothing is ever put in its
// queue d, and b(code, time, exception) records nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class h32 {

    public final BlockingQueue<l42> d = new LinkedBlockingQueue<>();
    public long g;

    public h32(Context context, int actionId, String service, String paramString, b32 callback) {
    }

    public void b(int code, long time, Exception exception) {
    }
}
