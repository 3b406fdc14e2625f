/*
 * Generic callback that receives a loaded item of type T alongside a Throwable.
 */
package co.fendavio.interfaces;

public interface ItemLoadedCallback<T> {
    void onItemLoaded(T item, Throwable failure);
}
