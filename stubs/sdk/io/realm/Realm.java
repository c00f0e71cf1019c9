/*
 * Stand-in for the Realm database SDK, whose native store can't run here: an in-memory store kept
 * for the life of the process, one list of records per model class. Records are copied in and
 * out field by field; the "id" field is the primary key for copyToRealmOrUpdate.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<Object>> store = new HashMap<>();
    private static final Realm instance = new Realm();

    public static Realm getDefaultInstance() {
        return instance;
    }

    static synchronized List<Object> records(Class<?> type) {
        List<Object> list = store.get(type);
        if (list == null) {
            list = new ArrayList<>();
            store.put(type, list);
        }
        return list;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type);
    }

    public <E> E copyToRealmOrUpdate(E object) {
        cascade(object);
        List<Object> list = records(object.getClass());
        synchronized (Realm.class) {
            String key = key(object.getClass());
            Object id = key == null ? null : read(object, key);
            for (int i = 0; i < list.size(); i++) {
                if (id != null && id.equals(read(list.get(i), key))) {
                    E copy = copy(object);
                    list.set(i, copy);
                    return copy;
                }
            }
            E copy = copy(object);
            list.add(copy);
            return copy;
        }
    }

    public <E> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    static String key(Class<?> type) {
        String key = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return f.getName();
                if (f.getName().equals("id")) key = "id";
            }
        }
        return key;
    }

    private void cascade(Object object) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !List.class.isAssignableFrom(f.getType())) continue;
                List<?> items = (List<?>) read(object, f.getName());
                if (items == null) continue;
                for (Object item : items) {
                    if (item != null && key(item.getClass()) != null) copyToRealmOrUpdate(item);
                }
            }
        }
    }

    public <E> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copy(object));
        }
        return result;
    }

    static void remove(Object object) {
        synchronized (Realm.class) {
            records(object.getClass()).remove(object);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object value = f.get(object);
                    if (value instanceof ArrayList) {
                        List<Object> list = (List<Object>) value.getClass().getDeclaredConstructor().newInstance();
                        list.addAll((List<?>) value);
                        value = list;
                    }
                    f.set(copy, value);
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object read(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + object.getClass());
    }
}
