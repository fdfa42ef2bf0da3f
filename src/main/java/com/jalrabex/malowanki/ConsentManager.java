/*
 * Collects ad consent through the User Messaging Platform and then runs a task once ads may be
 * requested. ensureConsentGiven asks for updated consent information and shows the form if
 * required. A form or update error, or consent that still blocks ads, starts the whole request
 * again, so it keeps asking until ads are allowed. Because both the cached check and the callback
 * path can fire, the task is wrapped in OnceRunnable.
 */
package com.jalrabex.malowanki;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentManager {
    private static ConsentManager INSTANCE;

    private ConsentManager() {
    }

    public void ensureConsentGiven(Activity activity, OnceRunnable onceRunnable) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            formError -> {
                                if (formError != null) {
                                    ensureConsentGiven(activity, onceRunnable);
                                    return;
                                }

                                if (consentInformation.canRequestAds() ){
                                    onceRunnable.run();
                                } else {
                                    ensureConsentGiven(activity, onceRunnable);
                                }
                            }
                    );
                },
                formError -> ensureConsentGiven(activity, onceRunnable));

        // Checks the cached consent at once, so a user who already consented goes on without
        // waiting for the update. OnceRunnable ignores the later run from the callback.
        if (consentInformation.canRequestAds() ){
            onceRunnable.run();
        }
    }

    public static ConsentManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConsentManager();
        }
        return INSTANCE;
    }

    public static class OnceRunnable {
        private final AtomicBoolean done = new AtomicBoolean();
        private final Runnable task;

        public OnceRunnable(Runnable task) {
            this.task = task;
        }

        public void run() {
            if (done.get()) {
                return;
            }
            // compareAndSet lets exactly one caller run the task, even when two threads pass the
            // early check together.
            if (done.compareAndSet(false, true)) {
                task.run();
            }
        }
    }
}
