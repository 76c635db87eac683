/* Stand-in for Realm's io.realm.Realm on the JVM host (Realm needs its Android native core and a
 * build-time bytecode transformer). A small working object store: each model class is a table of
 * "managed" rows (one shared instance per row, keyed by the @PrimaryKey field), loaded lazily from
 * and saved to one Gson JSON file per class in <filesDir>/realm/. Writes run in a transaction under
 * one process-wide write lock; a commit saves the tables whose JSON changed and then calls the
 * change listeners, added before it, of results over those classes (posted to the listener's
 * Looper thread, or called at once on a thread without a Looper). A cancelled transaction reloads
 * the last committed state. Field access on managed rows is plain field access. */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Held by the writing thread for a whole transaction. */
    private static final ReentrantLock WRITE = new ReentrantLock();
    /** Guards the tables, the committed JSON, the open instances and their listeners. */
    static final Object DATA = new Object();
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();
    /**
     * Every thread shares these row instances here, whereas Realm throws an IllegalStateException
     * when a managed object is used on a thread other than the one whose instance gave it.
     */
    private static final Map<Class<?>, LinkedHashMap<Object, RealmModel>> TABLES = new HashMap<>();
    /** The JSON last saved (or loaded) for each table; a commit saves the tables that differ. */
    private static final Map<Class<?>, String> COMMITTED = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final List<Realm> OPEN = new ArrayList<>();
    private static final ThreadLocal<Realm> LOCAL = new ThreadLocal<>();
    private static File dir;
    private static int generation;
    private static long version;

    private final Handler handler;
    private final int born = generation;
    private final List<Registration> registrations = new ArrayList<>();
    private long seenVersion = version;
    private int refs;
    private boolean closed;
    private boolean inTransaction;

    private static final class Registration {
        final RealmResults<?> results;
        final RealmChangeListener<?> listener;
        /** The version the instance showed when the listener was added: later commits are told. */
        final long since;

        Registration(RealmResults<?> results, RealmChangeListener<?> listener, long since) {
            this.results = results;
            this.listener = listener;
            this.since = since;
        }
    }

    private Realm() {
        Looper looper = Looper.myLooper();
        handler = looper != null ? new Handler(looper) : null;
    }

    /** Sets the store's directory; drops what a previous init (another app start) had loaded. */
    public static void init(Context context) {
        synchronized (DATA) {
            dir = new File(context.getFilesDir(), "realm");
            TABLES.clear();
            COMMITTED.clear();
            OPEN.clear();
            generation++;
        }
    }

    /** One instance per thread, counted: it closes when every getDefaultInstance() is closed. */
    public static Realm getDefaultInstance() {
        synchronized (DATA) {
            if (dir == null) throw new IllegalStateException("Call Realm.init(Context) before creating a Realm instance.");
            Realm realm = LOCAL.get();
            if (realm == null || realm.closed || realm.born != generation) {
                realm = new Realm();
                LOCAL.set(realm);
                OPEN.add(realm);
            }
            realm.refs++;
            return realm;
        }
    }

    @Override
    public void close() {
        synchronized (DATA) {
            if (closed || --refs > 0) return;
        }
        if (inTransaction) cancelTransaction();
        synchronized (DATA) {
            closed = true;
            OPEN.remove(this);
            registrations.clear();
            if (LOCAL.get() == this) LOCAL.remove();
        }
    }

    public boolean isClosed() {
        synchronized (DATA) {
            return closed;
        }
    }

    void checkOpen() {
        if (isClosed()) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(this, type);
    }

    // ---- transactions

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        WRITE.lock();
        inTransaction = true;
        synchronized (DATA) {
            seenVersion = version;
        }
    }

    public void commitTransaction() {
        checkTransaction();
        Set<Class<?>> changed = new HashSet<>();
        List<Realm> open;
        long committed;
        try {
            synchronized (DATA) {
                for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> table : TABLES.entrySet()) {
                    Class<?> type = table.getKey();
                    String json = toJson(type, table.getValue());
                    if (json.equals(COMMITTED.get(type))) continue;
                    save(type, json);
                    COMMITTED.put(type, json);
                    changed.add(type);
                    rekey(type, table.getValue());
                }
                if (!changed.isEmpty()) version++;
                committed = seenVersion = version;
                open = new ArrayList<>(OPEN);
            }
        } finally {
            inTransaction = false;
            WRITE.unlock();
        }
        if (changed.isEmpty()) return;
        for (Realm realm : open) realm.deliver(committed, changed);
    }

    public void cancelTransaction() {
        checkTransaction();
        try {
            synchronized (DATA) {
                for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> table : TABLES.entrySet()) {
                    String json = COMMITTED.get(table.getKey());
                    if (!json.equals(toJson(table.getKey(), table.getValue()))) {
                        // Unlike Realm, where a cancelled transaction leaves existing managed
                        // objects valid and showing the committed values again, here each row of a
                        // reverted table is marked unmanaged and replaced by freshly parsed
                        // instances, so row references the app still holds no longer follow the
                        // store.
                        for (RealmModel row : table.getValue().values()) setManaged(row, false);
                        table.setValue(parse(table.getKey(), json));
                    }
                }
            }
        } finally {
            inTransaction = false;
            WRITE.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
    }

    private void checkTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction.");
    }

    static void checkWrite() {
        if (!WRITE.isHeldByCurrentThread()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    // ---- writes

    /** Stores a copy of the object, or copies it onto the stored row with an equal primary key. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkWrite();
        if (isManaged(object)) return object;
        Class<E> type = (Class<E>) object.getClass();
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(Required.class) && read(f, object) == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + f.getName() + "' to null.");
            }
        }
        synchronized (DATA) {
            LinkedHashMap<Object, RealmModel> table = table(type);
            Object key = key(type, object);
            E row = (E) table.get(key);
            if (row == null) {
                row = newInstance(type);
                setManaged(row, true);
                table.put(key, row);
            }
            copyFields(object, row);
            return row;
        }
    }

    public <E extends RealmModel> void delete(Class<E> type) {
        checkOpen();
        checkWrite();
        synchronized (DATA) {
            LinkedHashMap<Object, RealmModel> table = table(type);
            for (RealmModel row : table.values()) setManaged(row, false);
            table.clear();
        }
    }

    static void remove(RealmModel row) {
        synchronized (DATA) {
            LinkedHashMap<Object, RealmModel> table = table(row.getClass());
            Object key = key(row.getClass(), row);
            if (table.get(key) == row) table.remove(key);
            else table.values().removeIf(r -> r == row);
            setManaged(row, false);
        }
    }

    // ---- detached copies

    /** An unmanaged copy of a stored row. */
    public <E extends RealmModel> E copyFromRealm(E row) {
        checkOpen();
        if (!isManaged(row)) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        synchronized (DATA) {
            return copyFields(row, newInstance(row.getClass()));
        }
    }

    /** Unmanaged copies of the rows; rows deleted meanwhile are left out. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> rows) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        synchronized (DATA) {
            for (E row : rows) {
                if (isManaged(row)) copies.add(copyFields(row, newInstance(row.getClass())));
            }
        }
        return copies;
    }

    // ---- change listeners

    <T extends RealmModel> void addListener(RealmResults<T> results, RealmChangeListener<RealmResults<T>> listener) {
        checkOpen();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        synchronized (DATA) {
            registrations.add(new Registration(results, listener, version()));
        }
    }

    void removeListener(RealmResults<?> results, RealmChangeListener<?> listener) {
        synchronized (DATA) {
            registrations.removeIf(r -> r.results == results && r.listener == listener);
        }
    }

    /** The store version this instance's results show: Looper threads advance when notified. */
    long version() {
        synchronized (DATA) {
            // A thread without a Looper always sees the latest version here, while Realm keeps
            // such an instance at its own version until it is refreshed or begins a transaction.
            return handler == null ? version : seenVersion;
        }
    }

    private void deliver(long committed, Set<Class<?>> changed) {
        Runnable notify = () -> {
            List<Registration> due = new ArrayList<>();
            synchronized (DATA) {
                if (closed) return;
                if (committed > seenVersion) seenVersion = committed;
                for (Registration r : registrations) if (changed.contains(r.results.type) && committed > r.since) due.add(r);
            }
            for (Registration r : due) {
                synchronized (DATA) {
                    if (!registrations.contains(r)) continue;
                }
                call(r);
            }
        };
        // Realm throws an IllegalStateException when a change listener is added on a thread
        // without a Looper. This stub accepts that listener, and a commit then calls it on the
        // committing thread before commitTransaction returns.
        if (handler == null) notify.run();
        else handler.post(notify);
    }

    @SuppressWarnings("unchecked")
    private static <T> void call(Registration r) {
        ((RealmChangeListener<T>) r.listener).onChange((T) r.results);
    }

    // ---- tables and fields (callers hold DATA)

    static LinkedHashMap<Object, RealmModel> table(Class<?> type) {
        LinkedHashMap<Object, RealmModel> table = TABLES.get(type);
        if (table == null) {
            File file = new File(dir, type.getName() + ".json");
            try {
                table = parse(type, file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "[]");
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            TABLES.put(type, table);
            COMMITTED.put(type, toJson(type, table));
        }
        return table;
    }

    private static LinkedHashMap<Object, RealmModel> parse(Class<?> type, String json) {
        List<RealmModel> rows = GSON.fromJson(json, listOf(type));
        LinkedHashMap<Object, RealmModel> table = new LinkedHashMap<>();
        for (RealmModel row : rows) {
            setManaged(row, true);
            table.put(key(type, row), row);
        }
        return table;
    }

    /** Primary keys may have been assigned on managed rows in the transaction. */
    private static void rekey(Class<?> type, LinkedHashMap<Object, RealmModel> table) {
        List<RealmModel> rows = new ArrayList<>(table.values());
        table.clear();
        for (RealmModel row : rows) table.put(key(type, row), row);
    }

    private static String toJson(Class<?> type, LinkedHashMap<Object, RealmModel> table) {
        return GSON.toJson(new ArrayList<>(table.values()), listOf(type));
    }

    private static Type listOf(Class<?> type) {
        return TypeToken.getParameterized(List.class, type).getType();
    }

    private static void save(Class<?> type, String json) {
        try {
            Files.createDirectories(dir.toPath());
            File tmp = new File(dir, type.getName() + ".json.tmp");
            Files.write(tmp.toPath(), json.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(dir, type.getName() + ".json").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the " + type.getSimpleName() + " table", e);
        }
    }

    /** The stored fields: instance fields that are neither transient nor @Ignore, up to RealmObject. */
    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName() + ".");
    }

    static Object read(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The primary key value; a class without one gets a fresh key per row. */
    private static Object key(Class<?> type, Object row) {
        for (Field f : fields(type)) if (f.isAnnotationPresent(PrimaryKey.class)) return read(f, row);
        // Realm rejects copyToRealmOrUpdate for a class without a @PrimaryKey with an
        // IllegalArgumentException. Here such an object gets a fresh key that equals no other, so
        // each call stores it as a new row.
        return new Object();
    }

    private static <E> E copyFields(E from, E to) {
        try {
            for (Field f : fields(from.getClass())) f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return to;
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return (E) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static boolean isManaged(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).managed;
    }

    private static void setManaged(RealmModel object, boolean managed) {
        if (object instanceof RealmObject) ((RealmObject) object).managed = managed;
    }
}
