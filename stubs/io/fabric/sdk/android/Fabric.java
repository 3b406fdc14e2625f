// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric), the start of a crash-report service that
// no registry serves. Plain: it starts nothing and reports nowhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric singleton = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        return singleton;
    }
}
