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

    private LocalCacheConfig config;
    private Cache<String,V> cache;

    void init(){
        cache = Caffeine.newBuilder()
                        .maximumSize(config.getCacheLimit())
                        .initialCapacity(100)
                        .expireAfterWrite(config.getDefaultExpireAfterWrite(),config.getDefaultExpireAfterWriteTimeUnit()).<String, V>build();
    }

    LocalCache<V> setConfig(LocalCacheConfig config){
        this.config=config;
        return this;
    }

    public void put(String key,V value){
        cache.put(key,value);
    }

    public V computeIfAbsent(String key, Function<String, V> loader){
        // The loader runs once per absent key under Caffeine's per-key compute; if it returns null
        // nothing is stored and null is returned.
        V value = cache.get(key,k->{
            System.out.println("reloader local cache full key:"+config.getLocalPrefix()+config.getCacheName()+":"+key);
            V val =loader.apply(k);
            // 是否需要缓存原始对象
            if (!config.isCacheModify()) {
                return CachedBeanCopier.getInstance().copy(val);
            }
            return val;
        });

        // 是否需要缓存原始对象
        if (!config.isCacheModify()){
            return CachedBeanCopier.getInstance().copy(value);
        }

        return value;
    }

    public V get(String key){
        return cache.getIfPresent(key);
    }

    /**
     * Always returns true; invalidate gives no signal whether the key existed.
     */
    public boolean remove(String key){
        cache.invalidate(key);
        return true;
    }

    public void removeAll(Set<? extends String> keys){
        cache.invalidateAll(keys);
    }

    public LocalCacheConfig getConfig() {
        return config;
    }
}
