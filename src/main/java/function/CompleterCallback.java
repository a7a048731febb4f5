package function;

import io.reactivex.functions.Predicate;

/**
 * Tests one value; used as an RxJava filter predicate.
 */
public interface CompleterCallback<T> extends Predicate<T> {
}
