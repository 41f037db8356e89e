/*
 * Callback that takes one value of type T and returns nothing.
 */
package miraTro;

public interface DataFunctor <T>{
    void functor(T value);
}
