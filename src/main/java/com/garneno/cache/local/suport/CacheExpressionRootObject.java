/*
 * Carries the context of one cached method call (the method, its arguments, the target and its
 * class, and a collection of caches) so that a key expression can read it. Every field is set once
 * in the constructor, and each getter hands back the stored reference.
 */
package com.garneno.cache.local.suport;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Root object of a key expression, read as #root.method, #root.methodName, #root.args,
 * #root.target and #root.targetClass.
 */
public class CacheExpressionRootObject {

    private final Collection<?> caches;

    private final Method method;

    private final Object[] args;

    private final Object target;

    private final Class<?> targetClass;

    public CacheExpressionRootObject(Collection<?> caches, Method method, Object[] args, Object target, Class<?> targetClass) {
        this.caches = caches;
        this.method = method;
        this.args = args;
        this.target = target;
        this.targetClass = targetClass;
    }

    public Collection<?> getCaches() {
        return caches;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Derived from the stored Method on every call, so a null method makes this throw.
     */
    public String getMethodName() {
        return method.getName();
    }

    /**
     * Returns the array given to the constructor, not a copy.
     */
    public Object[] getArgs() {
        return args;
    }

    public Object getTarget() {
        return target;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
