/*
 * Boots a Spring context with aspect proxying and local caching on, then calls @LocalCacheable
 * methods on the proxied Service and counts how often each body really runs. The static RUNS
 * counter is reset before every test, and each test checks it after its calls. The limit test
 * starts a second context and changes the size limit of the shared LocalCacheManager, restoring
 * that limit in its finally block.
 */
package com.garneno.cache.local;

import com.garneno.cache.local.annotation.EnableLocalCache;
import com.garneno.cache.local.annotation.LocalCacheable;
import com.garneno.cache.local.config.LocalCacheConfig;
import com.garneno.cache.local.config.LocalCacheConstants;
import com.garneno.cache.local.example.LocalCacheExample.User;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.env.MapPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringJUnitConfig(LocalCacheableTest.Config.class)
class LocalCacheableTest {

    @Configuration
    @EnableAspectJAutoProxy
    @EnableLocalCache
    static class Config {

        @Bean
        public Service service() {
            return new Service();
        }
    }

    public static class Service {

        /**
         * Static, so calls through either context's Service add to the same count.
         */
        static final AtomicInteger RUNS = new AtomicInteger();

        /**
         * Called from inside the bean, so it is never intercepted. It counts one real run and
         * names the user after the id; String.valueOf(null) gives "null".
         */
        User load(Object id) {
            RUNS.incrementAndGet();
            User user = new User();
            user.setName(String.valueOf(id));
            return user;
        }

        @LocalCacheable(cacheName = "test-find", key = "#id")
        public User find(long id) {
            return load(id);
        }

        /**
         * With no key, different arguments still get separate entries: noKey(1) and noKey(2) both
         * load, and the repeated noKey(1) is served from the cache.
         */
        @LocalCacheable(cacheName = "test-no-key")
        public User noKey(long id) {
            return load(id);
        }

        @LocalCacheable(cacheName = "test-p0", key = "#p0")
        public User byIndex(long id) {
            return load(id);
        }

        /**
         * The key is only the method name, so every id shares one entry, and byMethodName(2)
         * returns the user stored for id 1.
         */
        @LocalCacheable(cacheName = "test-method-name", key = "#root.methodName")
        public User byMethodName(long id) {
            return load(id);
        }

        @LocalCacheable(cacheName = "test-null-key", key = "#name")
        public User byName(String name) {
            return load(name);
        }

        @LocalCacheable(cacheName = "test-failing", key = "#id")
        public User failing(long id) throws IOException {
            load(id);
            throw new IOException("failed " + id);
        }

        @LocalCacheable(cacheName = "test-expire", key = "#id", expire = 300, expireUnit = TimeUnit.MILLISECONDS)
        public User expiring(long id) {
            return load(id);
        }

        @LocalCacheable(cacheName = "test-modify", key = "#id", cacheModify = true)
        public User shared(long id) {
            return load(id);
        }

        @LocalCacheable(cacheName = "test-null", key = "#id")
        public User missing(long id) {
            load(id);
            return null;
        }

        @LocalCacheable(cacheName = "test-null-off", key = "#id", cacheNull = false)
        public User missingUncached(long id) {
            load(id);
            return null;
        }

        @LocalCacheable(cacheName = "test-limit-over", key = "#id")
        public User limitOver(long id) {
            return load(id);
        }
    }

    @Autowired
    private Service service;

    @BeforeEach
    void resetRuns() {
        Service.RUNS.set(0);
    }

    @Test
    void cachesByKeyWithTheDefaults() {
        // Trace: find loads 1 and 2 (2 runs), noKey loads 1 and 2 (4), byIndex loads 1 once (5),
        // and byMethodName loads once (6).
        assertEquals("1", service.find(1).getName());
        service.find(1);
        assertEquals(1, Service.RUNS.get());
        assertEquals("2", service.find(2).getName());
        assertEquals(2, Service.RUNS.get());

        service.noKey(1);
        assertEquals("2", service.noKey(2).getName());
        service.noKey(1);
        assertEquals(4, Service.RUNS.get());

        service.byIndex(1);
        service.byIndex(1);
        service.byMethodName(1);
        assertEquals("1", service.byMethodName(2).getName());
        assertEquals(6, Service.RUNS.get());
    }

