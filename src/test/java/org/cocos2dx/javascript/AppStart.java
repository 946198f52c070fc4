package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.google.pay.billing.BackgroundTaskRunner;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches AppActivity as a phone would, then plays the JS side. Each call of
 * -Dcalls='name arg|arg; …' is invoked on HelperInterface by reflection, as
 * jsb.reflection.callStaticMethod does, and its return value printed; the Cocos stand-in prints
 * every callback that JS would get. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) continue;
            int space = call.indexOf(' ');
            String name = space < 0 ? call : call.substring(0, space);
            String[] args = space < 0 ? new String[0] : call.substring(space + 1).split("\\|", -1);
            Method method = null;
            for (Method m : HelperInterface.class.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) method = m;
            }
            if (method == null) {
                System.out.println("[JS] no method " + name + " with " + args.length + " argument(s)");
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                values[i] = type == int.class ? (Object) Integer.parseInt(args[i].trim())
                        : type == boolean.class ? (Object) Boolean.parseBoolean(args[i].trim()) : args[i];
            }
            System.out.println("[JS] " + call);
            Object result = method.invoke(null, values);
            settle();
            if (method.getReturnType() != void.class) System.out.println("[JS] " + name + " returned " + result);
        }
    }

    /** Runs what the main looper and the billing thread have queued, waiting briefly for more. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BackgroundTaskRunner.instance.executor.submit(() -> { }).get();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
