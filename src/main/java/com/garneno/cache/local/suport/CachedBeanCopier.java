package com.garneno.cache.local.suport;

import org.springframework.beans.BeanUtils;
import org.springframework.cglib.beans.BeanCopier;
import org.springframework.util.ClassUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copies cached values so that the cache and each caller hold their own objects; one BeanCopier
 * is made per class and kept, since creating one is costly.
 */
public class CachedBeanCopier {

    private static final CachedBeanCopier INSTANCE = new CachedBeanCopier();

    private final Map<Class<?>, BeanCopier> beanCopierMap = new ConcurrentHashMap<>();

    public static CachedBeanCopier getInstance() {
        return INSTANCE;
    }

    /**
     * null, a String and any value whose class has no public no-argument constructor (boxed
     * numbers, enums, java.time values, unmodifiable collections) come back as they are.
     */
    @SuppressWarnings("unchecked")
    public <T> T copy(T source) {
        // String is excluded explicitly because it has a public no-argument constructor and would
        // otherwise come back empty, since BeanCopier finds no properties on it.
        if (source == null || source instanceof String || !ClassUtils.hasConstructor(source.getClass())) {
            return source;
        }
        Object target = BeanUtils.instantiateClass(source.getClass());
        if (source instanceof Collection) {
            // Elements and map values are copied recursively; map keys are reused as they are.
            for (Object element : (Collection<?>) source) {
                ((Collection<Object>) target).add(copy(element));
            }
        } else if (source instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
                ((Map<Object, Object>) target).put(entry.getKey(), copy(entry.getValue()));
            }
        } else {
            // computeIfAbsent makes at most one copier per class, even when the first calls for a
            // class come at the same time.
            beanCopierMap.computeIfAbsent(source.getClass(), clazz -> BeanCopier.create(clazz, clazz, false))
                    .copy(source, target, null);
        }
        return (T) target;
    }
}
