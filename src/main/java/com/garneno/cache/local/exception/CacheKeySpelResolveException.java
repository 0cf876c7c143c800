package com.garneno.cache.local.exception;

/**
 * Thrown when a key expression cannot give a key; the aspect then runs the method uncached.
 */
public class CacheKeySpelResolveException extends RuntimeException {

    /**
     * Only a message is kept; no underlying cause is chained.
     */
    public CacheKeySpelResolveException(String message) {
        super(message);
    }
}
