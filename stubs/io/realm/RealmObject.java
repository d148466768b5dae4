package io.realm;

/** Stand-in for Realm's model base class; an object read from the store can delete itself. */
public abstract class RealmObject {
    transient Realm realm;

    public void deleteFromRealm() {
        if (realm == null)
            throw new IllegalStateException("Object is not stored in a Realm");
        realm.delete(this);
        realm = null;
    }
}
