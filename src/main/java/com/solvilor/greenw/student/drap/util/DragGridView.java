/*
 * A four-column grid for one desktop screen that reorders its DataAdapter's list during a drag. A
 * long press on a movable icon records the drag position and hands the view, the saved down event
 * and the Node to the parent's initDragView. The parent then calls OnMove, onDrop, the hide
 * methods and the onDropAnd methods, which move the dragged item within this list or exchange it
 * with a neighbouring screen. dragPosition and the adapter's dropPosition change only together
 * through setDragPosition, and -1 means no drag is active.
 */
package com.solvilor.greenw.student.drap.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.drap.model.Node;

import java.util.ArrayList;

/**
 * 一屏图标。长按开始拖动，拖动中其他图标让位，放下后显示拖动的图标
 */
public class DragGridView<T> extends GridView {
	private int dragPosition = -1;
	/**
	 * Copy of the last ACTION_DOWN event, kept because the long-press callback receives no touch
	 * coordinates.
	 */
	private MotionEvent downEvent;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(4);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = (Node) getAdapter().getItem(position);
				// Fixed icons and presses with no recorded down event are not consumed, so no drag
				// starts.
				if (!node.canBeChange() || downEvent == null) {
					return false;
				}
				// 拖动中的图标不再复用给别的应用，整个拖动过程都带着自己的 Node
				view.setHasTransientState(true);
				setDragPosition(position);
				((ScrollLayout) getParent()).initDragView((ViewGroup) view, downEvent, node);
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// obtain() returns pooled events, so the previous copy is recycled before it is
			// replaced.
			if (downEvent != null) {
				downEvent.recycle();
			}
			downEvent = MotionEvent.obtain(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@SuppressWarnings("unchecked")
	private DataAdapter<T> data() {
		return (DataAdapter<T>) getAdapter();
	}

	private void setDragPosition(int position) {
		dragPosition = position;
		data().setDropPosition(position);
		// showDrop is false while a position is set, which hides that item. -1 makes every item
		// visible again.
		data().showDropItem(position < 0);
	}

	/** 把拖动的图标移到 position */
	private void moveDragTo(int position) {
		// Does nothing when no drag is active, the target is invalid, or the target is already the
		// dragged slot.
		if (dragPosition < 0 || position < 0 || position == dragPosition) {
			return;
		}
		ArrayList<T> list = data().getlstDate();
		// Remove-then-insert shifts the items in between. Moving from 1 to 4 in [A,B,C,D,E] gives
		// [A,C,D,E,B].
		list.add(position, list.remove(dragPosition));
		setDragPosition(position);
	}

	public void OnMove(int x, int y) {
		// Coordinates are in this view's space. Over a gap, pointToPosition returns
		// INVALID_POSITION and the layout is left unchanged.
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION) {
			moveDragTo(position);
		}
	}

	public void onDrop() {
		// Ends the drag and unhides the item. The following cast assumes the grandparent is a
		// MyLinearLayout and throws ClassCastException otherwise.
		setDragPosition(-1);
		// 拖动结束，收起删除区
		((MyLinearLayout) getParent().getParent()).getDelView().setVisibility(View.GONE);
	}

	public Node onDrop(int x, int y) {
		// The dragged Node is read before the final move and reset, because setDragPosition(-1)
		// forgets which item was being dragged.
		Node node = dragPosition < 0 ? null : (Node) data().getItem(dragPosition);
		OnMove(x, y);
		onDrop();
		return node;
	}

	/**
	 * 拖到下一屏：本屏第一个交出去，拖动的图标放在第一个
	 */
	public Object hideFirstView(ViewGroup dragItemView) {
		ArrayList<T> list = data().getlstDate();
		// Throws on an empty screen. The dragged Node is inserted here without being removed from
		// its source screen, so the caller must take it out there.
		T first = list.remove(0);
		list.add(0, dragged(dragItemView));
		setDragPosition(0);
		return first;
	}

	/**
	 * 拖到上一屏：本屏最后一个交出去，拖动的图标放在最后
	 */
	public Object hideLastView(ViewGroup dragItemView) {
		ArrayList<T> list = data().getlstDate();
		T last = list.remove(list.size() - 1);
		list.add(dragged(dragItemView));
		setDragPosition(list.size() - 1);
		return last;
	}

	@SuppressWarnings("unchecked")
	private T dragged(ViewGroup dragItemView) {
		// The tag is the Node that DataAdapter.getView set on the item view.
		return (T) dragItemView.getTag();
	}

	/** 拖动的图标去了下一屏，下一屏的第一个接到本屏最后 */
	@SuppressWarnings("unchecked")
	public void onDropAndAddLastBySnap(Object object) {
		ArrayList<T> list = data().getlstDate();
		// Needs an active drag, because remove(-1) throws.
		list.remove(dragPosition);
		list.add((T) object);
		setDragPosition(-1);
	}

	/** 拖动的图标去了上一屏，上一屏的最后一个接到本屏第一个 */
	@SuppressWarnings("unchecked")
	public void onDropAndDelDragBySnap(Object object) {
		ArrayList<T> list = data().getlstDate();
		list.remove(dragPosition);
		list.add(0, (T) object);
		setDragPosition(-1);
	}

	public void animationForMoveTo(int position, ScrollLayout.CallBack callBack) {
		moveDragTo(position);
		// The move happens immediately and the callback runs synchronously right after it, with no
		// animation in between.
		callBack.callBack();
	}

	public void animForDragPositionViewShow() {
		// Child views are indexed from the first visible item, so the adapter position is offset.
		// A missing child, when off screen or when no drag is active, is skipped.
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		if (view != null) {
			view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
		}
	}
}
