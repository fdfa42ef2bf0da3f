/* Stand-in for the User Messaging Platform (not served by the registries here): no form is needed and ads are allowed. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
