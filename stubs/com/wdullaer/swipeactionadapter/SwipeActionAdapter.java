// Stand-in for com.wdullaer.swipeactionadapter (not served): wraps a list adapter and turns a swipe on a row into the listener's calls.
package com.wdullaer.swipeactionadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

	public interface SwipeActionListener {
		boolean hasActions(int position, SwipeDirection direction);

		boolean shouldDismiss(int position, SwipeDirection direction);

		void onSwipe(int[] positions, SwipeDirection[] directions);

		void onSwipeStarted(ListView listView, int position, SwipeDirection direction);

		void onSwipeEnded(ListView listView, int position, SwipeDirection direction);
	}

	/**
	 * A list row: the backgrounds of the swipe directions under the wrapped adapter's row.
	 */
	private static class Row extends FrameLayout {
		View content;

		Row(Context context) {
			super(context);
		}
	}

	private final BaseAdapter adapter;
	private final Map<SwipeDirection, Integer> backgrounds = new LinkedHashMap<>();
	private ListView listView;
	private SwipeActionListener listener;
	private boolean fadeOut, dimBackgrounds, fixedBackgrounds;
	private float downX, downY;
	private int position = ListView.INVALID_POSITION;
	private Row row;
	private SwipeDirection direction;

	public SwipeActionAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		listView.setOnTouchListener(this);
	}

	public void setFadeOut(boolean fadeOut) {
		this.fadeOut = fadeOut;
	}

	public void setDimBackgrounds(boolean dimBackgrounds) {
		this.dimBackgrounds = dimBackgrounds;
	}

	public void setFixedBackgrounds(boolean fixedBackgrounds) {
		this.fixedBackgrounds = fixedBackgrounds;
	}

	public void addBackground(SwipeDirection direction, int layoutId) {
		backgrounds.put(direction, layoutId);
	}

	public void setSwipeActionListener(SwipeActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
		View content = adapter.getView(position, row.content, parent);
		if (content != row.content) {
			row.removeAllViews();
			for (Map.Entry<SwipeDirection, Integer> background : backgrounds.entrySet()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(background.getValue(), row, false);
				view.setTag(background.getKey());
				view.setVisibility(View.INVISIBLE);
				row.addView(view);
			}
			row.addView(content);
			row.content = content;
		}
		content.setTranslationX(0);
		content.setAlpha(1);
		// the row stands for the wrapped adapter's row towards the list's click listener
		row.setTag(content.getTag());
		return row;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (listener == null) {
			return false;
		}
		float dx = event.getX() - downX;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				int at = listView.pointToPosition((int) downX, (int) downY);
				View child = at == ListView.INVALID_POSITION ? null : listView.getChildAt(at - listView.getFirstVisiblePosition());
				row = child instanceof Row ? (Row) child : null;
				position = at;
				direction = null;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (row == null) {
					return false;
				}
				if (direction == null) {
					int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
					if (Math.abs(dx) < slop || Math.abs(dx) < Math.abs(event.getY() - downY) || !listener.hasActions(position, direction(dx))) {
						return false;
					}
					// the list stops treating the touch as a click or a scroll
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
					listView.requestDisallowInterceptTouchEvent(true);
					listener.onSwipeStarted(listView, position, direction(dx));
				}
				direction = direction(dx);
				slide(dx);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (row == null || direction == null) {
					row = null;
					return false;
				}
				direction = direction(dx);
				boolean acted = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) >= row.getWidth() / 4f
						&& listener.hasActions(position, direction);
				boolean dismiss = acted && listener.shouldDismiss(position, direction);
				// The content jumps straight to its end position here, sliding away or back, while
				// the library animates that slide.
				slide(dismiss ? Math.signum(dx) * row.getWidth() : 0);
				if (!dismiss) {
					showBackground(null, 0);
				}
				if (acted) {
					listener.onSwipe(new int[] { position }, new SwipeDirection[] { direction });
				}
				listener.onSwipeEnded(listView, position, direction);
				row = null;
				return true;
		}
		return false;
	}

	/**
	 * Past half the row's width a swipe goes far.
	 */
	private SwipeDirection direction(float dx) {
		boolean far = row != null && Math.abs(dx) >= row.getWidth() / 2f;
		if (dx < 0) {
			return far ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_NORMAL_LEFT;
		}
		return far ? SwipeDirection.DIRECTION_FAR_RIGHT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
	}

	private void slide(float dx) {
		row.content.setTranslationX(dx);
		row.content.setAlpha(fadeOut && row.getWidth() > 0 ? 1 - Math.min(1, Math.abs(dx) / row.getWidth()) : 1);
		showBackground(direction, dx);
	}

	private void showBackground(SwipeDirection shown, float dx) {
		for (int i = 0; i < row.getChildCount(); i++) {
			View background = row.getChildAt(i);
			if (background != row.content) {
				background.setVisibility(background.getTag() == shown ? View.VISIBLE : View.INVISIBLE);
				background.setAlpha(dimBackgrounds && Math.abs(dx) < row.getWidth() / 4f ? 0.5f : 1);
				background.setTranslationX(fixedBackgrounds || dx == 0 ? 0 : dx - Math.signum(dx) * row.getWidth());
			}
		}
	}
}
