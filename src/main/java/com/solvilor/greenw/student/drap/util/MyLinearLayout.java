/*
 * A RelativeLayout that hosts a paged ScrollLayout of grids and a delete area, and runs icon
 * dragging across them. initDragView snapshots the pressed item into a bitmap and floats it in its
 * own window through WindowManager. Each move then repositions that image, toggles the delete
 * area's cover state and flips pages near the screen edges. A release either launches an uninstall
 * intent or stores the current page order through ScheduleDAO and posts message 456. onLayout must
 * have run before any drag, since it caches deleteView, scrollLayout, titleHight and offY.
 */
package com.solvilor.greenw.student.drap.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.db.ScheduleDAO;
import com.solvilor.greenw.student.drap.model.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@SuppressLint("DrawAllocation")
public class MyLinearLayout extends RelativeLayout {

	/**
	 * Receives a message with what 456 after the page order is saved; when it is null, no message
	 * is sent.
	 */
	public static Handler sendMesHandler;
	public static ImageView mDragImageView = null;
	private ImageView dragImageView = null; // 可拖动的View
	public ViewGroup dragItemView = null;
	public WindowManager windowManager = null;
	public WindowManager.LayoutParams windowParams = null;
	/**
	 * Holds the raw X from ACTION_DOWN, then initDragView subtracts the item's left edge so it
	 * becomes the touch offset inside the item. For example, a down at raw 300 on an item whose
	 * left is 250 gives 50, so a touch at 400 places the image's left at 350 and the finger keeps
	 * its spot on the image.
	 */
	private int mDragPointX; // onTouch傳進來的X位置
	private int mDragPointY; // onTouch傳進來的Y位置
	/**
	 * Set to the floating image's window position at drag start and on a release over the delete
	 * area; notifyViewflesh drops at this point.
	 */
	public int recordX = 0;// 拖動運行時，恢復進行時暫存的當時view的X位置。
	public int recordY = 0;// 拖動運行時，恢復進行時暫存的當時view的y位置。
	private boolean isDrag = false; // 是否為drag模式
	/**
	 * Flips only when viewInDel changes its answer, so onCover and onLeave fire once per crossing
	 * and not on every move.
	 */
	private boolean isDragInDele = false;// 是否在删除标签区域
	/**
	 * Visible display frame height minus this layout's height, computed in onLayout and added to y
	 * when the image is moved.
	 */
	private int titleHight;// 状态栏高度
	/**
	 * Top of the visible display frame; it is subtracted to turn a raw y into a window y and added
	 * back on drop.
	 */
	private int offY;
	private View deleteView;// 删除标签
	/**
	 * When no listener is set, the delete area is painted black on cover and white on leave
	 * instead.
	 */
	public OnDelViewCoverListener delListener = null;
	public OnChangeListener changedListener = null;
	private OnDragListener onDragListener = null;
	private ScrollLayout scrollLayout;
	private Context con;

	public MyLinearLayout(Context context) {
		super(context);
		con = context;

	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
	}

	/**
	 * onDragAnim runs before the item is captured; onDrag runs after the floating image is in the
	 * window and receives that image, the delete view and the dragged node.
	 */
	public interface OnDragListener {
		public void onDragAnim(ViewGroup deriDrag);

		public void onDrag(View valueDrag, View drView,Node objDrop);
	}
	public interface OnChangeListener {
		void saveData(ArrayList<ArrayList<Node>> nodeList);
	}

	public void setOnDragListener(OnDragListener odl) {
		this.onDragListener = odl;
	}
	public void setOnChangedListener(OnChangeListener c) {
		this.changedListener = c;
	}

	public interface OnDelViewCoverListener {
		void removed(Node objRemoveNode);
		void onCover(View deleteView);

		void onLeave(View deleteView);

	}

	public void setOnDelViewCoverListener(OnDelViewCoverListener odvcl) {
		this.delListener = odvcl;
	}

	public View getDelView() {
		return deleteView;
	}

	/**
	 * 拖动item图标
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y) {
		// Nothing happens until startDrag has added an image; x and y here are coordinates
		// relative to this layout.
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.x = x - mDragPointX; // 拖動到的X位置
			windowParams.y = y - mDragPointY + titleHight;// 拖動到的y位置
			windowManager.updateViewLayout(dragImageView, windowParams);// 更新拖动图标位置
		}
	}

	/**
	 * destroy dragView
	 */
	public void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * 开始拖动，在窗口中添加拖动图标
	 * 
	 * @param bm
	 * @param x
	 * @param y
	 */
	private void startDrag(Bitmap bm, int x, int y) {

		// Removes any earlier floating image first, so at most one image is ever attached to the
		// window.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;

		windowParams.format = PixelFormat.TRANSPARENT;

		windowParams.x = x - mDragPointX;
		// The start position subtracts offY, converting the raw screen y into the window's
		// coordinates.
		windowParams.y = y - mDragPointY - offY;
		recordX = x - mDragPointX;
		recordY = y - mDragPointY - offY;
		windowParams.alpha = 0.8f;
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		// The window manager is fetched here; stopDrag and onDrag use it only while dragImageView
		// is set, which happens after this call.
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The views and offsets are re-read only when the layout bounds change.
		if (changed) {

			deleteView = findViewById(R.id.image_delete);
			Rect rect = new Rect();
			this.getWindowVisibleDisplayFrame(rect);
			titleHight = rect.height() - this.getHeight();
			offY = rect.top;
			deleteView.getGlobalVisibleRect(rect);
			scrollLayout = (ScrollLayout) this.findViewById(R.id.scrolllay);
		}

	}

