/*
 * Builds the home screen view: the constructor inflates the layout into this view, makes it fill
 * its parent, then runs initLayout, which loads eight drawable banners into the BannerView and
 * wires six region tiles to this listener. A tap on a tile puts the matching ContinentCode into a
 * Bundle under the key "ContinentCode" and opens MainActivity with it, leaving the current screen
 * in place. Banner taps are only logged with their index.
 */
package com.raltatro.android.overseastripguide.layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raltatro.android.nicolasframwork.data.BannerData;
import com.raltatro.android.nicolasframwork.layout.BaseTaskLayout;
import com.raltatro.android.nicolasframwork.utils.ActivityIntent;
import com.raltatro.android.nicolasframwork.utils.NCLog;
import com.raltatro.android.nicolasframwork.widgets.BannerView;
import com.raltatro.android.overseastripguide.R;
import com.raltatro.android.overseastripguide.activity.MainActivity;
import com.raltatro.android.overseastripguide.app.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements two onClick overloads: the View one for the region tiles and the int one for
 * BannerView item taps.
 */
public class HomeLayout extends BaseTaskLayout implements View.OnClickListener, BannerView.OnBannerItemClickListener{

	public static final String TAG = HomeLayout.class.getSimpleName();
	
	private View mViewAsian;
	
	private View mViewEurope;
	
	private View mViewNorthAmerica;
	
	private View mViewSouthAmerica;
	
	private View mViewAfrica;
	
	private View mViewVisaFree;
	
	private BannerView mViewBanner;
	/**
	 * Filled by initBannerData and handed to the banner view in initLayout.
	 */
	private List<BannerData> mBannerList;
	
	/**
	 * Kept so onClick can start activities from the context this layout was built with.
	 */
	private Context mContext;
	
	public HomeLayout(Context context) {
		super(context);
		mContext = context;
		
		// Passing this as the root attaches the inflated children here, and this must run before
		// initLayout, because every findViewById there searches these children.
		LayoutInflater.from(context).inflate(R.layout.fragment_home, this);
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initLayout();
	}

	@Override
	public void initLayout() {
		super.initLayout();

		mViewBanner = findViewById(R.id.view_banner);
		
		// Must run before setList, otherwise mBannerList is still null when it is given to the
		// banner.
		initBannerData();
		mViewBanner.setList(mBannerList);
		mViewBanner.setOnBannerItemClickListener(this);
		
		mViewAsian = findViewById(R.id.main_asian);
		mViewAsian.setOnClickListener(this);
		
		mViewEurope = findViewById(R.id.main_europe);
		mViewEurope.setOnClickListener(this);
		
		mViewNorthAmerica = findViewById(R.id.main_north_america);
		mViewNorthAmerica.setOnClickListener(this);
		
		mViewSouthAmerica = findViewById(R.id.main_south_america);
		mViewSouthAmerica.setOnClickListener(this);
		
		mViewAfrica = findViewById(R.id.main_africa);
		mViewAfrica.setOnClickListener(this);
		
		mViewVisaFree = findViewById(R.id.main_visa_free);
		mViewVisaFree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; an id that is not one of the six tiles falls to
		// default and nothing happens.
		int id = v.getId();
		Bundle mBundle;
		switch (id) {
		case R.id.main_asian:
			mBundle = new Bundle();
			// The cases differ only in the ContinentCode value; each tap builds a new Bundle, so
			// no extras carry over between launches.
			mBundle.putSerializable("ContinentCode", Constants.ContinentCode.Asian);
			
			ActivityIntent.goToActivityWithParamNoFinishSelf(mContext, 
					MainActivity.class, mBundle);
			break;
		case R.id.main_europe:
            mBundle = new Bundle();
            mBundle.putSerializable("ContinentCode", Constants.ContinentCode.Europe);

            ActivityIntent.goToActivityWithParamNoFinishSelf(mContext,
                    MainActivity.class, mBundle);
			break;
		case R.id.main_north_america:
            mBundle = new Bundle();
            mBundle.putSerializable("ContinentCode", Constants.ContinentCode.NorthAmerica);

            ActivityIntent.goToActivityWithParamNoFinishSelf(mContext,
                    MainActivity.class, mBundle);
			break;
		case R.id.main_south_america:
            mBundle = new Bundle();
            mBundle.putSerializable("ContinentCode", Constants.ContinentCode.SouthAmerica);

            ActivityIntent.goToActivityWithParamNoFinishSelf(mContext,
                    MainActivity.class, mBundle);
			break;
		case R.id.main_africa:
            mBundle = new Bundle();
            mBundle.putSerializable("ContinentCode", Constants.ContinentCode.Africa);

            ActivityIntent.goToActivityWithParamNoFinishSelf(mContext,
                    MainActivity.class, mBundle);
			break;
		case R.id.main_visa_free:
            mBundle = new Bundle();
            mBundle.putSerializable("ContinentCode", Constants.ContinentCode.VisaFreeCountry);

            ActivityIntent.goToActivityWithParamNoFinishSelf(mContext,
                    MainActivity.class, mBundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(int which) {
		NCLog.i(TAG, "Banner clicked num:" + which);
	}

	/**
	 * Creates one BannerData per drawable in array order, so banner position i shows imgIDs[i]:
	 * position 0 is banner_test1 and position 7 is banner_test8.
	 */
	private void initBannerData(){
		mBannerList = new ArrayList<BannerData>();
		int[] imgIDs = {
				R.drawable.banner_test1,
				R.drawable.banner_test2,
				R.drawable.banner_test3,
				R.drawable.banner_test4,
				R.drawable.banner_test5,
				R.drawable.banner_test6,
				R.drawable.banner_test7,
				R.drawable.banner_test8
				};
		
		for(int i = 0; i < imgIDs.length; i++){
			BannerData data = new BannerData();
			data.setmImgID(imgIDs[i]);
			
			mBannerList.add(data);
		}
	}
}
