/*
 * A horizontal pager in which each child, a DragGridView, fills the full width and sits beside the
 * next, so page n shows at scrollX equal to width times n. onInterceptTouchEvent claims a gesture
 * once it moves past the touch slop; onTouchEvent then scrolls with the finger and, on release,
 * flings by velocity or snaps to the nearest page, broadcasting a "screen" intent with the new
 * page. During an icon drag, MyLinearLayout calls snapToScreenWithTouch to move an item across
 * pages, and notifyData shifts items back through the following pages. saveAllChildenData gathers
 * each page's list for an OnChangeListener.
 */
package com.solvilor.greenw.student.drap.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.solvilor.greenw.student.drap.model.Node;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义屏幕布局，内部为摆放gridview
 */
@SuppressLint("HandlerLeak")
public class ScrollLayout extends ViewGroup {

	private static final String TAG = "test";
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private ViewGroup dragItemView = null;
	private Context context;
	private int mDefaultScreen = 0;// 默认显示第几页
	public final int TOUCH_STATE_REST = 0;
	public final int TOUCH_STATE_SCROLLING = 1;
	public final int TOUCH_STATE_DRAG = 2;// 拖动状态，禁止滑屏
	/**
	 * Compared with velocity measured in pixels per second, since computeCurrentVelocity is called
	 * with 1000.
	 */
	private final int SNAP_VELOCITY = 200;
	public int mCurScreen;
	public int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	/**
	 * Cleared after each snapToScreenWithTouch flip and set again by a Timer thread 2000 ms later.
	 */
	boolean canReSnap = true;// 滑屏一次后暂停2S