	/**
	 * 查看图标是否移动到删除区域
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean viewInDel(int x, int y) {
		// The rule depends on whether the delete area sits above the pages. If it does, only y +
		// titleHight under 40 counts. If not, a point at or below the delete area's top counts.
		boolean vIn = false;
		boolean viewIn = deleteView.getTop() < scrollLayout.getTop();
		// With titleHight 30, a y of 5 gives 35 and counts as inside, while a y of 15 gives 45 and
		// does not.
		if (viewIn && y + titleHight < 40) {
			vIn = true;
		} else if (!viewIn && y >= deleteView.getTop()) {
			vIn = true;
		}

		return vIn;

	}

	/**
	 * Called through ScrollLayout.initDragView, and it needs a preceding ACTION_DOWN in
	 * onInterceptTouchEvent so the drag points hold raw coordinates before the item's offset is
	 * subtracted.
	 */
	public void initDragView(ViewGroup viewGroupOnDragItem, MotionEvent ev,Node node) {
		isDrag = true;
		Rect rect = new Rect();
		viewGroupOnDragItem.getGlobalVisibleRect(rect);
		mDragPointX -= rect.left;
		mDragPointY -= rect.top;
		if (onDragListener != null) {
			onDragListener.onDragAnim(viewGroupOnDragItem);
		}
		dragItemView = viewGroupOnDragItem;
		// 當前拖動子View，開始緩存
		viewGroupOnDragItem.destroyDrawingCache();
		viewGroupOnDragItem.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(viewGroupOnDragItem.getDrawingCache());
		// 开始拖动动画
		startDrag(bm, (int) ev.getRawX(), (int) ev.getRawY());
		// The item is hidden only after the snapshot is taken, leaving an empty slot in the grid
		// while its image floats.
		viewGroupOnDragItem.setVisibility(View.INVISIBLE);
		if (onDragListener != null) {
			onDragListener.onDrag(dragImageView,deleteView,node);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean intercepted = false;
		// Raw coordinates are recorded on every down, whether or not a drag is active, because a
		// drag begins later in the same gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDragPointX = (int) ev.getRawX();
			mDragPointY = (int) ev.getRawY();
		}

		// While dragging, every event is claimed so the pages and grids stop scrolling. An up or
		// cancel seen here drops the item through the current grid's onDrop.
		if (isDrag) {

			if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				stopDrag();
				scrollLayout.getCurrGridView().onDrop();
				isDrag = false;

			}
			intercepted = true;

		} else {
			intercepted = super.onInterceptTouchEvent(ev);
		}

