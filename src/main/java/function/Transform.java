package function;

/**
 * Maps one untyped value to another; callers cast the result.
 */
public interface Transform {
    Object apply(Object input);
}
