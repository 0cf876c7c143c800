/*
 * Settings for one named local cache, filled by the aspect from a @LocalCacheable and read by
 * LocalCache.init and computeIfAbsent. The prefix plus the cache name form the manager's registry
 * key. cacheLimit becomes Caffeine's maximumSize, and the expiry value with its unit becomes
 * expireAfterWrite.
 */
package com.garneno.cache.local.config;

import java.util.concurrent.TimeUnit;

public class LocalCacheConfig {

    private String cacheName;

    private int cacheLimit;

    private String localPrefix;

    /**
     * When false, LocalCache copies values through CachedBeanCopier on load and on each read, so
     * callers cannot alter the stored object.
     */
    boolean cacheModify;

    /**
     * When true, a null method result is cached as a marker and returned as null without calling
     * the method again.
     */
    boolean cacheNull;

    /**
     * Default is 2 hours in milliseconds: 2*60*60*1000 = 7,200,000. The aspect replaces it with
     * the annotation's expire and unit when that expire is positive.
     */
    private long defaultExpireAfterWrite = 2L * 60 * 60 * 1000;
    private TimeUnit defaultExpireAfterWriteTimeUnit = TimeUnit.MILLISECONDS;

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getLocalPrefix() {
        return localPrefix;
    }

    public void setLocalPrefix(String localPrefix) {
        this.localPrefix = localPrefix;
    }

    public long getDefaultExpireAfterWrite() {
        return defaultExpireAfterWrite;
    }

    public void setDefaultExpireAfterWrite(long defaultExpireAfterWrite) {
        this.defaultExpireAfterWrite = defaultExpireAfterWrite;
    }

    public TimeUnit getDefaultExpireAfterWriteTimeUnit() {
        return defaultExpireAfterWriteTimeUnit;
    }

    public void setDefaultExpireAfterWriteTimeUnit(TimeUnit defaultExpireAfterWriteTimeUnit) {
        this.defaultExpireAfterWriteTimeUnit = defaultExpireAfterWriteTimeUnit;
    }

    public int getCacheLimit() {
        return cacheLimit;
    }

    public void setCacheLimit(int cacheLimit) {
        this.cacheLimit = cacheLimit;
    }

    public boolean isCacheModify() {
        return cacheModify;
    }

    public void setCacheModify(boolean cacheModify) {
        this.cacheModify = cacheModify;
    }

    public boolean isCacheNull() {
        return cacheNull;
    }

    public void setCacheNull(boolean cacheNull) {
        this.cacheNull = cacheNull;
    }
}
