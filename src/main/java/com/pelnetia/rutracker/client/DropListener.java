/*
 * Single-method callback that receives a drop's from and to int values.
 */
package com.pelnetia.rutracker.client;

public interface DropListener {
    void onDrop(int from, int to);
}
