package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node of the in-memory tree.
 * getValue(Class) maps a node's children onto a bean (no-argument constructor) by setter or by field of
 * the child's name; children the bean lacks are skipped, as Firebase does.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // A non-map value is only cast, so a Long node read as Integer throws ClassCastException;
        // Firebase converts numbers to the asked type.
        if (!(value instanceof Map)) return type.cast(value);
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                set(bean, (String) e.getKey(), e.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map " + ref.getKey() + " onto " + type.getName(), e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    private static void set(Object bean, String name, Object v) throws ReflectiveOperationException {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterTypes().length == 1) {
                m.invoke(bean, v);
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // Private fields are set here too; Firebase maps only public fields and setters.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(bean, v);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }
}
