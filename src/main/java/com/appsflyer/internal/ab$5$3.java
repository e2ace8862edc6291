/*
 * Runs work for the outer instance of ab$5: it builds a cp holder, stores the application context
 * in it when one exists, and calls ab.access$4000 with it only if ab.access$2900 returns true.
 */
package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ab$5$3 implements Runnable {
    private ab$5 this$1;

    ab$5$3(ab$5 o) {
        this.this$1 = o;
    }

    @Override
    public final void run() {
        try {
            h contextHolder = new cp();
            Context context = ab.access$3800(this.this$1.this$0);
            if (context != null) {
                // When the context is null, the holder is passed on without this field set.
                contextHolder.values = (Application) context.getApplicationContext();
            }
            if (ab.access$2900(this$1.this$0, contextHolder, ab.values(ab.access$3800(this.this$1.this$0)))) {
                ab.access$4000(this.this$1.this$0, contextHolder);
            }
        } catch (Throwable th) {
            // Any Throwable, including a failed cast, is logged here and does not leave run().
            AFLogger.afErrorLog(th.getMessage(), th);
        }
    }
}
