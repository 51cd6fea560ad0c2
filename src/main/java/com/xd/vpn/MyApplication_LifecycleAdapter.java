/*
 * Lifecycle adapter that forwards ON_START events to MyApplication.onMoveToForeground, which shows
 * the app open ad or starts loading one.
 */
package com.xd.vpn;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
    final MyApplication app;

    MyApplication_LifecycleAdapter(MyApplication app) {
        this.app= app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                  boolean onAny,
                  MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // ON_ANY dispatches are ignored; only the specific ON_START call runs.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // A logger, when present, must approve the call, which prevents a second invocation
            // within one dispatch.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                app.onMoveToForeground();
            }
        }
    }
}
