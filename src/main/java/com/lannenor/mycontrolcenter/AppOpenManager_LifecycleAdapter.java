/*
 * Passes lifecycle ON_START events to AppOpenManager.onStart through androidx's GeneratedAdapter
 * interface; all other events and the onAny pass are ignored.
 */
package com.lannenor.mycontrolcenter;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter
{
    final AppOpenManager mReceiver;
    
    AppOpenManager_LifecycleAdapter(final AppOpenManager mReceiver) {
        this.mReceiver = mReceiver;
    }
    
    @Override
    public void callMethods(final LifecycleOwner lifecycleOwner, final Lifecycle.Event event, final boolean onAny, final MethodCallsLogger methodCallsLogger) {
        final boolean hasLogger = methodCallsLogger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is supplied, onStart runs only if the logger approves the call, which
            // stops one dispatch from calling it twice.
            if (!hasLogger || methodCallsLogger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
        }
    }
}
