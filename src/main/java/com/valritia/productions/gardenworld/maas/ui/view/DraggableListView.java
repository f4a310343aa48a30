/*
 * Lets the user reorder lessons. A long press marks the pressed row as dragged, and each move over
 * another row shifts that lesson there in the LessonAdapter's bind list and renumbers orderno.
 * Lifting the finger ends the drag; if anything moved, a message with arg1 set to
 * MSG_ORDER_CHANGED goes to the handler given to setLsHandler. The adapter must be a
 * LessonAdapter.
 */
package com.valritia.productions.gardenworld.maas.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.ui.adapter.LessonAdapter;

/**
 * 课程列表：长按一节课后拖动可调整顺序，松开后重排节次(orderno)并通知页面(arg1=1001)
 */
public class DraggableListView extends ListView {
	/** 顺序已改变 */
	public static final int MSG_ORDER_CHANGED = 1001;
	private Handler lsHandler;
	private int dragPosition = INVALID_POSITION;
	private boolean moved;

	public DraggableListView(Context context) {
		this(context, null);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				moved = false;
				// Consuming the long press keeps it from also counting as an item click.
				return true;
			}
		});
	}

	public void setLsHandler(Handler lsHandler) {
		this.lsHandler = lsHandler;
	}

	/** 设置列表宽度(像素) */
	public void setWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = width;
			setLayoutParams(lp);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag active, normal scrolling and clicks apply.
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				moveItem(dragPosition, position);
				dragPosition = position;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			if (moved && lsHandler != null) {
				Message msg = new Message();
				msg.arg1 = MSG_ORDER_CHANGED;
				lsHandler.sendMessage(msg);
			}
			break;
		}
		// During a drag every event is consumed without calling super, so the list does not scroll
		// under the finger.
		return true;
	}

	/** 把from位置的课程移到to位置，并按新顺序重排节次 */
	private void moveItem(int from, int to) {
		LessonAdapter adapter = (LessonAdapter) getAdapter();
		BindList list = adapter.getNowBindlist();
		BindItem item = list.get(from);
		// Example: for A,B,C,D with from 1 and to 3, removing B gives A,C,D and inserting at 3
		// gives A,C,D,B. orderno then runs 1 to 4 in that order.
		list.remove(from);
		list.add(to, item);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("orderno", i + 1);
		}
		adapter.notifyDataSetChanged();
	}
}
