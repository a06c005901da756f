/*
 * Single-method callback whose onRemove receives one int argument named which.
 */
package com.pelnetia.rutracker.client;

public interface RemoveListener {
    void onRemove(int which);
}
