/*
 * Turns system close-dialogs broadcasts into home-key and recent-apps callbacks. setListener
 * creates the receiver, register attaches it to the context with the close-dialogs filter, and
 * unregister detaches it. The receiver reads the reason extra and calls whichever listener is set
 * when the broadcast arrives.
 */
package com.fendato.ledflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {

    private Context context;
    private IntentFilter intentFilter;
    private HomeKeyListener listener;
    private SystemDialogReceiver receiver;

    public interface HomeKeyListener {
        void onHomePressed();
        void onRecentAppsPressed();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void register() {
        // register does nothing until setListener has created the receiver, so setListener must be
        // called first.
        if (receiver != null) {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        this.receiver = new SystemDialogReceiver();
    }

    public void unregister() {
        // Errors from unregistering a receiver that is not registered, for example when this is
        // called twice, are caught and printed instead of thrown.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception ignore) { ignore.printStackTrace(); }
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsKey = "globalactions";
        final String recentAppsKey = "recentapps";
        final String homeKey = "homekey";

        SystemDialogReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);

                if (reason != null) {
                    Log.e("HOME WATCHER", "action:" + action + ",reason:" + reason);

                    // Only the homekey and recentapps reasons reach the listener; any other reason
                    // is logged and ignored.
                    if (listener != null) {
                        if (reason.equals(homeKey)) {
                            listener.onHomePressed();
                        } else if (reason.equals(recentAppsKey)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

}
