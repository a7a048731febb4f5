/*
 * Re-declares the RxJava apply method without its throws Exception clause, so callers need no try
 * blocks.
 */
package function;

public interface Transform<T, R> extends io.reactivex.functions.Function<T, R> {
    R apply(T input);
}
