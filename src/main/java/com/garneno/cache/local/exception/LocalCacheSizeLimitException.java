package com.garneno.cache.local.exception;

/**
 * Thrown when a cache limit is reached; the aspect then runs the method uncached.
 */
public class LocalCacheSizeLimitException extends RuntimeException {

    /**
     * Only a message is kept; no underlying cause is chained.
     */
    public LocalCacheSizeLimitException(String message) {
        super(message);
    }
}
