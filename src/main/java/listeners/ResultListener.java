/*
 * A one-method callback that maps one result object to another.
 */
package listeners;

public interface ResultListener {
    Object apply(Object result);
}
