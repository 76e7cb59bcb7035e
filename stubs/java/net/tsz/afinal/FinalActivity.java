// Stand-in for afinal's FinalActivity: only the static initInjectedView(Object, View) the app calls,
// which binds @ViewInject fields by reflection.
package net.tsz.afinal;

import android.util.Log;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity {
    private static final String TAG = "FinalActivity";

    /**
     * For each field of target's class (and its superclasses) annotated with @ViewInject, assigns
     * root.findViewById(id); when click is set, the view's click calls target.click(View).
     */
    public static void initInjectedView(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    View view = root.findViewById(inject.id());
                    field.setAccessible(true);
                    field.set(target, view);
                    String click = inject.click();
                    if (view != null && click != null && click.length() > 0) {
                        view.setOnClickListener(new MethodClick(target, click));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cannot inject field " + field.getName(), e);
                }
            }
        }
    }

    /** Calls a named one-View method on the target, searching superclasses, any visibility. */
    private static final class MethodClick implements View.OnClickListener {
        private final Object target;
        private final String methodName;
        private Method method;

        MethodClick(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            try {
                if (method == null) {
                    method = find(target.getClass(), methodName);
                }
                if (method == null) {
                    throw new NoSuchMethodException(methodName + "(View)");
                }
                method.invoke(target, v);
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (Exception e) {
                Log.e(TAG, "cannot call " + methodName, e);
            }
        }

        private static Method find(Class<?> c, String name) {
            for (; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, View.class);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            }
            return null;
        }
    }
}
