// Stand-in for the Jockey JavaScript bridge library (com.baijiahulian.jockeyjs), not in the sources: an event handler.
package com.baijiahulian.jockeyjs;

import java.util.Map;

/**
 * Handles one Jockey event; doPerform runs on the main thread with the page's payload.
 */
public abstract class JockeyHandler {

    protected abstract void doPerform(Map<Object, Object> payload);
}
