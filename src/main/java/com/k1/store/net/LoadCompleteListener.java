/*
 * Single-method callback that hands back a loaded result as an untyped Object, possibly null.
 */
package com.k1.store.net;

public interface LoadCompleteListener
{
    void complete(Object o);
}
