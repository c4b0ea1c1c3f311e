/*
 * A FrameLayout holding one full-size ViewPager; setList stores the list and installs a fresh
 * adapter, which builds each page as a center-cropped ImageView from the item's image resource and
 * removes it when the pager drops it.
 */
package com.raltatro.android.nicolasframwork.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raltatro.android.nicolasframwork.data.BannerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: shows one BannerData image at a time in a swipeable pager; a tap reports the shown item's
 * index.
 */
public class BannerView extends FrameLayout {
	private final ViewPager mPager;
	/**
	 * Starts empty so the pager shows no pages before setList.
	 */
	private List<BannerData> mList = new ArrayList<BannerData>();
	private OnBannerItemClickListener mListener;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setList(List<BannerData> list) {
		mList = list;
		// A new adapter on each call makes the pager rebuild its pages from the new list.
		mPager.setAdapter(new BannerAdapter());
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		mListener = listener;
	}

	public interface OnBannerItemClickListener {
		void onClick(int which);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(mList.get(position).getmImgID());
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after the pages were built is
					// still called; with none, taps do nothing.
					if (mListener != null) {
						mListener.onClick(position);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
