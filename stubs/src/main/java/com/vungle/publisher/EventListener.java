// Stand-in for the Vungle Publisher SDK's event listener.
package com.vungle.publisher;

public interface EventListener {

    void onAdPlayableChanged(boolean isAdPlayable);
}
