/*
 * Returns the cache registered under prefix plus cache name, creating it through the manager when
 * absent; locking on the interned name string keeps two threads from creating the same-named
 * cache.
 */
package com.garneno.cache.local;

import com.garneno.cache.local.config.LocalCacheConfig;

public class LocalCacheBuilder {

    public final static LocalCache<Object> buildCache(LocalCacheConfig config){
        String name = config.getLocalPrefix()+config.getCacheName();
        // 按缓存名加锁，intern 保证同名得到同一个锁对象
        synchronized (name.intern()){
            if(LocalCacheManager.getInstance().exist(name)){
                return LocalCacheManager.getInstance().get(name);
            }else{
                return LocalCacheManager.getInstance().createAndPut(config);
            }
        }
    }
}
