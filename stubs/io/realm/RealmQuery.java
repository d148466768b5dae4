package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Stand-in for Realm's query: filters a snapshot of one class's stored objects. */
public class RealmQuery<E extends RealmObject> {
    private final List<E> items;

    RealmQuery(List<E> items) {
        this.items = items;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        List<E> matching = new ArrayList<>();
        for (E item : items) {
            if (Objects.equals(Realm.fieldValue(item, fieldName), value))
                matching.add(item);
        }
        return new RealmQuery<>(matching);
    }

    /** The largest value of a numeric field, or null when there are no objects. */
    public Number max(String fieldName) {
        Number max = null;
        for (E item : items) {
            Number n = (Number) Realm.fieldValue(item, fieldName);
            if (n != null && (max == null || n.doubleValue() > max.doubleValue()))
                max = n;
        }
        return max;
    }

    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(items);
    }
}
