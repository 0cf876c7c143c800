/*
 * Runs a small Spring application. main starts a context from this configuration and gets the
 * proxied UserService, then looks up each command-line id. The first lookup of an id prints a
 * loading line, while a repeated id is answered from the cache with no load. A non-numeric
 * argument makes Long.parseLong throw, and try-with-resources closes the context either way.
 */
package com.garneno.cache.local.example;

import com.garneno.cache.local.annotation.EnableLocalCache;
import com.garneno.cache.local.annotation.LocalCacheable;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * The README's example: each id given on the command line is looked up, and an id seen before is
 * served from the local cache.
 */
@Configuration
@EnableAspectJAutoProxy
@EnableLocalCache
public class LocalCacheExample {

    /**
     * A plain bean with a no-argument constructor and getter/setter pairs, which lets
     * CachedBeanCopier copy it field by field.
     */
    public static class User {

        private long id;

        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "User{id=" + id + ", name='" + name + "'}";
        }
    }

    public static class UserService {

        /**
         * The println runs only on a cache miss, so it shows which lookups really loaded.
         */
        @LocalCacheable(cacheName = "user", key = "#id")
        public User find(long id) {
            System.out.println("loading user " + id);
            User user = new User();
            user.setId(id);
            user.setName("user-" + id);
            return user;
        }
    }

    @Bean
    public UserService userService() {
        return new UserService();
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(LocalCacheExample.class)) {
            UserService userService = context.getBean(UserService.class);
            for (String id : args) {
                System.out.println("found " + userService.find(Long.parseLong(id)));
            }
        }
    }
}
