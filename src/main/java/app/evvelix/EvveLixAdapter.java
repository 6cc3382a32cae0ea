/*
 * Feeds a dropdown with connection points. A master list holds every item and a filtered list
 * holds the ones shown, and every row, count and item lookup reads the filtered list. The inner
 * filter builds the filtered list from the master list by matching the start of each item's brief
 * against the typed text, then swaps it in. Nothing appears until a filtering pass has published
 * results. Each row shows the item's name, followed by its controller's name and protocol type
 * when present.
 */
package app.evvelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

public class EvveLixAdapter extends ArrayAdapter {
	/* Полный список элементов с точками подключения */
	public List<EvveLix> allItems;
	/* Список выбранных */
	public List<EvveLix> shownItems;
	public EvveLixFilter filter;
	
	/**
	 * Конструктор адаптера
	 * @param context - контекст
	 * @param items - список точек подключения
	 */
	public EvveLixAdapter(Context context, List<EvveLix> items) {
		super(context, R.layout.contrloller_dropdown_item, R.id.tvName, items);

		// The master list is a separate copy, so the overridden add and clear change it rather
		// than the caller's list.
		this.allItems = new ArrayList(items);
		// Starts empty, so getCount is zero until the filter publishes its first results.
		this.shownItems = new ArrayList();
	}

	@Override
	public void add(Object object) {
		EvveLix item = (EvveLix) object;

		// Only the master list grows; the new item becomes visible after the next filtering pass
		// copies it into the shown list.
		allItems.add(item);
		super.notifyDataSetChanged();
	}

	@Override
	public void clear() {
		if(null != this.allItems)
			this.allItems.clear();

		if(null != this.shownItems)
			this.shownItems.clear();

		super.notifyDataSetChanged();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.contrloller_dropdown_item, null);
		}
		// With nothing shown, the inflated row is returned without any text set.
		if (getCount() == 0) {
			return view;
		}

		EvveLix item = this.shownItems.get(position);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		tvName.setTag(position);
		// A name of Lamp with controller Hub and protocol type RTU gives "Lamp - Hub:RTU". Either
		// suffix is left off when its value is null.
		String title = item.name;
		if(item.controller != null) {
			title = title + " - " + item.controller.name;
		}
		if(item.protocolType != null) {
			title = title + ":" + item.protocolType;
		}
		tvName.setText(title);

		return view;
	}

	@Override
	public Object getItem(int position) {
		return this.shownItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.contrloller_dropdown_item, null);
		}
		if (getCount() == 0) {
			return view;
		}

		EvveLix item = this.shownItems.get(position);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		tvName.setTag(position);
		String title = item.name;
		if(item.controller != null) {
			title = title + " - " + item.controller.name;
		}
		if(item.protocolType != null) {
			title = title + ":" + item.protocolType;
		}
		tvName.setText(title);

		return view;
	}

	@Override
	public int getCount() {
		return this.shownItems.size();
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards, so every caller shares one filter
		// instance.
		if(null == filter)
			filter = new EvveLixFilter();

		return this.filter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public class EvveLixFilter extends Filter {
		public EvveLixFilter() {
		}

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			List<EvveLix> items = new ArrayList();
			if(null != constraint && !StringUtils.isBlank(constraint.toString())) {
				for(int i = 0; i < allItems.size(); i++) {
					EvveLix item = allItems.get(i);
					if(item != null && null != item.brief) {
						if(item.brief.indexOf(constraint.toString()) == 0) {
							items.add(item);
						}
					}
				}
				result.count = items.size();
				result.values = items;
			} else {
				items = new ArrayList(allItems);
				result.values = items;
				result.count = items.size();
			}

			return result;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread and replaces the shown list wholesale. A null result becomes
			// an empty list, so getCount and the row methods never read null.
			shownItems = (List<EvveLix>) results.values;
			if(null == shownItems) {
				shownItems = new ArrayList();
			}

			notifyDataSetChanged();
		}
	}

}
