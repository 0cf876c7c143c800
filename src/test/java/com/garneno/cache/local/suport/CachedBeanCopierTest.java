/*
 * Checks CachedBeanCopier on a bean, a list of beans, a String and an Integer: the first two must
 * come back as new objects with equal contents, the last two as the very same references.
 */
package com.garneno.cache.local.suport;

import com.garneno.cache.local.example.LocalCacheExample.User;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

class CachedBeanCopierTest {

    private final CachedBeanCopier copier = CachedBeanCopier.getInstance();

    @Test
    void copiesBeansAndCollectionsAndKeepsValuesWithoutConstructor() {
        User user = new User();
        user.setId(1);
        user.setName("one");
        User copy = copier.copy(user);
        assertNotSame(user, copy);
        // Field equality is checked through toString, which prints both id and name.
        assertEquals(user.toString(), copy.toString());

        List<User> users = new ArrayList<>();
        users.add(user);
        // ArrayList has a no-argument constructor, so the list is rebuilt and each element copied
        // in turn.
        List<User> copies = copier.copy(users);
        assertNotSame(users, copies);
        assertNotSame(user, copies.get(0));
        assertEquals(users.toString(), copies.toString());

        String text = "text";
        Integer number = 1000;
        assertSame(text, copier.copy(text));
        // Integer has no public no-argument constructor, so it is returned as is.
        assertSame(number, copier.copy(number));
    }
}
