/*
 * Nothing is written to disk and init ignores its Context, unlike Realm, whose data outlives the
 * process in a file; where queries a copy taken at call time.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Realm: an in-memory store, kept for the life of the process. insertOrUpdate stores
 * a copy of the object's fields (not @Ignore, static or transient), replacing the object with the
 * same @PrimaryKey; queries return the stored objects.
 */
public class Realm {
    private static final Realm defaultInstance = new Realm();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Transactions do nothing here, so writes work outside one, whereas Realm throws
     * IllegalStateException for a write outside a transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(new ArrayList<>((List<E>) (List<?>) table(clazz)));
    }

    public synchronized void insertOrUpdate(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        RealmObject copy;
        try {
            copy = object.getClass().getDeclaredConstructor().newInstance();
            for (Field f : storedFields(object.getClass()))
                f.set(copy, f.get(object));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
        copy.realm = this;
        Field key = primaryKey(object.getClass());
        for (int i = 0; key != null && i < table.size(); i++) {
            if (Objects.equals(fieldValue(table.get(i), key.getName()), fieldValue(copy, key.getName()))) {
                table.get(i).realm = null;
                table.set(i, copy);
                return;
            }
        }
        table.add(copy);
    }

    synchronized void delete(RealmObject object) {
        table(object.getClass()).remove(object);
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null)
            tables.put(clazz, table = new ArrayList<>());
        return table;
    }

    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class))
                    continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : storedFields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class))
                return f;
        }
        return null;
    }

    static Object fieldValue(RealmObject object, String fieldName) {
        for (Field f : storedFields(object.getClass())) {
            if (f.getName().equals(fieldName)) {
                try {
                    return f.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }
}
