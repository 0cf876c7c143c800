/*
 * A marker for a configuration class: through @Import it brings in
 * LocalCacheAspectAutoConfiguration, which registers the caching aspect and sets the manager's
 * limit on named caches.
 */
package com.garneno.cache.local.annotation;

import com.garneno.cache.local.config.LocalCacheAspectAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(LocalCacheAspectAutoConfiguration.class)
public @interface EnableLocalCache {
}
