/*
 * Builds a vertical container from an inflated header and a ScrollOverListView, and adds a
 * tappable footer to the list. The list reports every finger move to onScrollOver. While the list
 * is at the top, downward moves grow the header's exposed height in pulled, tracked through
 * negative top padding, and onRelease either starts a refresh or collapses the header. The flags
 * mIsLoading, mIsRefreshing and mIsFetchingMore gate each other: none of them lets a second
 * refresh or load-more start. The caller clears them through the notify methods, which also redraw
 * the footer through updateFooter.
 */
package com.ixreria.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisavo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、加载更多的容器：上面是下拉头（pulldown_header），下面是 setListView 给的 ScrollOverListView，
 * 列表末尾加一个“更多”脚（pulldown_footer）。
 * 列表到顶后下拉超过头的高度再松手，或调用 notifyToRefresh，就进入刷新并调用 onRefresh，直到 notifyDidRefresh；
 * 点脚、到底后上拉（或开了自动加载时滚到末尾）调用 onMore，直到 notifyDidMore。
 * 开始时处于首次加载中，直到 notifyDidLoad（或 notifyDidRefresh）。
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/** 正在刷新（下拉或 notifyToRefresh 之后，notifyDidRefresh 之前） */
	public boolean mIsRefreshing = false;
	/**
	 * Set by startMore and cleared only by notifyDidMore, so a second load-more cannot start until
	 * the first one is reported done.
	 */
	private boolean mIsFetchingMore = false;
	/**
	 * Starts true, which blocks pulling and load-more until notifyDidLoad or notifyDidRefresh is
	 * called.
	 */
	private boolean mIsLoading = true;

	private final View header;
	private final ImageView headerArrow;
	private final TextView headerText;
	private final TextView headerDate;
	private final ProgressBar headerLoading;
	private int headerHeight;
	/**
	 * The number of header pixels currently exposed, never negative. A value of 0 means the header
	 * is fully hidden above the list.
	 */
	private int pulled = 0;

	private View footer;
	private TextView footerText;
	private ProgressBar footerLoading;

	private ScrollOverListView listView;
	private OnPullDownListener listener;

	private boolean autoFetchMore = false;
	private boolean showFooter = true;
	/**
	 * The number of rows before the end at which auto load-more fires; enableAutoFetchMore clamps
	 * it to 0 or more.
	 */
	private int autoFetchIndex = 1;
	/**
	 * Auto load-more fires only during a user scroll, so filling the adapter programmatically does
	 * not trigger it.
	 */
	private boolean userScrolling = false;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.pulldown_header, this, false);
		addView(header, 0);
		headerArrow = (ImageView) header.findViewById(R.id.pulldown_header_arrow);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) header.findViewById(R.id.pulldown_header_date);
		headerLoading = (ProgressBar) header.findViewById(R.id.pulldown_header_loading);
		// The header is measured unconstrained before layout so that its height is known and it
		// can be hidden by padding from the start.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The height is at least 50 dp, so a header that measures small still needs a noticeable
		// pull before release refreshes.
		headerHeight = Math.max(header.getMeasuredHeight(), (int) (getResources().getDisplayMetrics().density * 50));
		showHeaderIdle();
		setPulled(0);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/**
	 * 指定列表（不在本容器里的会被移进来），并给它加上“更多”脚。要在列表 setAdapter 之前调用。
	 */
	public void setListView(ScrollOverListView list) {
		listView = list;
		// A list that already sits in this container is not added a second time; a list in another
		// parent is detached first, because a View can have only one parent.
		if (list.getParent() != this) {
			if (list.getParent() instanceof ViewGroup) {
				((ViewGroup) list.getParent()).removeView(list);
			}
			addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// The list is passed as the parent so the footer gets list-style layout params, and false
		// leaves the attaching to addFooterView.
		footer = LayoutInflater.from(getContext()).inflate(R.layout.pulldown_footer, list, false);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading = (ProgressBar) footer.findViewById(R.id.pulldown_footer_loading);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startMore();
			}
		});
		// The footer is added as not selectable, so it never takes list selection; taps reach it
		// through its own click listener.
		list.addFooterView(footer, null, false);
		list.setOnScrollOverListener(this);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				userScrolling = scrollState != SCROLL_STATE_IDLE;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// For example, with autoFetchIndex 1, total 20, first 10 and visible 9, the sum 19
				// reaches 20 − 1, so startMore runs. The total > 1 check keeps a list that holds
				// only the footer from firing.
				if (autoFetchMore && userScrolling && total > 1 && first + visible >= total - autoFetchIndex) {
					startMore();
				}
			}
		});
		updateFooter();
	}

	/**
	 * @param enable 滚到离末尾 index 项以内时自动加载更多
	 * @param showFooter 显示“更多”脚（不显示就不会加载更多）
	 * @param index 自动加载的提前量（项数）
	 */
	public void enableAutoFetchMore(boolean enable, boolean showFooter, int index) {
		autoFetchMore = enable;
		this.showFooter = showFooter;
		// Negative values are clamped to 0, which means the last row must come into view before
		// auto-fetch fires.
		autoFetchIndex = Math.max(0, index);
		updateFooter();
	}

	/** 首次加载完成 */
	public void notifyDidLoad() {
		mIsLoading = false;
		updateFooter();
	}

	/** 刷新完成：收起下拉头 */
	public void notifyDidRefresh() {
		mIsRefreshing = false;
		mIsLoading = false;
		// Collapsing the header to 0 also makes pulled 0, so the next onRelease is ignored until a
		// new pull starts.
		setPulled(0);
		showHeaderIdle();
		headerDate.setText(getResources().getString(R.string.app_list_header_refresh_last_update,
				new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date())));
		updateFooter();
	}

	/** 加载更多完成 */
	public void notifyDidMore() {
		mIsFetchingMore = false;
		updateFooter();
	}

	/** 由程序发起刷新：展开下拉头并调用 onRefresh */
	public void notifyToRefresh() {
		if (!mIsRefreshing) {
			startRefresh();
		}
	}

	private void startRefresh() {
		mIsRefreshing = true;
		setPulled(headerHeight);
		headerArrow.setVisibility(View.GONE);
		headerLoading.setVisibility(View.VISIBLE);
		headerText.setText(R.string.app_list_header_refreshing);
		if (listView != null) {
			// Jumping to the first row keeps the expanded header on screen when the refresh was
			// started from code while the list was scrolled down.
			listView.setSelection(0);
		}
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startMore() {
		// Load-more is refused while any other operation is running, when the footer is hidden, or
		// when no listener is set, so onMore never overlaps itself or a refresh.
		if (mIsFetchingMore || mIsRefreshing || mIsLoading || !showFooter || listener == null) {
			return;
		}
		mIsFetchingMore = true;
		updateFooter();
		listener.onMore();
	}

	private void updateFooter() {
		if (footer == null) {
			return;
		}
		int shown = showFooter ? View.VISIBLE : View.GONE;
		footerText.setVisibility(shown);
		// The footer shows the loading text both during the first load and during a load-more; the
		// spinner appears only if the footer itself is shown.
		boolean busy = mIsLoading || mIsFetchingMore;
		footerLoading.setVisibility(showFooter && busy ? View.VISIBLE : View.GONE);
		footerText.setText(busy ? R.string.app_list_footer_loading : R.string.app_list_footer_more);
	}

	private void showHeaderIdle() {
		headerLoading.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setImageResource(R.drawable.z_arrow_down);
		headerText.setText(R.string.app_list_header_refresh_down);
	}

	/** 下拉头露出 height 像素 */
	private void setPulled(int height) {
		pulled = Math.max(0, height);
		// The top padding is pulled − headerHeight. With a header height of 60, pulled 0 gives −60
		// and hides the header, 30 shows half of it, and 60 shows all of it. Larger values add a
		// gap above the header.
		header.setPadding(header.getPaddingLeft(), pulled - headerHeight, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public boolean onScrollOver(int dy, boolean atTop, boolean atBottom) {
		if (mIsRefreshing || mIsLoading) {
			return false;
		}
		// Intercepts when the header is already partly shown, in either direction, or when the
		// list is at the top and the finger moves down.
		if (pulled > 0 || (atTop && dy > 0)) {
			// 拉动有阻力：头只跟手走一半
			setPulled(pulled + dy / 2);
			boolean release = pulled >= headerHeight;
			headerArrow.setImageResource(release ? R.drawable.z_arrow_up : R.drawable.z_arrow_down);
			headerText.setText(release ? R.string.app_list_header_refresh_up : R.string.app_list_header_refresh_down);
			// Keeps control while the header is visible or the finger moves down, so the list does
			// not scroll. Once the header is back at 0 on an upward move it returns false, and the
			// list takes over scrolling.
			return pulled > 0 || dy > 0;
		}
		// An upward move at the very bottom of the list asks for more, whether or not auto-fetch
		// is enabled.
		if (atBottom && dy < 0) {
			startMore();
		}
		return false;
	}

	@Override
	public boolean onRelease() {
		// A release with no pull, or during a refresh or first load, is left to the list.
		if (pulled == 0 || mIsRefreshing || mIsLoading) {
			return false;
		}
		// The pull has reached the header's full height, so releasing refreshes; a shorter pull
		// springs back.
		if (pulled >= headerHeight) {
			startRefresh();
		} else {
			setPulled(0);
			showHeaderIdle();
		}
		return true;
	}
}
