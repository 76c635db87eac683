/* Stand-in for Realm's io.realm.RealmQuery on the JVM host: conditions on a model class's stored
 * fields (by Java field name, read by reflection), AND-ed, each negatable with not(); then sort and
 * distinct in the order called; findAll/findFirst/count run it over the store's table. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E extends RealmModel> {
    final Class<E> type;
    private final Realm realm;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> orderings = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field f = Realm.field(type, fieldName);
        Predicate<Object> p = row -> test.test(Realm.read(f, row));
        conditions.add(negateNext ? p.negate() : p);
        negateNext = false;
        return this;
    }

    private RealmQuery<E> text(String fieldName, String value, Case casing, BiPredicate<String, String> test) {
        // Case.INSENSITIVE lowercases both sides with Locale.ROOT, so this stub folds case for any
        // Unicode letter, unlike Realm, which folds case only for Latin-1 characters and compares
        // other letters exactly as stored.
        boolean lower = casing == Case.INSENSITIVE;
        return condition(fieldName, v -> v != null && value != null && (lower
                ? test.test(((String) v).toLowerCase(Locale.ROOT), value.toLowerCase(Locale.ROOT))
                : test.test((String) v, value)));
    }

    /** Negates the condition that follows. */
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return value == null ? condition(fieldName, Objects::isNull) : text(fieldName, value, casing, String::equals);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return condition(fieldName, list::contains);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::endsWith);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return condition(fieldName, v -> v != null && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort order) {
        return sort(new String[]{fieldName}, new Sort[]{order});
    }

    /** Sorts by the first field, ties by the next; nulls come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String[] fieldNames, Sort[] orders) {
        Comparator<Object> order = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            Field f = Realm.field(type, fieldNames[i]);
            Comparator<Object> byField = Comparator.comparing(row -> (Comparable) Realm.read(f, row),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(orders[i] == Sort.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<Object> finalOrder = order;
        orderings.add(rows -> {
            rows.sort(finalOrder);
            return rows;
        });
        return this;
    }

    /** Keeps the first row for each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        Field f = Realm.field(type, fieldName);
        orderings.add(rows -> {
            Set<Object> seen = new HashSet<>();
            rows.removeIf(row -> !seen.add(Realm.read(f, row)));
            return rows;
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        realm.checkOpen();
        List<E> rows = new ArrayList<>();
        synchronized (Realm.DATA) {
            for (RealmModel row : Realm.table(type).values()) {
                boolean match = true;
                for (Predicate<Object> c : conditions) match &= c.test(row);
                if (match) rows.add((E) row);
            }
        }
        for (UnaryOperator<List<E>> o : orderings) rows = o.apply(rows);
        return rows;
    }
}
