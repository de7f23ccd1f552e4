package com.ixtavan.dov.vod;

/**
 * A host-name resolver the app hands to the player (such as an HTTP DNS). A parser that supports
 * synchronous lookups answers getAllByName(host) directly; otherwise it answers through the
 * callback.
 */
public interface DomainParser {

    interface DomainCallback {
        void onDomainAddress(String host, String[] address);
    }

    String[] getAllByName(String host);

    boolean supportSynchronized();

    /**
     * Returns 0 when answered, -8001 when no lookup is possible, or another code when the answer
     * comes later through the callback.
     */
    int getAllByName(String host, DomainCallback callback);
}
