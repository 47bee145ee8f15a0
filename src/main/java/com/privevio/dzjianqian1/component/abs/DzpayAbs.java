/*
 * Base for proxies that forward calls to a component class obtained from JarClassLoader. The
 * constructor loads the class, indexes its declared methods by "name-parameterCount" and creates
 * an instance through the public no-arg constructor. A subclass method calls one of the typed
 * invokeXxx helpers. invoke reads the stack to recover that subclass method's name, picks a target
 * overload whose parameter types fit the runtime arguments, and calls it on mInstance. Failures
 * are logged and come back as null or the caller's default. apiAutoTest compares
 * @AutoTest-annotated subclass methods against the same index and logs mismatches.
 */
package com.privevio.dzjianqian1.component.abs;

import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.privevio.dzjianqian1.component.ClassResult;
import com.privevio.dzjianqian1.component.JarClassLoader;
import com.jaltalor.lib.utils.alog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DzpayAbs {
    /**
     * Example key: two overloads pay(String) and pay(int) both land in the list under "pay-1".
     */
    private HashMap<String, ArrayList<Method>> mapMethod = new HashMap<String, ArrayList<Method>>();
    /**
     * Null when the class was not found or construction failed; calls to instance methods then
     * fail inside invoke and return null.
     */
    public Object mInstance;
    private  ClassResult mClassResult;
    /**
     * Incremented on entry to invoke and decremented in its finally block, so the logged value is
     * the nesting depth of in-flight calls.
     */
    private int counter = 0;

    public DzpayAbs(String clazzName) {
        mClassResult = JarClassLoader.getInstance().loadClass(clazzName);
        // With no class the method map stays empty, so every later invoke fails its lookup and
        // returns null or the default.
        if (mClassResult == null) {
            return;
        }
        Method[] method = mClassResult.mClass.getDeclaredMethods();
        String name;
        for (Method mtd : method) {
            name = mtd.getName() + "-" + mtd.getParameterTypes().length;
            if (!mapMethod.containsKey(name)) {
                mapMethod.put(name, new ArrayList<Method>());
            }
            mapMethod.get(name).add(mtd);
        }

        try {
            // getConstructor finds only a public no-arg constructor; otherwise the exception is
            // printed and mInstance stays null.
            Constructor<?> constructor = mClassResult.mClass.getConstructor();
            mInstance = constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * APK 自动测试校验
     */
    public void apiAutoTest() {
        // This local shadows the field and just numbers the annotated methods in the log.
        int counter = 0;
        Class<?> clazz = getClass();

        alog.logSecondary("### API AUTO TEST START ## " + mClassResult + " ###############");

        // getClass is the concrete subclass, so only methods declared directly on it are checked,
        // not inherited ones.
        Method[] abs_method = clazz.getDeclaredMethods();
        Method mm;
        for (Method mtd : abs_method) {
            if (mtd.getAnnotation(AutoTest.class) != null) {
                counter++;
                try {
                    mm = getDeclaredMethodByMethod(mtd);
                    // Accepted when the types are identical or the proxy's return type is
                    // assignable to the target's; otherwise a raw line tagged RETURN shows both
                    // types.
                    if (mtd.getReturnType() == mm.getReturnType() || (mm.getReturnType().isAssignableFrom(mtd.getReturnType()))) {
                        alog.logSecondary("( " + counter + " ) " + mm);
                    } else {
                        alog.logSecondaryRaw("RETURN " + mtd.getReturnType() + "," + mm.getReturnType() + " ( " + counter + " ) " + mm);
                    }
                } catch (NoSuchMethodException e) {
                    alog.logThrowable(e);
                    // XXX marks an annotated method with no compatible counterpart in the target
                    // class.
                    alog.logSecondaryRaw("XXX ( " + counter + " ) " + mtd);
                }
            }
        }
        alog.logSecondary("--- API AUTO TEST END -- " + mClassResult + " -----------------");
    }


    /***
     *
     * @param dc: value when not found
     */
    public Boolean invokeBoolean(Boolean dc, Object... params) {
        // dc comes back when the call fails, returns null, or returns something other than a
        // Boolean.
        Object r = invoke(params);
        if (r != null && r instanceof Boolean) {
            return (Boolean) r;
        }
        return dc;
    }

    public WebView invokeWebView(Object... params) {
        Object r = invoke(params);
        if (r != null && r instanceof WebView) {
            return (WebView) r;
        }
        return null;
    }
    public WebResourceResponse invokeWebResourceResponse(Object... params) {
        Object r = invoke(params);
        if (r != null && r instanceof WebResourceResponse) {
            return (WebResourceResponse) r;
        }
        return null;
    }

    public String invokeString(Object... params) {
        Object r = invoke(params);
        if (r != null && r instanceof String) {
            return (String) r;
        }
        return null;
    }

    public List invokeList(Object... params) {
        Object r = invoke(params);
        if (r != null && r instanceof List) {
            return (List) r;
        }
        return null;
    }
    public Integer invokeInteger(Integer dc,Object... params) {
        Object r = invoke(params);
        if (r != null && r instanceof Integer) {
            return (Integer) r;
        } else {
            return dc;
        }
    }
    public Long invokeLong(Long dc,Object... params) {
        Object r = invoke(params);
        if (r != null && r instanceof Long) {
            return (Long) r;
        } else {
            return dc;
        }
    }

    public IBinder invokeIBinder( IBinder odc,Object... params) {
        Object r = invoke(params);
        if (r != null && r instanceof IBinder) {
            return (IBinder) r;
        } else {
            return odc;
        }
    }

    public Map invokeMap(Map dc, Object... params) {
        Object o = invoke(params);
        if (o != null && o instanceof Map) {
            return (Map) o;
        } else {
            return dc;
        }
    }

    /**
     * Adds the same single frame as the typed helpers, so the stack lookup in invoke still lands
     * on the proxy method.
     */
    public Object invokeObject(Object... params) {
        return invoke(params);
    }

    /**
     * 按调用者的方法名查找并调用实现类中的同名方法
     */
    private Object invoke(Object... params) {
        counter++;
        long t = System.currentTimeMillis();
        try {
            // The array starts with frames belonging to getStackTrace itself, so the loop searches
            // for this method's frame instead of assuming a fixed index.
            StackTraceElement[] a = Thread.currentThread().getStackTrace();
            if (a == null)
                return null;
            // 调用者在本方法下两帧：invokeXxx 之后是映射类的同名方法
            int self = 0;
            // Matches on both method name and DzpayAbs class; if nothing matches, self ends at
            // a.length and the length check returns null.
            while (self < a.length && !("invoke".equals(a[self].getMethodName()) && DzpayAbs.class.getName().equals(a[self].getClassName())))
                self++;
            if (a.length <= self + 2)
                return null;
            // self+1 is the invokeXxx helper and self+2 is the subclass method whose name selects
            // the target, so routing the call through any extra layer would look up the wrong
            // name.
            StackTraceElement s = a[self + 2];
            if (s == null)
                return null;
            try {
                String tName = s.getMethodName();
                Method method = getDeclaredMethodSmart(tName, params);
                // The caller frame's native flag decides the receiver: null for a native caller,
                // mInstance otherwise.
                Object result = method.invoke(s.isNativeMethod() ? null : mInstance, params);
                if (alog.enabled) {
                    boolean mainT = Looper.myLooper() == Looper.getMainLooper();
                    // The elapsed time covers the stack walk, the overload lookup and the target
                    // call.
                    alog.logSecondary((mainT ? "main： " : "sub ： ") + getClass().getSimpleName() + " start(" + counter + ") at " + mClassResult + "  time:" + (System.currentTimeMillis() - t) + "ms: call=" + tName);
                }
                return result;
            } catch (Exception e) {
                // Catches a failed lookup, access errors, and exceptions thrown by the target,
                // which arrive wrapped in InvocationTargetException; all of them end in null.
                alog.logThrowable(e);
            }
        } finally {
            counter--;
        }
        return null;
    }

    /***
     * 参数类型匹配
     *
     * @throws NoSuchMethodException
     */

    private Method getDeclaredMethodSmart(String name, Object... params) throws NoSuchMethodException {
        if (name == null) {
            throw new NoSuchMethodException("name == null");
        }
        // The key uses only the argument count, so overloads with the same count are tried in the
        // order getDeclaredMethods returned them, and the first compatible one wins.
        int mLen = params.length;
        String key = name + "-" + mLen;
        ArrayList<Method> aM = mapMethod.get(key);
        if (aM == null) {
            throw new NoSuchMethodException(name + "(P:" + mLen + ") not found in " + mClassResult);
        }
        for (Method m : aM) {
            Class<?>[] parameter = m.getParameterTypes();
            boolean f = true;
            for (int j = 0; j < mLen; j++) {
                // A null argument matches any parameter type, so when two overloads differ only at
                // that position, the earlier one in the list is chosen.
                if (params[j] != null) {// 非空校验
                    // Boxing both sides lets an Integer argument match an int parameter, since
                    // both become Integer; widening is not recognised, so an Integer argument
                    // against a long parameter fails.
                    Class<?> expected = baseTypeConvert(parameter[j]);
                    Class<?> actual = baseTypeConvert(params[j].getClass());
                    if (expected != actual && !expected.isAssignableFrom(actual)) {// 是否继承兼容的对象类型。
                        f = false;
                        break;
                    }
                }
            }
            if (f) {
                return m;
            }
        }
        // Reached when overloads with the right count exist but none accepts the argument types.
        throw new NoSuchMethodException(name + " not found in " + mClassResult);
    }

    /**
     * 根据Method对比方法
     */
    private Method getDeclaredMethodByMethod(Method m1) throws NoSuchMethodException {
        if (m1 == null) {
            throw new NoSuchMethodException("name == null");
        }

        // Same keying as the constructor's index, but the proxy's declared parameter types stand
        // in for runtime argument classes.
        String name = m1.getName();
        Class<?>[] classes = m1.getParameterTypes();
        int mLen = classes.length;
        name += "-" + mLen;
        ArrayList<Method> aM = mapMethod.get(name);
        if (aM == null) {
            throw new NoSuchMethodException(m1 + " not found in " + mClassResult);
        }
        for (Method m : aM) {
            Class<?>[] parameterTypes = m.getParameterTypes();
            boolean f = true;
            for (int j = 0; j < mLen; j++) {
                if (classes[j] != null) {// 非空校验
                    // Each proxy parameter type, after boxing, must equal the target's or be
                    // assignable to it; the non-short-circuit & gives the same result as &&.
                    if (baseTypeConvert(parameterTypes[j]) != baseTypeConvert(classes[j]) & !baseTypeConvert(parameterTypes[j]).isAssignableFrom(baseTypeConvert(classes[j]))) {
                        f = false;
                        break;
                    }
                }
            }
            if (f) {
                return m;
            }
        }

        throw new NoSuchMethodException(m1 + " not found in " + mClassResult);

    }

    /**
     * Built on first use; it maps the eight primitive classes to their wrappers.
     */
    HashMap<Class<?>, Class<?>> mapType = null;

    private Class<?> baseTypeConvert(Class<?> cl) {
        if (mapType == null) {
            mapType = new HashMap<Class<?>, Class<?>>();
            mapType.put(byte.class, Byte.class);
            mapType.put(short.class, Short.class);
            mapType.put(int.class, Integer.class);
            mapType.put(long.class, Long.class);
            mapType.put(float.class, Float.class);
            mapType.put(double.class, Double.class);
            mapType.put(char.class, Character.class);
            mapType.put(boolean.class, Boolean.class);
        }
        // Any other class, including void.class and reference types, passes through unchanged.
        if (mapType.containsKey(cl)) {
            return (mapType.get(cl));
        } else {
            return cl;
        }
    }
}
