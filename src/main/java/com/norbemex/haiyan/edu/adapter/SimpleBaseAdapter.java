package com.norbemex.haiyan.edu.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items: a subclass names its row layout and fills a row through
 * the ViewHolder, which finds each view of the row once.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;

	public SimpleBaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	public abstract int getItemResource();

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	/**
	 * Replaces the items; the new list may be the very list the adapter holds.
	 */
	public void replaceAll(List<T> elements) {
		List<T> copy = new ArrayList<T>(elements);
		data.clear();
		data.addAll(copy);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	public class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();
		private View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		public View getView(int resId) {
			View view = views.get(resId);
			if (view == null) {
				view = convertView.findViewById(resId);
				views.put(resId, view);
			}
			return view;
		}
	}
}
