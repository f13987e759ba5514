/*
 * Adds a head view and a foot view to the list and moves each one through NONE, PULLING, RELEASE
 * and REFRESHING as touches arrive. On a move it measures the vertical distance from the last
 * touch-down; on lift or cancel it either starts a refresh and tells the listener, or resets that
 * end. The listener does the refresh work and must then call headRefreshFinish or
 * footRefreshFinish, which are the only calls that take an end out of REFRESHING. A pull counts
 * only while that end is enabled, only at the matching end of the list, and only while neither end
 * is refreshing.
 */
package com.norbemex.haiyan.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.util.DateTimeUtil;

/**
 * A list that refreshes when pulled down past its head view and loads more when pulled up past
 * its foot view; their contents show only then. The head view is the list's position 0, so item n of the data is at n + 1.
 */
public class NorbemexRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onHeadRefreshing(NorbemexRefreshListView listView);

		void onFootRefreshing(NorbemexRefreshListView listView);
	}

	/**
	 * The state of each end. Each move sets PULLING or RELEASE again, and RELEASE at lift becomes
	 * REFRESHING.
	 */
	private static final int NONE = 0, PULLING = 1, RELEASE = 2, REFRESHING = 3;

	private final View headView, footView, rlHeadContent, rlFootContent;
	private final ProgressBar pbHeadLoad, pbFootLoad;
	private final TextView txtHeadTip, txtHeadTime, txtFootTip;
	private final int nPullDistance;
	private OnRefreshListener listener;
	private boolean bHeadEnable, bFootEnable;
	private int nHeadState = NONE, nFootState = NONE;
	private float fStartY;

	public NorbemexRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.norbemex_refresh_listview_headview, this, false);
		footView = inflater.inflate(R.layout.norbemex_refresh_listview_footview, this, false);
		rlHeadContent = headView.findViewById(R.id.rlHeadContent);
		rlFootContent = footView.findViewById(R.id.rlFootContent);
		pbHeadLoad = (ProgressBar) headView.findViewById(R.id.pbHeadLoad);
		txtHeadTip = (TextView) headView.findViewById(R.id.txtHeadTip);
		txtHeadTime = (TextView) headView.findViewById(R.id.txtHeadTime);
		pbFootLoad = (ProgressBar) footView.findViewById(R.id.pbFootLoad);
		txtFootTip = (TextView) footView.findViewById(R.id.txtFootTip);
		// The threshold is 60 dp converted to pixels. At density 2.0, a pull must cover 120 px to
		// reach RELEASE.
		nPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Added as non-selectable views with no data. The foot view therefore sits at position
		// getCount() - 1, which is what the pull-up check tests.
		addHeaderView(headView, null, false);
		addFooterView(footView, null, false);
		// Both ends start hidden, in NONE, showing their pull tips, the same as after a finished
		// refresh.
		headRefreshFinish();
		footRefreshFinish();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setHeadRefreshEnable(boolean enable) {
		bHeadEnable = enable;
	}

	public void setFootRefreshEnable(boolean enable) {
		bFootEnable = enable;
	}

	/**
	 * The owner calls this once the head refresh work is done. Until then the state stays
	 * REFRESHING and no new pull at either end is taken.
	 */
	public void headRefreshFinish() {
		nHeadState = NONE;
		rlHeadContent.setVisibility(View.GONE);
		pbHeadLoad.setVisibility(View.GONE);
		txtHeadTip.setText(R.string.norbemex_refresh_listview_head_pulldown_refresh);
	}

	public void footRefreshFinish() {
		nFootState = NONE;
		rlFootContent.setVisibility(View.GONE);
		pbFootLoad.setVisibility(View.GONE);
		txtFootTip.setText(R.string.norbemex_refresh_listview_foot_pullup_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is set only on a touch-down, so each move's distance is measured
			// from where the finger first touched, not from the previous move.
			fStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float fDistance = ev.getY() - fStartY;
			// A first visible position of 0 means the head view is on screen, so the list is at
			// its top.
			if (bHeadEnable && nHeadState != REFRESHING && nFootState != REFRESHING && fDistance > 0
					&& getFirstVisiblePosition() == 0) {
				// This is re-evaluated on every move, so dragging back below the threshold turns
				// RELEASE back into PULLING.
				nHeadState = fDistance >= nPullDistance ? RELEASE : PULLING;
				rlHeadContent.setVisibility(View.VISIBLE);
				txtHeadTip.setText(nHeadState == RELEASE ? R.string.norbemex_refresh_listview_head_release_refresh
						: R.string.norbemex_refresh_listview_head_pulldown_refresh);
			} else if (bFootEnable && nFootState != REFRESHING && nHeadState != REFRESHING && fDistance < 0
					&& getLastVisiblePosition() == getCount() - 1) {
				// An upward drag gives a negative distance, hence the sign flip before comparing
				// with the threshold.
				nFootState = -fDistance >= nPullDistance ? RELEASE : PULLING;
				rlFootContent.setVisibility(View.VISIBLE);
				txtFootTip.setText(nFootState == RELEASE ? R.string.norbemex_refresh_listview_foot_release_refresh
						: R.string.norbemex_refresh_listview_foot_pullup_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Head and foot are handled one after the other here, not as alternatives; each acts
			// on the state its last move left.
			if (nHeadState == RELEASE) {
				nHeadState = REFRESHING;
				pbHeadLoad.setVisibility(View.VISIBLE);
				txtHeadTip.setText(R.string.norbemex_refresh_listview_head_refreshing);
				txtHeadTime.setText(DateTimeUtil.getNowTime());
				if (listener != null) {
					listener.onHeadRefreshing(this);
				}
			} else if (nHeadState == PULLING) {
				// A pull that never reached the threshold just hides the head again.
				headRefreshFinish();
			}
			if (nFootState == RELEASE) {
				nFootState = REFRESHING;
				pbFootLoad.setVisibility(View.VISIBLE);
				txtFootTip.setText(R.string.norbemex_refresh_listview_foot_refreshing);
				if (listener != null) {
					listener.onFootRefreshing(this);
				}
			} else if (nFootState == PULLING) {
				footRefreshFinish();
			}
			break;
		}
		// The event is still passed to ListView, so the list scrolls normally under the pull.
		return super.onTouchEvent(ev);
	}
}
