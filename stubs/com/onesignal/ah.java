/*
 * Stand-in for the OneSignal push notification SDK (com.onesignal:OneSignal 3.x does not resolve
 * here), under its short names as FlashLightApplication.showNotification calls them:
 * a(Context) starts the set-up, k is the in-focus display option, a() initialises.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class ah {

    public enum k {
        Notification
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public static class Builder {

        private k displayOption;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder a(k displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder a(boolean unsubscribeWhenNotificationsAreDisabled) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribeWhenNotificationsAreDisabled;
            return this;
        }

        public void a() {
            Log.i("OneSignal", "Push notifications start (in focus: " + displayOption
                    + ", unsubscribe when disabled: " + unsubscribeWhenNotificationsAreDisabled + ")");
        }
    }
}
