/*
 * Holds every named cache for the process in a static concurrent map behind a lazily created
 * singleton. The builder and aspect look names up with exist and get, and create missing ones with
 * createAndPut. That method refuses once the count reaches maxCacheNameSize. The AtomicInteger
 * tracks how many names the map holds.
 */
package com.garneno.cache.local;

import com.garneno.cache.local.config.LocalCacheConfig;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalCacheManager {

    private static LocalCacheManager instance;

    private static Map<String,LocalCache<Object>> localCacheMap =  new ConcurrentHashMap<>();

    private int maxCacheNameSize;

    private final AtomicInteger size = new AtomicInteger(0);

    public static LocalCacheManager getInstance(){
        // Checked once without the lock and again inside it, so only the first caller to get the
        // lock constructs the instance.
        if(instance == null){
            synchronized (LocalCacheManager.class){
                if (instance == null){
                    instance = new LocalCacheManager();
                }
            }
        }
        return instance;
    }

    public LocalCache<Object> createAndPut(LocalCacheConfig config){
        // Until setMaxCacheNameSize runs, the limit is 0, so no cache is created and null is
        // returned; the aspect then calls the method without caching.
        if(size.get() < maxCacheNameSize){
            String name = config.getLocalPrefix()+config.getCacheName();
            LocalCache<Object> cache = new LocalCache<>();
            cache.setConfig(config);
            cache.init();
            put(name,cache);
            return cache;
        }
       return null;
    }

    /**
     * The counter is incremented only if putIfAbsent added the entry.
     */
    private void put(String cacheName,LocalCache<Object> localCache){
        // If the name is already present, the map keeps its existing cache and the count stays
        // unchanged.
        if (localCacheMap.putIfAbsent(cacheName,localCache) == null) {
            size.incrementAndGet();
        }
    }

    public LocalCache<Object> get(String cacheName){
        return localCacheMap.get(cacheName);
    }

    public boolean exist(String cacheName){
        return localCacheMap.containsKey(cacheName);
    }

    public Set<String> getCacheNames(){
        // This is the map's live key view, so later creations and removals show through it.
        return localCacheMap.keySet();
    }

    /**
     * Decrements only when a cache had that name.
     */
    public LocalCache<?> remove(String cacheName){
        LocalCache<?> localCache = localCacheMap.remove(cacheName);
        if (localCache != null) {
            size.decrementAndGet();
        }
        return localCache;
    }

    public long getMaxCacheNameSize() {
        return maxCacheNameSize;
    }

    public void setMaxCacheNameSize(int maxCacheNameSize) {
        this.maxCacheNameSize = maxCacheNameSize;
    }
}
