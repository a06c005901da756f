/*
 * Callbacks for a drag: start and stop on an item view, plus positions within a ListView.
 */
package com.pelnetia.rutracker.client;

import android.view.View;
import android.widget.ListView;

public interface DragListener{
    void onDrag(int x, int y, ListView lv);
    void onStartDrag(View itemView);
    void onStopDrag(View itemView);
}
