package com.garneno.cache.local;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.garneno.cache.local.config.LocalCacheConfig;
import com.garneno.cache.local.suport.CachedBeanCopier;

import java.util.Set;
import java.util.function.Function;

/**
 * Caffeine-backed cache for one cache name; init() must run after setConfig(), since init reads
 * the config and every other method uses the cache it builds.
 */
public class LocalCache<V> {

    /**
     * Stored for a null result when the config says cacheNull, since Caffeine keeps no null.
     */
    private static final Object NULL_VALUE = new Object();

    private LocalCacheConfig config;
    private Cache<String,V> cache;

    void init(){
        cache = Caffeine.newBuilder()
                        .maximumSize(config.getCacheLimit())
                        .initialCapacity(100)
                        .expireAfterWrite(config.getDefaultExpireAfterWrite(),config.getDefaultExpireAfterWriteTimeUnit()).build();
    }

    LocalCache<V> setConfig(LocalCacheConfig config){
        this.config=config;
        return this;
    }

    public void put(String key,V value){
        cache.put(key,value);
    }

    @SuppressWarnings("unchecked")
    public V computeIfAbsent(String key, Function<String, V> loader){
        // The loader runs once per absent key under Caffeine's per-key compute; a null result is
        // stored as NULL_VALUE when cacheNull is set, else nothing is stored and null is returned.
        V value = cache.get(key,k->{
            System.out.println("reloader local cache full key:"+config.getLocalPrefix()+config.getCacheName()+":"+key);
            V val =loader.apply(k);
            if (val == null && config.isCacheNull()) {
                return (V) NULL_VALUE;
            }
            // 是否需要缓存原始对象
            if (!config.isCacheModify()) {
                return CachedBeanCopier.getInstance().copy(val);
            }
            return val;
        });
        if (value == NULL_VALUE) {
            return null;
        }

        // 是否需要缓存原始对象
        if (!config.isCacheModify()){
            return CachedBeanCopier.getInstance().copy(value);
        }

        return value;
    }

    public V get(String key){
        V value = cache.getIfPresent(key);
        return value == NULL_VALUE ? null : value;
    }

    /**
     * Answers whether an entry was removed.
     */
    public boolean remove(String key){
        return cache.asMap().remove(key) != null;
    }

    public void removeAll(Set<? extends String> keys){
        cache.invalidateAll(keys);
    }

    public LocalCacheConfig getConfig() {
        return config;
    }
}
