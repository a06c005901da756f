package com.pelnetia.rutracker.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Список, строки которого перетаскиваются за значок img_sort_list_drag;
 * строка, утащенная за край списка, удаляется
 */
public class DragNDropListView extends ListView {
	DropListener mDropListener;
	RemoveListener mRemoveListener;
	DragListener mDragListener;
	int mStartPosition = INVALID_POSITION;
	View mItemView;
	ImageView mDragView;
	int mDragOffset;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// нажатие на значок строки начинает перетаскивание, остальное - обычные нажатия
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View itemView = getChildAt(position - getFirstVisiblePosition());
				View handle = itemView.findViewById(R.id.img_sort_list_drag);
				if (handle != null) {
					Rect r = new Rect();
					handle.getDrawingRect(r);
					offsetDescendantRectToMyCoords(handle, r);
					if (r.contains(x, y)) {
						startDrag(position, itemView, y);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mStartPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDrag(y);
			if (mDragListener != null)
				mDragListener.onDrag(x, y, this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = mStartPosition;
			stopDrag();
			if ((x < 0) | (x > getWidth())) {
				// строку утащили за край - удаляем
				if (mRemoveListener != null)
					mRemoveListener.onRemove(from);
			} else {
				int to = pointToPosition(getWidth() / 2, y);
				if (to == INVALID_POSITION)
					to = (y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition());
				if (mDropListener != null && to != INVALID_POSITION)
					mDropListener.onDrop(from, to);
			}
			break;
		}
		return true;
	}

	private void startDrag(int position, View itemView, int y) {
		mStartPosition = position;
		mItemView = itemView;
		if (mDragListener != null)
			mDragListener.onStartDrag(itemView);
		// плавающая копия строки следует за пальцем
		if (itemView.getWidth() > 0 && itemView.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
			itemView.draw(new Canvas(bitmap));
			mDragView = new ImageView(getContext());
			mDragView.setImageBitmap(bitmap);
			mDragOffset = y - itemView.getTop();
			getWindowManager().addView(mDragView, dragParams(y));
		}
	}

	private void moveDrag(int y) {
		if (mDragView != null)
			getWindowManager().updateViewLayout(mDragView, dragParams(y));
	}

	private void stopDrag() {
		if (mDragView != null)
			getWindowManager().removeView(mDragView);
		mDragView = null;
		if (mDragListener != null)
			mDragListener.onStopDrag(mItemView);
		mStartPosition = INVALID_POSITION;
	}

	private WindowManager.LayoutParams dragParams(int y) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = loc[0];
		params.y = loc[1] + y - mDragOffset;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = PixelFormat.TRANSLUCENT;
		return params;
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
