/*
 * Intercepts methods carrying @LocalCacheable. It builds a key from the annotation's SpEL
 * expression, or from the signature and arguments when none is given, and finds or creates the
 * named cache. It then returns the cached value or runs the method once to fill it. When no cache
 * is available, or the key or cache lookup throws one of the two handled exceptions, the method is
 * simply invoked.
 */
package com.garneno.cache.local.config;

import com.garneno.cache.local.LocalCache;
import com.garneno.cache.local.LocalCacheBuilder;
import com.garneno.cache.local.LocalCacheManager;
import com.garneno.cache.local.annotation.LocalCacheable;
import com.garneno.cache.local.exception.CacheKeySpelResolveException;
import com.garneno.cache.local.exception.LocalCacheSizeLimitException;
import com.garneno.cache.local.suport.CacheExpressionRootObject;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.StringUtils;

import java.util.Arrays;

@Aspect
public class LocalCacheAspect  {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalCacheAspect.class);

    private SpelExpressionParser parser = new SpelExpressionParser();

    private DefaultParameterNameDiscoverer nameDiscoverer = new DefaultParameterNameDiscoverer();

    /**
     * The pointcut binds the annotation instance to the parameter, so each call reads its own
     * method's key, name and settings.
     */
    @Around("@annotation(localCacheable)")
    public Object executeCacheableCall(final ProceedingJoinPoint pjp, LocalCacheable localCacheable) throws Throwable {

        Object result;
        try{
            // The key is resolved first; a SpEL result of null throws here and the call falls
            // through to the uncached path below.
            String key = generateKeyBySpEL(localCacheable.key(),pjp);
            LocalCache<Object> localCache = getCache(localCacheable);
            if(localCache != null){
                // The method runs only inside the loader, so concurrent calls with the same absent
                // key share one run; its result, null included, follows LocalCache's null-marker
                // and copy rules.
                result = localCache.computeIfAbsent(key, k->{
                    Object res = null;
                    try {
                        res = pjp.proceed();
                    } catch (Throwable throwable) {
                        // Function allows no checked exceptions, so doThrow passes the method's
                        // throwable out of the lambda without wrapping it.
                        doThrow(throwable);
                    }
                    return res;
                });
            }else{
                // Null comes from createAndPut when the manager's name limit is reached.
                result = pjp.proceed();
            }
        }catch (LocalCacheSizeLimitException | CacheKeySpelResolveException ex){
            // Only these two exception types are logged and answered with an uncached call;
            // anything else from the method propagates.
            LOGGER.error(ex.getMessage(),ex);
            result = pjp.proceed();
        }
        return result;
    }

    private LocalCacheConfig createConfig(LocalCacheable cacheAnnotation){
        LocalCacheConfig cacheConfig = new LocalCacheConfig();
        cacheConfig.setLocalPrefix(LocalCacheConstants.DEFAULT_LOCAL_CACHE_PREFIX);
        cacheConfig.setCacheName(cacheAnnotation.cacheName());
        cacheConfig.setCacheLimit(cacheAnnotation.cacheLimit());
        // expire 0 (not set) keeps the config's default expire and unit
        if (cacheAnnotation.expire() > 0) {
            cacheConfig.setDefaultExpireAfterWrite(cacheAnnotation.expire());
            cacheConfig.setDefaultExpireAfterWriteTimeUnit(cacheAnnotation.expireUnit());
        }
        cacheConfig.setCacheModify(cacheAnnotation.cacheModify());
        cacheConfig.setCacheNull(cacheAnnotation.cacheNull());
        return cacheConfig;
    }

    private LocalCache<Object> getCache(LocalCacheable localCacheable){
        // The lookup name is the prefix plus the annotation's name, for example "local-cache:" +
        // "dlcache" = "local-cache:dlcache"; the first annotation to build that name fixes its
        // limit, expiry and flags for all methods sharing it.
        String name = LocalCacheConstants.DEFAULT_LOCAL_CACHE_PREFIX+localCacheable.cacheName();
        if(LocalCacheManager.getInstance().exist(name)){
            return LocalCacheManager.getInstance().get(name);
        }else{
          return  LocalCacheBuilder.buildCache(createConfig(localCacheable));
        }
    }

    /**
     * The cast to E is unchecked and erased, so the original throwable is thrown while callers
     * treat E as unchecked.
     */
    static < E extends Throwable> void doThrow(Throwable e) throws E {
        throw (E) e;
    }

    /***
     * 根据spEL表达式生成key
     */
    private String generateKeyBySpEL(String spELString, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // With no key expression the method signature and the call's arguments form the key.
        if (!StringUtils.hasText(spELString)) {
            // For example, arguments 7 and "a" append "[7, a]" to the signature text, so each
            // distinct argument list gets its own entry.
            return methodSignature.toString() + Arrays.deepToString(joinPoint.getArgs());
        }

        Expression expression = parser.parseExpression(spELString);
        CacheExpressionRootObject rootObject = new CacheExpressionRootObject(null, methodSignature.getMethod(), joinPoint.getArgs(), joinPoint.getTarget(), joinPoint.getTarget().getClass());
        StandardEvaluationContext context = new StandardEvaluationContext(rootObject);
        String[] paramNames = this.nameDiscoverer.getParameterNames(methodSignature.getMethod());
        Object[] args = joinPoint.getArgs();

        // Each argument is bound as #p0, #p1 and so on, and also under its real parameter name
        // when the discoverer finds one, so "#id" and "#p0" both work.
        for (int i = 0; i < args.length; ++i) {
            if (paramNames != null) {
                context.setVariable(paramNames[i], args[i]);
            }
            context.setVariable("p" + i, args[i]);
        }

        Object expressionValue = expression.getValue(context);
        if(expressionValue == null){
            throw new CacheKeySpelResolveException(String.format("spELString[%s] resolve error", spELString));
        }else{
            return  expressionValue.toString();
        }
    }
}
