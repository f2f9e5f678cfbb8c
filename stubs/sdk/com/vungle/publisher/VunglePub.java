// Stand-in for the Vungle SDK (outside code, not rebuilt): it serves no ads. init knows the
// placements it is given; loadAd makes a known placement playable; playAd "plays" it by telling
// the event listeners it started and ended, after which it must be loaded again.
package com.vungle.publisher;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private boolean initialized;
    private final Set<String> placements = new HashSet<>();
    private final Set<String> loaded = new HashSet<>();
    private final List<VungleAdEventListener> listeners = new ArrayList<>();

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Activity activity, String appId, String[] placementIds, VungleInitListener listener) {
        initialized = true;
        placements.addAll(Arrays.asList(placementIds));
        listener.onSuccess();
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        clearEventListeners();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable(String placementId) {
        return loaded.contains(placementId);
    }

    public void loadAd(String placementId) {
        if (initialized && placements.contains(placementId) && loaded.add(placementId)) {
            for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                listener.onAdAvailabilityUpdate(placementId, true);
            }
        }
    }

    public void playAd(String placementId, Object adConfig) {
        List<VungleAdEventListener> current = new ArrayList<>(listeners);
        if (!loaded.remove(placementId)) {
            for (VungleAdEventListener listener : current) {
                listener.onUnableToPlayAd(placementId, "ad not loaded");
            }
            return;
        }
        for (VungleAdEventListener listener : current) {
            listener.onAdStart(placementId);
        }
        for (VungleAdEventListener listener : current) {
            listener.onAdEnd(placementId, true, false);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
