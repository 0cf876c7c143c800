/*
 * Marks a method whose results the aspect caches by key in a named local cache; its attributes
 * become a LocalCacheConfig when a cache of that name is first built.
 */
package com.garneno.cache.local.annotation;

import com.garneno.cache.local.config.LocalCacheConstants;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Runtime retention lets the aspect read the attributes at each call; an expire of 0 keeps the
 * config's two-hour default and ignores expireUnit.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface LocalCacheable {

    /***
     * 需要缓存的命名空间
     */
    String cacheName() default LocalCacheConstants.DEFAULT_LOCAL_CACHE_NAME;

    /***
     * 缓存Key表达式
     * 普通String或者符合Spel表达式
     */
    String key() default "";

    /***
     * 是否缓存Null
     */
    boolean cacheNull() default true;

    /***
     * 是否缓存方法原始结果
     * 在本地缓存返回的是同一个值
     * 如果需要修改本地缓存 就需要开启
     */
    boolean cacheModify() default  false;

    /**
     * 写入后的过期时间
     */
    long expire() default 0;

    /***
     * expire时间单位
     */
    TimeUnit expireUnit() default TimeUnit.SECONDS;

    /***
     * 缓存空间的大小
     */
    int cacheLimit() default LocalCacheConstants.CACHE_LIMIT;
}
