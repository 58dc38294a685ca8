/*
 * Callback that an adapter uses to hand a clicked list element of type T to its owner.
 */
package de.quavinex.bluetooth1st.adapter;

public interface AdapterOnClickListener<T> {
    void onClick(T element);
}
