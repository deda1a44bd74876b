package com.welvavan.sdk;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks its listener for the next page when the list is scrolled to its last row, once per load
 * until onLoadComplete.
 */
public class UtilsEndlessListScrollListener implements AbsListView.OnScrollListener {

	public interface EndlessListener {
		void onLoadData();

		boolean shouldLoadData();
	}

	private final ListView mListView;
	private EndlessListener mListener;
	private boolean mLoading = false;

	public UtilsEndlessListScrollListener(ListView listView) {
		mListView = listView;
	}

	public void setListener(EndlessListener listener) {
		mListener = listener;
	}

	public void onLoadComplete() {
		mLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first row 10 plus 8 visible makes 18, which is below 20 rows, so nothing loads.
		// Once the last row shows, 20 reaches 20 and a load starts.
		if (mLoading || mListener == null || totalItemCount == 0
				|| firstVisibleItem + visibleItemCount < mListView.getCount()) {
			return;
		}
		if (mListener.shouldLoadData()) {
			// The flag is set before onLoadData, so further scrolling asks no more. It stays set
			// until onLoadComplete, which has to be called after a failed load too.
			mLoading = true;
			mListener.onLoadData();
		}
	}
}
