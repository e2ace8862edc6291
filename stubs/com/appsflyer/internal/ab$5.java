// Stand-in for an AppsFlyer SDK internal class (not the real one): keeps the ab it belongs to
// in this$0, which ab$5$3 reads.
package com.appsflyer.internal;

public class ab$5 {
    public final ab this$0;

    public ab$5(ab outer) {
        this.this$0 = outer;
    }
}