	public ScrollLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.mScroller = new Scroller(context);
		this.mCurScreen = this.mDefaultScreen;
		this.mTouchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
	}

	public static String printActionString = "";

	/**
	 * Only keeps the most recent action string.
	 */
	public static void printAction(String s) {
		if (!printActionString.equals(s))
			printActionString = s;
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int l,
			int t, int r, int b) {
		// Children are placed left to right at their measured widths, and GONE children take
		// no space. E.g. pages of 1080 start at 0, 1080 and 2160.
		int childLeft = 0;
		int childCount = getChildCount();
		for (int i = 0;; i++) {
			if (i >= childCount)
				return;
			View childView = getChildAt(i);
			if (childView.getVisibility() == View.GONE)
				continue;
			int childWidth = childView.getMeasuredWidth();
			childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
			childLeft += childWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both dimensions must be EXACTLY, and each child is measured with the same specs, so
		// every page is exactly this layout's width. The final scrollTo keeps the current page in
		// view after a re-measure.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		int count = getChildCount();
		for (int i = 0;; i++) {
			if (i >= count) {
				scrollTo(width * this.mCurScreen, 0);
				return;
			}
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void snapToDestination() {
		int screenWidth = getWidth();
		// Rounds to the nearest page: with width 1080, a scrollX of 1700 gives 2240 / 1080 = 2,
		// and 1500 gives 2040 / 1080 = 1.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * 滑屏至某一屏
	 * 
	 * @param whichScreen
	 */
	public void snapToScreen(int whichScreen) {
		// The page is clamped to a valid index, and the animation lasts 2 ms per pixel: going from
		// page 0 to page 1 at width 1080 takes 2160 ms.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		this.mCurScreen = whichScreen;
		if (getScrollX() != whichScreen * getWidth()) {
			int delta = getWidth() * whichScreen - getScrollX();
			this.mScroller.startScroll(getScrollX(), 0, delta, 0,
					2 * Math.abs(delta));
			invalidate();
		}
	}

	public void setToScreen(int whichScreen) {
		// Jumps straight to the page with no animation.
		this.mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(getWidth() * this.mCurScreen, 0);
	}

	public int getCurScreen() {
		return this.mCurScreen;
	}

	@Override
	public void computeScroll() {
		// Advances the Scroller on each frame and requests another frame until the animation ends.
		if (this.mScroller.computeScrollOffset()) {
			scrollTo(this.mScroller.getCurrX(), this.mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.mVelocityTracker == null)
			this.mVelocityTracker = VelocityTracker.obtain();
		this.mVelocityTracker.addMovement(event);
		int action = event.getAction();
		int x = (int) event.getX();
		
		switch (action) {
		// Other actions are consumed, although the velocity tracker has already recorded them.
		default:
			return true;
		case MotionEvent.ACTION_DOWN:
			if (!this.mScroller.isFinished())
				this.mScroller.abortAnimation();
			this.mLastMotionX = x;

			break;
		case MotionEvent.ACTION_MOVE: {
			if (this.mTouchState == TOUCH_STATE_SCROLLING) {
				// Moving the finger left gives a positive delta, which scrolls toward the next
				// page.
				int deltaX = (int) (this.mLastMotionX - x);

				this.mLastMotionX = x;

				scrollBy(deltaX, 0);
			}

			break;

		}

		case MotionEvent.ACTION_UP: {

			if (this.mTouchState == TOUCH_STATE_SCROLLING) {
				printAction("ScrollLayout_onTouchEvent_Action_UP");

				VelocityTracker velocityTracker = this.mVelocityTracker;

				// A positive velocity means the finger moved right, so the view goes to the
				// previous page. The broadcast follows snapToScreen, so it carries the new index:
				// 350 px/s on page 2 sends 1.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();

				if ((velocityX > SNAP_VELOCITY) && (this.mCurScreen > 0)) {
					snapToScreen(this.mCurScreen - 1);

					Intent mIntent = new Intent("screen");
					mIntent.putExtra("cureenScreen", this.mCurScreen);
					context.sendBroadcast(mIntent);// 翻到上一页时发跳转广播
				} else if ((velocityX < -SNAP_VELOCITY)
						&& (this.mCurScreen < -1 + getChildCount())) {
					snapToScreen(1 + this.mCurScreen);
					Intent mIntent = new Intent("screen");
					mIntent.putExtra("cureenScreen", this.mCurScreen);
					context.sendBroadcast(mIntent);// 翻到下一页时发跳转广播
				} else {
					snapToDestination();
				}

				// The tracker is released only after a scrolling release; otherwise it is kept for
				// the next gesture.
				if (this.mVelocityTracker != null) {
					this.mVelocityTracker.recycle();
					this.mVelocityTracker = null;
				}
				this.mTouchState = TOUCH_STATE_REST;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// A cancelled scroll settles on the nearest page, as a release does.
			if (this.mTouchState == TOUCH_STATE_SCROLLING)
				snapToDestination();
			this.mTouchState = TOUCH_STATE_REST;
		}

		}

		return true;

	}

	/**
	 * 拦截onTouch事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Starts as true, and only a state that ends at rest lets the event pass to the children.
		boolean intercepted = true;

		int action = ev.getAction();

		// 已在滑屏中的移动事件直接拦截
		if ((action != MotionEvent.ACTION_MOVE) || (this.mTouchState != TOUCH_STATE_SCROLLING)) {
			float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.mLastMotionX = x;
				// A down during a running animation keeps the scrolling state, so the touch can
				// catch the page mid-slide.
				if (this.mScroller.isFinished()) {
					this.mTouchState = TOUCH_STATE_REST;
				} else {
					this.mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				mTouchState = TOUCH_STATE_REST;
				break;
			}
			case MotionEvent.ACTION_MOVE: {

				// Distance is measured from the x of the down event, and any move beyond the slop
				// starts scrolling.
				int xDiff = (int) Math.abs(this.mLastMotionX - x);
				if (xDiff > mTouchSlop) {
					this.mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;
			}
			default:
				break;
			}

			if (this.mTouchState == TOUCH_STATE_REST) {
				intercepted = false;
			}
		}
		return intercepted;
	}

	/**
	 * 拖动时，左右滚动间隔2秒
	 * 
	 * @param index
	 */
	public void snapToScreenWithTouch(int index) {

		// Each call starts a new Timer whose thread sets the flag again after 2000 ms; calls made
		// before then do nothing.
		if (canReSnap) {
			@SuppressWarnings("unchecked")
			DragGridView from = (DragGridView) this.getChildAt(mCurScreen);
			@SuppressWarnings("unchecked")
			DragGridView to = (DragGridView) this.getChildAt(index);
			if (index > mCurScreen) {
				// 向右移动，下一屏第一个替换到当前屏的最后一个,然后删除
				Object dat = to.hideFirstView(dragItemView);
				from.onDropAndAddLastBySnap(dat);
			} else {// 向左移动，上一屏最后一个替换到当前屏的第一个,然后删除
				Object dat2 = to.hideLastView(dragItemView);
				from.onDropAndDelDragBySnap(dat2);
			}
			this.snapToScreen(index);
			canReSnap = false;
			// 2S后才能再次滑屏
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					canReSnap = true;
				}
			}, 2000);
		}
	}

	/**
	 * 记录拖动的图标，并交给父布局开始拖动
	 * 
	 * @param viewGroup
	 * @param motionEvent
	 */
	public void initDragView(ViewGroup viewGroup,
			MotionEvent motionEvent,Node node) {
		// Kept so that later cross-page flips can pass the dragged item to hideFirstView and
		// hideLastView; the parent must be a MyLinearLayout.
		this.dragItemView = viewGroup;
		((MyLinearLayout) getParent()).initDragView(viewGroup,
				motionEvent,node);

	}

	/**
	 * 返回当前DragGridVIew
	 * 
	 * @return
	 */
	public DragGridView getCurrGridView() {
		return (DragGridView) this.getChildAt(mCurScreen);
	}

	/**
	 * Run by animationForMoveTo once the grid's move animation ends.
	 */
	public interface CallBack {
		void callBack();
	};

	/**
	 * 第一个后移，最后一个前移
	 * 
	 * @param changedListener 
	 */
	public void notifyData(MyLinearLayout.OnChangeListener changedListener) {
		((DragGridView) this.getChildAt(mCurScreen)).animationForMoveTo(
				getCurrGridView().getAdapter().getCount() - 1,
				new CallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void callBack() {
						// Items move back one page. The last page loses its first item, each page
						// between the last and the current one appends the carried item and gives
						// up its own first, and the current page takes the final carried item
						// through changeLastDate. With pages 0 to 3 and page 1 current, page 3
						// gives X, page 2 takes X and gives Y, and page 1 receives Y; when the
						// current page is the last, nothing is carried.
						int end = getChildCount() - 1;
						DataAdapter dapt = null;
						Object object = null;
						boolean needRemoveLastView = false;//原有屏幕无图标，删除原有的
						if (end != mCurScreen) {
							dapt = (DataAdapter) ((DragGridView) (ScrollLayout.this
									.getChildAt(end))).getAdapter();
						
							object = dapt.getlstDate().remove(0);
							// An emptied last page is removed later, in the handler, after the
							// drop item is shown.
							if (dapt.getCount() == 0) {
								needRemoveLastView = true;
							} else {
								
								dapt.notifyDataSetChanged();
							}
							for (end = (end - 1); end > mCurScreen; end--) {
								dapt = (DataAdapter) ((DragGridView) (ScrollLayout.this
										.getChildAt(end))).getAdapter();
								
								dapt.getlstDate().add(object);
								object = dapt.getlstDate().remove(0);
								dapt.notifyDataSetChanged();
							}
						}
						dapt = (DataAdapter) getCurrGridView().getAdapter();
						dapt.changeLastDate(object);
						
						dapt.notifyDataSetChanged();//刷新数据
						if (object != null) {
							final DataAdapter adapter = dapt;
							final boolean removeEnd = needRemoveLastView;
							@SuppressLint("HandlerLeak")
							Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 0: {
										getCurrGridView()
												.animForDragPositionViewShow();//显示拖放位置的图标
										adapter.showDropItem(true);
										// destroy多余的GirdView
										if (removeEnd) {
											ScrollLayout.this
													.removeViewAt(getChildCount() - 1);
										}
									}
										break;
									}
								}

							};
							handler.sendEmptyMessage(0);
						}

						// An empty current page is removed after snapping to the previous one; on
						// page 0, snapToScreen clamps to 0.
						if (dapt.getCount() == 0) {// 当前屏无图标时，退到上一屏并删除当前屏
							int index = mCurScreen;

							ScrollLayout.this.snapToScreen(index - 1);

							ScrollLayout.this.removeViewAt(index);
						}
						saveAllChildenData(changedListener);
					}

				});
	}

	/**
	 * 保存所有屏的数据
	 */
	public void saveAllChildenData(MyLinearLayout.OnChangeListener changedListener) {
		// Builds one list per page in child order; nothing is saved when no listener is given.
		if (changedListener != null) {
			ArrayList<ArrayList<Node>> nodeList = new ArrayList<ArrayList<Node>>();
			for (int i = 0; i < getChildCount(); i++) {
				DataAdapter adapter = (DataAdapter) ((DragGridView) getChildAt(i))
						.getAdapter();
				nodeList.add(adapter.getlstDate());
			}
			changedListener.saveData(nodeList);
		}
	}

}
