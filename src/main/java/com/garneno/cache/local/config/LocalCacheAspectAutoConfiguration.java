/*
 * Reads the cache-count limit from the property local-cache.maxCacheNameSize, defaulting to 200,
 * and pushes it into the manager singleton after injection. It also registers the aspect as a
 * bean.
 */
package com.garneno.cache.local.config;

import com.garneno.cache.local.LocalCacheManager;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LocalCacheAspectAutoConfiguration {

    @Value("${local-cache.maxCacheNameSize:200}")
    private int maxCacheNameSize;

    @PostConstruct
    public void init(){
        LocalCacheManager.getInstance().setMaxCacheNameSize(maxCacheNameSize);
    }

    @Bean
    public LocalCacheAspect localCacheAspect() {
        return new LocalCacheAspect();
    }
}
