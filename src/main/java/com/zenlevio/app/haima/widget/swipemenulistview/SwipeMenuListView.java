/*
 * Wraps the list's adapter so every row is a SwipeRow holding the adapter's view, with a strip of
 * menu buttons just past its right edge. For each gesture, onTouchEvent decides whether a
 * horizontal drag becomes a swipe. It then scrolls that row sideways to reveal the menu and on
 * release snaps it open or shut. openRow tracks one open row, and touching a different row closes
 * it. SwipeRow.bind builds a row's menu once through the menu creator, and its buttons report the
 * row's latest bound position.
 */
package com.zenlevio.app.haima.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;

/**
 * XListView whose rows open a menu of buttons when swiped left. The menu click reports the
 * adapter position, without the header row.
 */
public class SwipeMenuListView extends XListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Row under the finger at the down event, or null when the touch hits no SwipeRow.
     */
    private SwipeRow touchedRow;
    /**
     * The row left showing its menu, or null; cleared when that row is closed, tapped or rebound.
     */
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping here means every row the list creates comes from MenuAdapter.getView.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Subtracting the first visible position turns the list position into a child
                // index; a miss gives an index with no child, so getChildAt returns null and
                // touchedRow becomes null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                // Touching anywhere but the open row closes it at once, without animation.
                if (openRow != null && openRow != touchedRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only once horizontal travel passes the touch slop and outweighs
                // vertical travel, so ordinary scrolling still reaches the list.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    // An open row starts from its full menu width, so dragging right closes it:
                    // menu 200 px and dx +50 give scroll 150, while a closed row dragged 80 px
                    // left gives 80.
                    int base = touchedRow == openRow ? touchedRow.menuWidth() : 0;
                    touchedRow.scrollTo(Math.max(0, Math.min(touchedRow.menuWidth(), base - (int) dx)), 0);
                    // Returning without calling super keeps the list from scrolling or pressing
                    // while the row moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row opens past half the menu width: with a 200 px menu, scroll 101 opens
                    // and 100 closes.
                    boolean open = touchedRow.getScrollX() * 2 > touchedRow.menuWidth();
                    touchedRow.scrollTo(open ? touchedRow.menuWidth() : 0, 0);
                    openRow = open ? touchedRow : null;
                    // A copy turned into a cancel lets the list drop its pressed row and pending
                    // click, since the real up is not passed on.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 一行：左边是原来的内容，右边是菜单，向左滑动时露出菜单。 */
    class SwipeRow extends ViewGroup {
        /**
         * The wrapped adapter's view, kept at child index 0, ahead of the menu.
         */
        View content;
        final LinearLayout menuLayout;
        /**
         * Position from the latest bind, read at click time so a recycled row reports where it now
         * sits.
         */
        int position;
        /**
         * Built on the first bind and kept for the row's life, so later binds reuse its buttons.
         */
        SwipeMenu menu;

        SwipeRow(Context context) {
            super(context);
            menuLayout = new LinearLayout(context);
            addView(menuLayout);
        }

        void bind(View newContent, final int position) {
            // The adapter may hand back the same view it was given; only a different one is
            // swapped in.
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
            this.position = position;
            // A reused row starts closed and gives up openRow, since it now shows another
            // position.
            scrollTo(0, 0);
            if (openRow == this) {
                openRow = null;
            }
            if (menu == null) {
                menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                // One ImageView per menu item, with the item's width and the row's height; an icon
                // of 0 leaves the button without an image.
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    ImageView button = new ImageView(getContext());
                    button.setBackgroundDrawable(item.getBackground());
                    if (item.getIcon() != 0) {
                        button.setImageResource(item.getIcon());
                    }
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    final int index = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap closes the row before the listener hears about it.
                            scrollTo(0, 0);
                            openRow = null;
                            if (menuItemClickListener != null) {
                                menuItemClickListener.onMenuItemClick(SwipeRow.this.position, menu, index);
                            }
                        }
                    });
                    menuLayout.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                            LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }

        int menuWidth() {
            // Measured width, so it is 0 until the row has been measured.
            return menuLayout.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Content gets the full row width; its measured height then fixes the height of the
            // row and the menu.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = content.getMeasuredHeight();
            // An unspecified width lets the menu take the sum of its buttons' widths.
            menuLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu sits just past the right edge, so a horizontal scroll of menuWidth brings
            // it fully into view.
            menuLayout.layout(width, 0, width + menuLayout.getMeasuredWidth(), menuLayout.getMeasuredHeight());
        }
    }

    /** 把每一行包进SwipeRow的适配器。 */
    class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            // Passing the row's own content as convertView lets the wrapped adapter reuse it, and
            // bind then sees the view as unchanged.
            row.bind(adapter.getView(position, row.content, parent), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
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
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row the list sees is a SwipeRow, so one view type is reported whatever types
            // the wrapped adapter has.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
