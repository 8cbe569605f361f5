/*
 * City picker screen: the user either searches cities by keyword or takes the located city, and
 * the choice is posted on the RxBus as CHANGECITY_RESPONSE before the screen finishes. Typing goes
 * through SearchTextWatcher, which records the newest text in mSearchKeyword and sends network
 * queries through a Handler after a 500 ms pause. getCityList applies a reply only if its keyword
 * still matches mSearchKeyword, so stale replies are dropped. Location starts in onCreate when the
 * intent asks for it, or from the refresh icon, guarded by mIsLocating; getCityData turns a fix
 * into a CityInfo. onDestroy drops pending searches and clears location.
 */
package com.ralsadex.widget.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.ralsadex.mvp.utils.RxBusHelper;
import com.ralsadex.net.NetUtil;
import com.ralsadex.net.OnNetRequestListener;
import com.ralsadex.widget.R;
import com.ralsadex.widget.adapter.CityAdapter;
import com.ralsadex.widget.data.bizz.api.APIWrapper;
import com.ralsadex.widget.data.bizz.api.BaseResponse;
import com.ralsadex.widget.delegate.CityAddActivityDelegate;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.CusLocationListener;
import com.ralsadex.widget.logic.model.RecyclerViewItemClickListener;
import com.ralsadex.widget.logic.model.events.ActionEvent;
import com.ralsadex.widget.logic.model.weather.GpsPoint;
import com.ralsadex.widget.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class CityAddActivity extends ActivityPresenter<CityAddActivityDelegate>
        implements RecyclerViewItemClickListener, View.OnTouchListener, View.OnClickListener {

	/**
	 * Singleton taken in onCreate; it starts location requests and is cleared in onDestroy.
	 */
	LocationUtil      mLocationUtil;

	// 定位城市信息
	private CityInfo mLocationCityInfo;
	// 是否正在定位
	boolean mIsLocating = false;

	/**
	 * A null fix shows the failure text and stops the refresh state, while a real fix starts a
	 * reverse lookup. mIsLocating is cleared in every case, even when the delegate is gone, so the
	 * refresh icon can start location again.
	 */
	private CusLocationListener mLocationListener = new CusLocationListener() {
		@Override
		public void onLocationChanged (GpsPoint location) {
			if (mViewDelegate != null) {
				if (location != null) {
					getCityData(location);
				} else {
					mViewDelegate.setLocationCityName(CityAddActivity.this.getResources().getString(R.string.location_failed));
					mViewDelegate.changeRefreshState(false);
				}
			}
			mIsLocating = false;

		}
	};

	/**
	 * The adapter is given this same list instance, so it is only cleared and refilled in place,
	 * each time followed by notifyDataSetChanged.
	 */
	List<CityInfo> mCityList;     //查询城市列表数据
	CityAdapter    mAdapter;      //查询城市列表适配器

	private String           mSearchKeyword;   //搜索关键词
	private SearchTextWatcher mTextWatcher = new SearchTextWatcher();   //搜索监听

	@Override
	protected Class<CityAddActivityDelegate> getDelegateClass () {
		return CityAddActivityDelegate.class;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies to this screen only and is set right after super.onCreate.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mLocationUtil = LocationUtil.INSTANCE();
		/***
		 * 通过传递的参数判断是否自动定位
		 */
		boolean isNeedLocation = getIntent().getBooleanExtra("is_need_location", false);
		// The default is false; without the extra, location starts only when the refresh icon is
		// clicked.
		if (isNeedLocation) {
			mViewDelegate.showLocation(View.VISIBLE);
			mViewDelegate.changeRefreshState(true);
			mIsLocating = true;
			mLocationUtil.location(this, false, mLocationListener);
		}
	}


	@Override
	protected void onDestroy () {
		// Removing pending messages stops a delayed search from calling getCityList after the
		// activity is destroyed.
		mTextWatcher.removeMsg();
		mLocationUtil.clearLocation(getApplicationContext());
		super.onDestroy();
	}

	@Override
	protected void initView () {
		super.initView();

		mViewDelegate.setTextChangeListener(mTextWatcher);
		mCityList = new ArrayList<>();
		mAdapter = new CityAdapter(getActivity(), mCityList, R.layout.item_add_city);
		mAdapter.setOnItemClickListener(this);
		mViewDelegate.setAdapter(mAdapter);

		mViewDelegate.setOntouchListener(this);

		mViewDelegate.setDelClickListener(this);

	}

	/***
	 * @param keyword 搜索关键字
	 */
	private void getCityList (final String keyword) {

		APIWrapper.build().
				getCityList(keyword, new OnNetRequestListener<BaseResponse<List<CityInfo>>>() {

					@Override
					public void onStart () {
					}

					@Override
					public void onFinish () {

					}

					@Override
					public void onSuccess (BaseResponse<List<CityInfo>> data) {

						// Replies for an older keyword are ignored. For example, typing "be" and
						// then "ber" may bring the "be" reply back last, and it must not overwrite
						// the "ber" list.
						if (keyword.equals(mSearchKeyword)) {
							mCityList.clear();
							// A null response or null data counts as zero results, which shows the
							// no-results tip.
							if (data != null && data.getData() != null) {
								mCityList.addAll(data.getData());
							}
							mAdapter.notifyDataSetChanged();
							if (mCityList.size() == 0) {
								mViewDelegate.showTips(true, getString(R.string.add_city_no_results));
							} else {
								mViewDelegate.showTips(false, "");
							}
						}
					}

					@Override
					public void onFailure (Throwable t) {
						// As on success, only the current keyword's failure replaces the list.
						if (keyword.equals(mSearchKeyword)) {
							mCityList.clear();
							mAdapter.notifyDataSetChanged();
							mViewDelegate.showTips(true, getString(R.string.network_error));
						}
					}
				}, this);


	}

	/***
	 * @param point 经纬度
	 */
	private void getCityData (final GpsPoint point) {

		APIWrapper.build().
				getCityInfo(point, new OnNetRequestListener<BaseResponse<CityInfo>>() {
					@Override
					public void onStart () {
					}

					@Override
					public void onFinish () {

					}

					@Override
					public void onSuccess (BaseResponse<CityInfo> data) {

						CityInfo cityInfo = data.getData();
						if (cityInfo != null) {
							mLocationCityInfo = cityInfo;
							// Source type 0 marks a city chosen on this screen. MainActivity
							// appends the source type to the location id to form the stored city
							// id.
							mLocationCityInfo.setSourceType(0);
							String cityName = mLocationCityInfo.getSupplementalAdminAreas().getLocalizedName();
							String locationId = mLocationCityInfo.getDetails().getCanonicalLocationKey();
							// When the localized name is empty, the city name and location id
							// already in the response are kept.
							if (!TextUtils.isEmpty(cityName)) {
								mLocationCityInfo.setCityName(cityName);
								mLocationCityInfo.setLocationId(locationId);
							}
							mViewDelegate.setLocationCityName(mLocationCityInfo.getCityName());
							// The hidden refresh icon means the located city is shown. On failure,
							// the refresh state is stopped instead.
							mViewDelegate.showRefreshIcon(View.GONE);
						} else {
							mViewDelegate.setLocationCityName(CityAddActivity.this.getResources().getString(R.string.location_failed));
							mViewDelegate.changeRefreshState(false);
						}

					}

					@Override
					public void onFailure (Throwable t) {
						mViewDelegate.setLocationCityName(CityAddActivity.this.getResources().getString(R.string.location_failed));
						mViewDelegate.changeRefreshState(false);
					}
				}, this);
	}

	/**
	 * 清空列表
	 */
	private void clearCityList () {
		// Used both for emptied search text and for the delete button, which it also hides.
		mCityList.clear();
		mAdapter.notifyDataSetChanged();
		mViewDelegate.showDelBtn(View.GONE);
	}


	@Override
	public void onItemClick (View view, int position) {
		// position indexes mCityList directly because the adapter renders that list.
		// MainActivity's subscriber receives the posted city, then this screen closes.
		CityInfo cityInfo = mCityList.get(position);
		cityInfo.setSourceType(0);
		Log.e("tag","updateData2---1");
		RxBusHelper.get().post(ActionEvent.CHANGECITY_RESPONSE, cityInfo);
		finish();

	}

	@Override
	public void onDelClick (View view, int position) {

	}

	/****
	 * 搜索监听
	 */
	private final class SearchTextWatcher implements TextWatcher {
		/**
		 * Only this id is handled, and only this id is removed before each new delayed send.
		 */
		private int MSG_TEXT_CHANGE = 1001;
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage (Message msg) {
				if (msg.what == MSG_TEXT_CHANGE) {
					String keyword = (String) msg.obj;
					// A message whose text has since been replaced does nothing. mSearchKeyword is
					// non-null here because onTextChanged sets it before sending.
					if (mSearchKeyword.equals(keyword)) {
						getCityList(keyword);
					}
				}
			}
		};

		public void removeMsg () {
			mHandler.removeCallbacksAndMessages(null);
		}

		@Override
		public void afterTextChanged (Editable s) {
		}

		@Override
		public void beforeTextChanged (CharSequence s, int start,
		                               int count, int after) {

		}

		@Override
		public void onTextChanged (CharSequence s, int start,
		                           int before, int count) {
			String str = s.toString();
			// Stored before branching, so the Handler and getCityList replies always compare
			// against the newest text, including empty text.
			mSearchKeyword = str;
			if (TextUtils.isEmpty(str)) {
				clearCityList();
			} else {
				boolean isNetWorkConnected = NetUtil.isConnected(getApplicationContext());
				if (isNetWorkConnected) {
					Message msg = Message.obtain();
					msg.what = MSG_TEXT_CHANGE;
					msg.obj = str;
					// Dropping the pending message and delaying 500 ms sends one query only once
					// typing pauses. For example, three letters typed within 500 ms produce a
					// single request for the full text.
					mHandler.removeMessages(MSG_TEXT_CHANGE);
					mHandler.sendMessageDelayed(msg, 500);
					mViewDelegate.showTips(false, "");
				} else {
					// When offline, no request is made and the current list stays as it is.
					mViewDelegate.showTips(true, getString(R.string.network_error));
				}
				mViewDelegate.showDelBtn(View.VISIBLE);
				// Any non-empty search shows the delete button and hides the location row.
				mViewDelegate.showLocation(View.GONE);
			}
		}


	}

	@Override
	public boolean onTouch (View v, MotionEvent event) {
		// Hides the keyboard when a touch lifts. Returning false lets the touched view still
		// handle the event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			getViewDelegate().hideKeyborad();
		}
		return false;
	}

	@Override
	public void onClick (View v) {
		switch (v.getId()) {
			case R.id.btn_del:
				clearCityList();
				getViewDelegate().clearSearchEditText();
				break;
			case R.id.ll_location:
				// 点击自动定位
				if (mLocationCityInfo != null) {
					mLocationCityInfo.setSourceType(0);
					Log.e("tag","updateData2---12");
					RxBusHelper.get().post(ActionEvent.CHANGECITY_RESPONSE, mLocationCityInfo);
					finish();
				}
				break;
			case R.id.iv_refresh_icon:
				// 点击刷新图标
				if (!mIsLocating) {
					mViewDelegate.changeRefreshState(true);
					mViewDelegate.setLocationCityName("");
					mLocationCityInfo = null;
					mIsLocating = true;
					mLocationUtil.location(this, false, mLocationListener);
				}
				break;
		}
	}
}
