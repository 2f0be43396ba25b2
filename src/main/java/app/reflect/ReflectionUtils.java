/*
 * Builds dynamic proxies that forward interface calls to a target object, which may come from
 * another class loader. Each call is re-resolved by name and parameter types in the target's
 * loader. `forwardingHandler` wraps the target, and `createProxy` exposes a handler as the
 * requested interface; both return null when given null.
 */
package app.reflect;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public abstract class ReflectionUtils {
    private static class DelegatingHandler implements InvocationHandler {
        private final Object target;

        public DelegatingHandler(Object delegate) {
            this.target = delegate;
        }

        public Object invoke(Object receiver, Method method, Object[] args) throws Throwable {
            // The target's own loader is used, so the lookup finds the class as the target sees
            // it, which may differ from the caller's copy of the interface.
            ClassLoader classLoader = this.target.getClass().getClassLoader();
            try {
                // The proxy's Method belongs to the interface as loaded here, so it is looked up
                // again by name and parameter types before invoking on the target.
                return resolveMethod(method, classLoader).invoke(this.target, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper, so callers see the exception the target method
                // actually threw.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                // Lookup or access failures such as a missing class or method surface as a
                // RuntimeException that names the method.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
    private static boolean isDebugBuild() {
        String str = Build.TYPE;
        return "eng".equals(str) || "userdebug".equals(str);
    }

    // On eng and userdebug builds an entry with the ":dev" suffix counts as well.
    public static boolean containsWithDev(Collection<String> collection, String str) {
        return collection.contains(str) || (isDebugBuild() && collection.contains(str + ":dev"));
    }

    public static InvocationHandler forwardingHandler(Object obj) {
        return obj == null ? null : new DelegatingHandler(obj);
    }

    public static Object createProxy(Class<?> type, InvocationHandler invoker) {
        // The proxy is defined in this class's loader, so `type` must be visible from that loader.
        return invoker == null ? null : type.cast(Proxy.newProxyInstance(ReflectionUtils.class.getClassLoader(), new Class[]{type}, invoker));
    }

    public static Method resolveMethod(Method method, ClassLoader classLoader) throws ClassNotFoundException, NoSuchMethodException {
        // `getDeclaredMethod` finds only methods declared directly on that class, not inherited
        // ones, and the `true` flag initializes the class if needed.
        return Class.forName(method.getDeclaringClass().getName(), true, classLoader).getDeclaredMethod(method.getName(), method.getParameterTypes());
    }
}
