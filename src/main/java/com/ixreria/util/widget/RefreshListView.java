/*
 * Builds a ScrollOverListView that acts as its own scroll-over listener. It uses a header row,
 * exposed by adjusting its top padding, and a footer row for load-more. The state moves from DONE
 * to PULLING while the header is dragged, then to REFRESHING on a full release or a REFRESH_START
 * message, and back to DONE on REFRESH_DONE. The refreshing() result is kept in refreshResult
 * until finishRefresh passes it to refreshed(). Outside callers drive the view only through
 * sendMessage, so state changes run on the handler's thread.
 */
package com.ixreria.util.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisavo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带下拉刷新头（第 0 项，refresh_list_header）和“更多”脚（refresh_list_footer）的列表。
 * 到顶后下拉超过头的高度松手，或 sendMessage(REFRESH_START)，就显示刷新中并调用 refreshing()；
 * sendMessage(REFRESH_DONE) 收起头并把 refreshing() 的返回值交给 refreshed()。点脚调用 more()。
 */
public class RefreshListView extends ScrollOverListView implements ScrollOverListView.OnScrollOverListener {

	public interface RefreshListener {
		/** 开始刷新（主线程），返回值在刷新完成时交给 refreshed */
		Object refreshing();

		void refreshed(Object obj);

		/** 要加载更多 */
		void more();
	}

	/** 开始刷新 */
	public static final int REFRESH_START = 1;
	/** 加载更多完成 */
	public static final int MORE_DONE = 2;
	/** 刷新完成 */
	public static final int REFRESH_DONE = 3;

	/**
	 * The list is idle, with the header hidden.
	 */
	private static final int STATE_DONE = 0;
	/**
	 * The header is partly or fully exposed by a drag that has not been released.
	 */
	private static final int STATE_PULLING = 1;
	/**
	 * A refresh is running until REFRESH_DONE arrives.
	 */
	private static final int STATE_REFRESHING = 2;

	private final View header;
	private final ProgressBar headerProgress;
	private final ImageView headerPullDown;
	private final ImageView headerReleaseUp;
	private final TextView headerText;
	private final TextView headerLastUpdate;
	private int headerHeight;
	private int pulled;

	private final View footer;
	private final TextView footerText;
	private final ProgressBar footerProgress;
	private boolean footerAdded = true;
	private boolean fetchingMore = false;

	private int state = STATE_DONE;
	private Object refreshResult;
	private RefreshListener listener;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the view, so
	 * messages sent from any thread are handled there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_START:
				startRefresh();
				break;
			case MORE_DONE:
				setFetchingMore(false);
				break;
			case REFRESH_DONE:
				finishRefresh();
				break;
			default:
				break;
			}
		}
	};

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refresh_list_header, this, false);
		headerProgress = (ProgressBar) header.findViewById(R.id.refresh_list_header_progressbar);
		headerPullDown = (ImageView) header.findViewById(R.id.refresh_list_header_pull_down);
		headerReleaseUp = (ImageView) header.findViewById(R.id.refresh_list_header_release_up);
		headerText = (TextView) header.findViewById(R.id.refresh_list_header_text);
		headerLastUpdate = (TextView) header.findViewById(R.id.refresh_list_header_last_update);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The header's height is at least 50 dp, which is the pull distance that arms a refresh.
		headerHeight = Math.max(header.getMeasuredHeight(), (int) (getResources().getDisplayMetrics().density * 50));
		// Adding the header and footer in the constructor puts them in place before any setAdapter
		// call.
		addHeaderView(header);

		footer = inflater.inflate(R.layout.refresh_list_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.refresh_list_footer_text);
		footerProgress = (ProgressBar) footer.findViewById(R.id.refresh_list_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Load-more starts only when the list is idle and not already fetching, so it
				// cannot overlap a pull or a refresh. MORE_DONE or REFRESH_DONE clears the flag.
				if (!fetchingMore && state == STATE_DONE && listener != null) {
					setFetchingMore(true);
					listener.more();
				}
			}
		});
		addFooterView(footer, null, false);
		// Puts the footer in its idle state: spinner hidden and the "more" text shown.
		setFetchingMore(false);

		showHeaderIdle(false);
		setPulled(0);
		setOnScrollOverListener(this);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	/** 发消息给列表：REFRESH_START、MORE_DONE 或 REFRESH_DONE */
	public void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/** 不在刷新也不在下拉中 */
	public boolean isDoneRefresh() {
		return state == STATE_DONE;
	}

	public void removeFootView() {
		if (footerAdded) {
			footerAdded = false;
			removeFooterView(footer);
		}
	}

	private void startRefresh() {
		// A repeated REFRESH_START does not call refreshing() a second time.
		if (state == STATE_REFRESHING) {
			return;
		}
		state = STATE_REFRESHING;
		setPulled(headerHeight);
		headerPullDown.setVisibility(View.GONE);
		headerReleaseUp.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.app_list_header_refreshing);
		setSelection(0);
		// refreshing() runs synchronously on the handler's thread; its return value waits here
		// until REFRESH_DONE.
		refreshResult = listener == null ? null : listener.refreshing();
	}

	private void finishRefresh() {
		// REFRESH_DONE without a running refresh still resets the header and footer, but does not
		// call refreshed().
		boolean wasRefreshing = state == STATE_REFRESHING;
		state = STATE_DONE;
		setPulled(0);
		showHeaderIdle(false);
		headerLastUpdate.setText(getResources().getString(R.string.app_list_header_refresh_last_update,
				new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date())));
		setFetchingMore(false);
		if (wasRefreshing && listener != null) {
			Object result = refreshResult;
			// The stored result is cleared before the call, so the object is not kept after it is
			// handed over.
			refreshResult = null;
			listener.refreshed(result);
		}
	}

	private void setFetchingMore(boolean fetching) {
		fetchingMore = fetching;
		footerProgress.setVisibility(fetching ? View.VISIBLE : View.GONE);
		footerText.setText(fetching ? R.string.app_list_footer_loading : R.string.app_list_footer_more);
	}

	private void showHeaderIdle(boolean release) {
		headerProgress.setVisibility(View.GONE);
		headerPullDown.setVisibility(release ? View.GONE : View.VISIBLE);
		headerReleaseUp.setVisibility(release ? View.VISIBLE : View.GONE);
		headerText.setText(release ? R.string.app_list_header_refresh_up : R.string.app_list_header_refresh_down);
	}

	private void setPulled(int height) {
		pulled = Math.max(0, height);
		header.setPadding(header.getPaddingLeft(), pulled - headerHeight, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public boolean onScrollOver(int dy, boolean atTop, boolean atBottom) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		if (pulled > 0 || (atTop && dy > 0)) {
			// Half the finger movement is applied, truncated toward zero. A 9-pixel move pulls 4
			// pixels.
			setPulled(pulled + dy / 2);
			// Drops back to DONE once the header is pushed fully closed, so a release then does
			// nothing.
			state = pulled > 0 ? STATE_PULLING : STATE_DONE;
			// The arrow and text flip to the release prompt once pulled reaches headerHeight.
			showHeaderIdle(pulled >= headerHeight);
			return pulled > 0 || dy > 0;
		}
		return false;
	}

	@Override
	public boolean onRelease() {
		// Only a release that ends a pull is consumed; all other releases go to the list as usual.
		if (state != STATE_PULLING) {
			return false;
		}
		if (pulled >= headerHeight) {
			startRefresh();
		} else {
			state = STATE_DONE;
			setPulled(0);
			showHeaderIdle(false);
		}
		return true;
	}
}
