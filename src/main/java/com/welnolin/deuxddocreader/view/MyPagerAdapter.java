/*
 * Shows each result page as a swipeable view holding a list of its fields, with the page title
 * used as the tab label. The pager calls instantiateItem to build and attach a page, destroyItem
 * to detach it, and isViewFromObject to match the two. The page list is kept by reference and read
 * on each call.
 */
package com.welnolin.deuxddocreader.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;

import com.welnolin.deuxddocreader.R;
import com.welnolin.deuxddocreader.bean.response.ResultFieldV1;
import com.welnolin.deuxddocreader.bean.response.ResultPage;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	public MyPagerAdapter(Activity context, List<ResultPage> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent because it is added to the container below. It is
		// tagged by position, so position 2 gets "page_2".
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.page_view, null);

		layout.setTag("page_" + position);
		// The tab strip lives in the activity layout, not in the page, and is made visible
		// whenever a page is built.
		PagerTabStrip resultPagerHeader = context.findViewById(R.id.resultPager_header);
		resultPagerHeader.setVisibility(View.VISIBLE);

		setTableData(layout, pages.get(position).getFields());

		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setTableData(ViewGroup layout, List<ResultFieldV1> fields) {

		if (layout != null) {
			ListView list = layout.findViewById(R.id.twoddocListView);
			ListAdapter adapter = new TwoddocFieldAdapter(context, fields);
			list.setAdapter(adapter);
		} else {
			Log.e("warning", "layout null - orientation changed?");
		}
	}

	@Override
	public int getCount() {
		return (pages != null) ? pages.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getTitle();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity is the match.
		return view == object;
	}

	private Activity context;
	private List<ResultPage> pages;

}
