/*
 * Test double for any listener interface. as builds a dynamic proxy that records each interface
 * call by name and arguments. await pumps the Robolectric main looper until a call with that name
 * appears, then consumes it. Calls can arrive from background threads, so recording and lookup
 * share this object's lock.
 */
package jp.co.privonia.gnadsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Test helper: records the calls made on listener interfaces and waits for them. */
public class Calls implements InvocationHandler {

    /**
     * The list is public so tests can assert on what is left. Because await removes each call it
     * returns, a later contains check sees only calls that have not been consumed.
     */
    public final List<String> names = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        // The proxy implements only the one given interface and routes every call to invoke on
        // this object.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
    }

    @Override
    public synchronized Object invoke(Object proxy, Method m, Object[] a) {
        if (m.getDeclaringClass() == Object.class) {
            // Object methods are answered here and never recorded: equals compares identity,
            // hashCode is 0, and toString is "Calls".
            return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "Calls";
        }
        names.add(m.getName());
        // A no-argument method gives a null array, which is stored as an empty one, so await never
        // returns null.
        args.add(a == null ? new Object[0] : a);
        // Methods returning boolean get false, because a dynamic proxy returning null for a
        // primitive would throw. All other methods get null.
        return m.getReturnType() == boolean.class ? false : null;
    }

    /**
     * Runs the main looper until a call with this name arrives (at most 10 s), removes that call
     * and returns its arguments.
     */
    public Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs posted callbacks, which may call invoke, before the lock is taken for
            // the lookup.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                // indexOf finds the oldest matching call, so repeated calls with the same name are
                // consumed one at a time, in the order they arrived.
                int i = names.indexOf(name);
                if (i >= 0) {
                    names.remove(i);
                    return args.remove(i);
                }
            }
            Thread.sleep(20);
        }
        // The failure message lists the names still recorded, which shows what arrived instead.
        throw new AssertionError("no " + name + ", got " + names);
    }
}