    @Test
    void runsUncachedWhenTheKeyIsNull() {
        // A null key makes both calls run uncached, so RUNS reaches 2.
        assertEquals("null", service.byName(null).getName());
        service.byName(null);
        assertEquals(2, Service.RUNS.get());
    }

    @Test
    void passesCheckedExceptionsOnAndCachesNothing() {
        // The checked exception reaches the caller unchanged, and the second call runs again
        // because nothing was stored.
        IOException thrown = assertThrows(IOException.class, () -> service.failing(1));
        assertEquals("failed 1", thrown.getMessage());
        assertThrows(IOException.class, () -> service.failing(1));
        assertEquals(2, Service.RUNS.get());
    }

    @Test
    void loadsAgainAfterExpiry() throws InterruptedException {
        service.expiring(1);
        service.expiring(1);
        assertEquals(1, Service.RUNS.get());
        // Waits well past the 300 ms expiry so the entry is surely gone.
        Thread.sleep(1500);
        service.expiring(1);
        assertEquals(2, Service.RUNS.get());
    }

    @Test
    void copiesResultsUnlessCacheModify() {
        // Changing the returned copy must not touch the cached user. The cacheModify method
        // instead hands out the same instance on each call.
        service.find(3).setName("changed");
        assertEquals("3", service.find(3).getName());
        assertSame(service.shared(3), service.shared(3));
    }

    @Test
    void cachesNullResultsUnlessCacheNullIsOff() {
        // A null result is stored by default (1 run). With cacheNull off, both calls run, giving 1
        // + 2 = 3.
        assertNull(service.missing(1));
        assertNull(service.missing(1));
        assertEquals(1, Service.RUNS.get());
        service.missingUncached(1);
        service.missingUncached(1);
        assertEquals(3, Service.RUNS.get());
    }

    @Test
    void limitsCacheNamesAndCountsOnlyRealChanges() {
        LocalCacheManager manager = LocalCacheManager.getInstance();
        int limit = (int) manager.getMaxCacheNameSize();
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // The limit is set two above the names already held, so exactly two new cache names fit.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.singletonMap("local-cache.maxCacheNameSize", manager.getCacheNames().size() + 2)));
        context.register(Config.class);
        context.refresh();
        try {
            LocalCache<Object> first = LocalCacheBuilder.buildCache(config("test-limit-first"));
            // Building an existing name returns the same cache. Neither this nor createAndPut
            // takes a slot, which the successful build of the second name proves.
            assertSame(first, LocalCacheBuilder.buildCache(config("test-limit-first")));
            manager.createAndPut(config("test-limit-first"));
            assertNotNull(LocalCacheBuilder.buildCache(config("test-limit-second")));

            Service limited = context.getBean(Service.class);
            // With both slots used, limitOver's cache cannot be created, so the method runs
            // uncached on both calls.
            assertEquals("1", limited.limitOver(1).getName());
            limited.limitOver(1);
            assertEquals(2, Service.RUNS.get());
            // Removing a name that was never stored frees no slot, so the third build still
            // returns null.
            manager.remove(LocalCacheConstants.DEFAULT_LOCAL_CACHE_PREFIX + "absent");
            assertNull(LocalCacheBuilder.buildCache(config("test-limit-third")));

            first.put("1", "one");
            // remove reports whether the key was present: true the first time, false once it is
            // gone.
            assertTrue(first.remove("1"));
            assertFalse(first.remove("1"));
        } finally {
            context.close();
            // Frees the two names this test added and restores the limit, so later tests see the
            // old state.
            manager.remove(LocalCacheConstants.DEFAULT_LOCAL_CACHE_PREFIX + "test-limit-first");
            manager.remove(LocalCacheConstants.DEFAULT_LOCAL_CACHE_PREFIX + "test-limit-second");
            manager.setMaxCacheNameSize(limit);
        }
    }

    /**
     * Full names are the default prefix plus the name, matching the names the removes above use.
     */
    private static LocalCacheConfig config(String cacheName) {
        LocalCacheConfig config = new LocalCacheConfig();
        config.setLocalPrefix(LocalCacheConstants.DEFAULT_LOCAL_CACHE_PREFIX);
        config.setCacheName(cacheName);
        config.setCacheLimit(10);
        return config;
    }
}
