package co.fendavio.testing;

import android.os.Binder;
import android.os.Bundle;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stands for the phone's SMS service (binder "isms"), which Robolectric lacks: SmsManager asks it
 * for the SMS subscription before it splits a text. Every call gets the type's default value
 * (subscription 0; an empty carrier config); what is sent is recorded by Robolectric's own ShadowSmsManager.
 */
public class SmsServiceStandIn {

    public static void register() {
        final Binder binder = new Binder();
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ ISms.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("asBinder")) {
                            return binder;
                        }
                        Class<?> type = method.getReturnType();
                        if (type == Bundle.class) {
                            return new Bundle(); // the carrier's config: none overridden
                        }
                        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                    }
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }
}
