// Stand-in for the Vungle SDK (outside code, not rebuilt): just the members this SDK calls.
package com.vungle.publisher;

public interface VungleInitListener {

    void onSuccess();

    void onFailure(Throwable throwable);
}
