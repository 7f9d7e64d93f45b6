/*
 * Receives the raw text of a server reply as one string for the caller to parse.
 */
package com.k1.store.net;

public interface RequestCallback
{
    void callback(String data);
}
