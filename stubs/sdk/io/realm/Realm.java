// Stand-in for the Realm database: an in-memory object store for the app's process, keyed by each
// model's primary key field where it has one. Objects come out as they were put in.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.e_2;

public class Realm {
    private static final Map<Class<?>, List<Object>> store = new HashMap<>();

    public static Realm w() {
        return new Realm();
    }

    static synchronized Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + object.getClass());
    }

    private static String primaryKey(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(e_2.class)) {
                    return field.getName();
                }
            }
        }
        return null;
    }

    static synchronized void remove(Object object) {
        List<Object> objects = store.get(object.getClass());
        if (objects != null) {
            objects.remove(object);
        }
    }

    public void g() {
    }

    public void h() {
    }

    public void close() {
    }

    @SuppressWarnings("unchecked")
    public synchronized <E> RealmQuery<E> b(Class<E> type) {
        List<Object> objects = store.get(type);
        return new RealmQuery<>(objects == null ? new ArrayList<E>() : new ArrayList<>((List<E>) objects));
    }

    public synchronized <E> E b(E object) {
        List<Object> objects = store.get(object.getClass());
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(object.getClass(), objects);
        }
        String key = primaryKey(object.getClass());
        if (key != null) {
            Object id = fieldValue(object, key);
            for (int i = 0; i < objects.size(); i++) {
                Object stored = fieldValue(objects.get(i), key);
                if (id == null ? stored == null : id.equals(stored)) {
                    objects.set(i, object);
                    return object;
                }
            }
        }
        objects.add(object);
        return object;
    }

    public <E> List<E> b(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(b(object));
        }
        return stored;
    }

    public <E> void a(Iterable<E> objects) {
        b(objects);
    }

    public <E> E e(E object) {
        return object;
    }

    public <E> List<E> c(Iterable<E> objects) {
        List<E> copy = new ArrayList<>();
        for (E object : objects) {
            copy.add(object);
        }
        return copy;
    }
}
