/*
 * Stand-in for the OneSignal push notification SDK (com.onesignal:OneSignal 3.x does not resolve
 * here), with the members that FlashLightApplication.initOneSignal calls: the set-up only logs.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        /**
         * Only one value here; OneSignal 3.x also has None and InAppAlert.
         */
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribeWhenNotificationsAreDisabled) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribeWhenNotificationsAreDisabled;
            return this;
        }

        public void init() {
            Log.i("OneSignal", "Push notifications start (in focus: " + displayOption
                    + ", unsubscribe when disabled: " + unsubscribeWhenNotificationsAreDisabled + ")");
        }
    }
}