		return intercepted;
	}

	/**
	 * 拖动图标移动时，其他图标自动排列
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDrag) {

			int action = event.getAction();
			// These coordinates are relative to this layout, unlike the raw ones used to start the
			// drag.
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {

				// 恢复背景
				
				if (delListener != null) {
					delListener.onLeave(deleteView);
				} else {
					deleteView.setBackgroundColor(this.getResources().getColor(
							android.R.color.white));
				}
				if (isDragInDele) {
					// A node that can be deleted sends an uninstall intent for its package; the
					// window position, with offY added back, is kept for a later notifyViewflesh.
					if (((Node) dragItemView.getTag()).canDelete()) {
						String mPackageName = ((Node) dragItemView.getTag())
								.getPackageName();// 获取包名
						recordX = windowParams.x;
						recordY = windowParams.y + offY;
						// 引发卸载应用程序操作
						Uri packageURI = Uri.parse("package:" + mPackageName);
						Intent uninstallIntent = new Intent(
								Intent.ACTION_DELETE, packageURI);
						con.startActivity(uninstallIntent);
					}else{
						// 保存当前数据到本地数据库
						ScheduleDAO scheduleDAO = new ScheduleDAO(con,
								Configure.aRows * 4);
						@SuppressWarnings("unchecked")
						DataAdapter dapt = (DataAdapter) ((DragGridView) scrollLayout
								.getChildAt(scrollLayout.getCurScreen()))
								.getAdapter();
						ArrayList<Node> al = dapt.getlstDate();
						LinkedHashMap<String, Integer> lhm = new LinkedHashMap<String, Integer>();
						for (int i = 0; i < al.size(); i++) {
							lhm.put(al.get(i).getPackageName(), i + 1);
						}
						scheduleDAO.updataCreenScreen(
								scrollLayout.getCurScreen() + 1, lhm);
						// 发刷新界面的消息
						Message Sendmes = new Message();
						// Message 456 asks the handler to refresh the screen.
						Sendmes.what = 456;
						if(sendMesHandler!=null)
						sendMesHandler.sendMessage(Sendmes);
					}
				} else {
							// 保存当前数据到本地数据库
							ScheduleDAO scheduleDAO = new ScheduleDAO(con,
									Configure.aRows * 4);
							@SuppressWarnings("unchecked")
							DataAdapter dapt = (DataAdapter) ((DragGridView) scrollLayout
									.getChildAt(scrollLayout.getCurScreen()))
									.getAdapter();
							ArrayList<Node> al = dapt.getlstDate();
							LinkedHashMap<String, Integer> lhm = new LinkedHashMap<String, Integer>();
							for (int i = 0; i < al.size(); i++) {
								lhm.put(al.get(i).getPackageName(), i + 1);
							}
							scheduleDAO.updataCreenScreen(
									scrollLayout.getCurScreen() + 1, lhm);
							// 发刷新界面的消息
							Message Sendmes = new Message();
							Sendmes.what = 456;
							if(sendMesHandler!=null)
							sendMesHandler.sendMessage(Sendmes);
					
				}
				// Both flags are reset and the delete icon is hidden before the floating image is
				// removed.
				isDragInDele = false;
				isDrag = false;
				((ImageView) this.findViewById(R.id.image_delete))
						.setVisibility(View.GONE);
				stopDrag();
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Only a change between inside and outside triggers the cover or leave call.
				if (isDragInDele != viewInDel(x, y)) {
					isDragInDele = !isDragInDele;
					if (isDragInDele) {
						// 改背景
						if (delListener != null) {
							delListener.onCover(deleteView);
						} else {
							deleteView.setBackgroundColor(this.getResources()
									.getColor(android.R.color.black));
						}
					} else {
						if (delListener != null) {
							delListener.onLeave(deleteView);
						} else {
							deleteView.setBackgroundColor(this.getResources()
									.getColor(android.R.color.white));
						}
					}
				}

				if (isDragInDele) {
					onDrag(x, y);
					break;
				} else {
					/*
					 * 当拖动到左右时，自动跳到上一页或是下一页，
					 */
					if (x < 20 && scrollLayout.getCurScreen() > 0) {
						scrollLayout
								.snapToScreenWithTouch((scrollLayout.getCurScreen()) - 1);
					} else if (x > Configure.displayWidth - 27
							&& isNextPageIsOnlyAndCanNotBeChange()) {
						scrollLayout
								.snapToScreenWithTouch((scrollLayout.getCurScreen() + 1));
					}
					onDrag(x, y);
					// The grid receives y relative to the top of the scroll layout.
					scrollLayout.getCurrGridView().OnMove(x,
							y - scrollLayout.getTop());

					break;
				}
			}

			}

		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns false on the last page. Otherwise it returns true unless the current page holds
	 * exactly one item, in which case that node's canBeChange decides.
	 */
	private boolean isNextPageIsOnlyAndCanNotBeChange() {
		boolean canin = true;

		if (scrollLayout.getCurScreen() < scrollLayout.getChildCount() - 1) {
			@SuppressWarnings("unchecked")
			DataAdapter gv = (DataAdapter) ((DragGridView) scrollLayout
					.getChildAt(scrollLayout.getCurScreen()))
					.getAdapter();
			if (gv.getCount() == 1) {
				canin = ((Node) gv.getItem(0)).canBeChange();
			}

		} else {
			canin = false;
		}
		return canin;

	}

	/**
	 * Drops at the floating image's current window position, with offY added back, then removes
	 * the image and hands every page's list to changedListener.
	 */
	public Node notifyView() {

		int x = windowParams.x;
		int y = windowParams.y + offY;
		stopDrag();
		Node objDrog = scrollLayout.getCurrGridView().onDrop(x, y);
		scrollLayout.saveAllChildenData(changedListener);
		return objDrog;

	}

	/**
	 * Drops at the recorded position instead of reading windowParams; stopDrag does nothing when
	 * the image is already gone.
	 */
	public Node notifyViewflesh() {
		
		int x = recordX;
		int y = recordY;
		stopDrag();
		Node objDrog = scrollLayout.getCurrGridView().onDrop(x, y);
		scrollLayout.saveAllChildenData(changedListener);
		return objDrog;

	}

}
