// Stand-in for the Didomi consent SDK's entry point (io.didomi.sdk), which is not served.
package io.didomi.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

/**
 * Keeps the user's consent choice in the app's private preferences. Ready once initialize has
 * run; the consent string is empty until the user agrees or disagrees.
 */
public class Didomi {
    private static final String PREFERENCES = "didomi_consent";
    private static final String KEY_CONSENT_STRING = "consentString";
    private static Didomi instance;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private SharedPreferences preferences;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    /** Opens the kept consent; from then on the SDK is ready and listeners hear ready. */
    public void initialize(Application application) {
        this.preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (EventListener listener : listeners) {
            listener.ready(new ReadyEvent());
        }
    }

    public boolean isReady() {
        return this.preferences != null;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Shows the consent notice over the activity while the user has made no choice. */
    public void setupUI(Activity activity) {
        if (!isReady()) {
            fireError("setupUI called before initialize");
            return;
        }
        if (!this.preferences.contains(KEY_CONSENT_STRING)) {
            showPreferences(activity);
        }
    }

    /** Lets the user agree or disagree; the choice is kept and listeners hear consentChanged. */
    public void showPreferences(Activity activity) {
        if (!isReady()) {
            fireError("showPreferences called before initialize");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy preferences")
                .setMessage("Allow personalised content and ads?")
                .setPositiveButton("Agree", (dialog, which) -> setConsent(true))
                .setNegativeButton("Disagree", (dialog, which) -> setConsent(false))
                .show();
    }

    public UserStatus getUserStatus() throws DidomiNotReadyException {
        if (!isReady()) {
            throw new DidomiNotReadyException();
        }
        return new UserStatus(this.preferences.getString(KEY_CONSENT_STRING, ""));
    }

    /** A script that hands the kept consent string to a web page. */
    public String getJavaScriptForWebView() throws DidomiNotReadyException {
        return "window.didomiConsentString = " + JSONObject.quote(getUserStatus().getConsentString()) + ";";
    }

    /** The consent string encodes the choice and when it was made. */
    private void setConsent(boolean agreed) {
        String choice = (agreed ? "agree" : "disagree") + "." + (System.currentTimeMillis() / 1000);
        String consentString = Base64.encodeToString(choice.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        this.preferences.edit().putString(KEY_CONSENT_STRING, consentString).apply();
        for (EventListener listener : listeners) {
            listener.consentChanged(new ConsentChangedEvent());
        }
    }

    private void fireError(String message) {
        for (EventListener listener : listeners) {
            listener.error(new ErrorEvent(message));
        }
    }
}
