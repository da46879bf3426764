package com.valrinia.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wires horizontal swipes and taps on the rows of callback.getListView() to the callback. A swipe
 * reports the row under the finger and its direction (isRight true for a swipe to the right);
 * adapters open a row's buttons on a left swipe and close them on a right one.
 */
public class SwipeListView {

    public interface SwipeListViewCallback {
        ListView getListView();

        void onSwipeItem(boolean isRight, int position);

        void onItemClickListener(ListAdapter adapter, int position);
    }

    private final Context context;
    private final SwipeListViewCallback callback;

    public SwipeListView(Context context, SwipeListViewCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void exec() {
        final ListView listView = callback.getListView();
        final int minDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.onItemClickListener(listView.getAdapter(), position);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int downPosition = ListView.INVALID_POSITION;
            boolean swiped;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downPosition = listView.pointToPosition((int) downX, (int) downY);
                        swiped = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - downX;
                        if (!swiped && downPosition != ListView.INVALID_POSITION
                                && Math.abs(dx) > minDistance && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                            swiped = true;
                            // The list must not take the gesture as a tap or a scroll any more.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            listView.onTouchEvent(cancel);
                            cancel.recycle();
                            callback.onSwipeItem(dx > 0, downPosition);
                        }
                        return swiped;
                }
                // A swiped gesture is consumed to its end.
                return swiped;
            }
        });
    }
}
