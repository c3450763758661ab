/*
 * Nearby-services screen that asks the shared location service for the device's position and shows
 * the resolved city. It then opens a list of a chosen service category in that city. The city is
 * held in cityname, which is set by a location fix, by the city picker's result, or left at its
 * default. Every category button passes it to ActivityLocalServiceList together with a type
 * string. isLocaing guards the locate view so that a new request starts only after the previous
 * fix, or failure, has been handled.
 */
package com.syrorio.hellobaby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.syrorio.hellobaby.bean.PlaceInfo;
import com.syrorio.hellobaby.util.PrefereUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityGpsMian extends BaseActivity implements
		BDLocationListener, View.OnClickListener {
	private TextView tvSelectCity;
	private TextView tvloc;

	private String cityname = "益阳";
	/**
	 * Starts true because intMap begins locating in onCreate, so taps on the locate view are
	 * ignored until the first callback arrives.
	 */
	boolean isLocaing = true;
	boolean isQuerying = false;
	private List<PlaceInfo> recommendInfos = new ArrayList<PlaceInfo>(); // 自动推荐

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_main);
		initView(savedInstanceState);
		intMap();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vid = v.getId();
		if (vid == R.id.tv_loc) {
			// 定位城市
			if (!isLocaing) {
				// Clears the location icon and shows a waiting label; onReceiveLocation restores
				// the icon when the result comes in.
				tvloc.setBackgroundDrawable(null);
				tvloc.setText("定位中...");
				isLocaing = true;
				Globe.globe.localServiceManager.startLocate();
			}

		} else if (vid == R.id.txt_select_city) {
			// 城市选择页面
			Intent jumpIntent = new Intent();
			jumpIntent.setClass(this, ActivityRegionList.class);
			// The picker's answer comes back through onActivityResult, which checks only the
			// result code.
			startActivityForResult(jumpIntent, 0x1110023);

		} else if (vid == R.id.img_gps_hos) {
			goToDetail(cityname, "医院");

		} else if (vid == R.id.img_gps_all) {
			goToDetail(cityname, "美食");

		} else if (vid == R.id.img_gps_babyuse) {
			goToDetail(cityname, "母婴用品");

		} else if (vid == R.id.img_gps_care) {
			goToDetail(cityname, "产后恢复");

		} else if (vid == R.id.img_gps_school) {
			goToDetail(cityname, "早教机构");

		} else if (vid == R.id.img_gps_use) {
			// This button and the baby-items button open the same category.
			goToDetail(cityname, "母婴用品");

		} else if (vid == R.id.img_gps_vaccine) {
			goToDetail(cityname, "防疫接种");

		} else if (vid == R.id.img_home_service) {
			goToDetail(cityname, "月嫂服务");

		} else if (vid == R.id.img_gps_shopping) {
			goToDetail(cityname, "超市");

		}
	}

	// 打开指定城市中某类服务的列表
	private void goToDetail(String city, String mType) {
		Intent i = new Intent();
		i.putExtra("city", city);
		i.putExtra("type", mType);
		i.setClass(this, ActivityLocalServiceList.class);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. The city is read from preferences rather than from the
		// returned Intent, so the picker must have stored it there first.
		if (resultCode == 0x1300001) {
			String city = PrefereUtil
					.getProperty(PrefereUtil.KEY_USER_SELECTED_CITY);
			cityname = city;
			tvSelectCity.setText(city);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	public void initView(Bundle savedInstanceState) {
		title = "周边";
		tvSelectCity = (TextView) findViewById(R.id.txt_select_city);
		tvSelectCity.setOnClickListener(this);
		tvloc = (TextView) findViewById(R.id.tv_loc);

		findViewById(R.id.img_gps_hos).setOnClickListener(this);
		findViewById(R.id.img_gps_all).setOnClickListener(this);
		findViewById(R.id.img_gps_babyuse).setOnClickListener(this);
		findViewById(R.id.img_gps_care).setOnClickListener(this);
		findViewById(R.id.img_gps_school).setOnClickListener(this);
		findViewById(R.id.img_gps_use).setOnClickListener(this);
		findViewById(R.id.img_gps_vaccine).setOnClickListener(this);
		findViewById(R.id.img_home_service).setOnClickListener(this);
		findViewById(R.id.img_gps_shopping).setOnClickListener(this);

		super.initView(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void intMap() {
		// The listener is registered before locating starts so that the first fix reaches this
		// screen.
		Globe.globe.localServiceManager.addBDListener(this);
		Globe.globe.localServiceManager.startLocate();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The callback hands its work to topHandler, so the views below are updated through that
		// handler and not directly inside the location callback.
		topHandler.post(new Runnable() {
			@Override
			public void run() {
				// A fix with no city name counts as a failure, and the current city is kept. The
				// locate view is re-enabled in both branches.
				if (!TextUtils.isEmpty(location.getCity())) {
					Toast.makeText(
							ActivityGpsMian.this,
							"您的当前位置:" + location.getCity()
									+ location.getDistrict()
									+ location.getStreet()
									+ location.getStreetNumber(),
							Toast.LENGTH_LONG).show();

					cityname = location.getCity();
					tvSelectCity.setText(cityname);

					tvloc.setText("");
					tvloc.setBackgroundResource(R.drawable.diliweizhi);
					isLocaing = false;

				} else {
					tvloc.setText("");
					tvloc.setBackgroundResource(R.drawable.diliweizhi);
					isLocaing = false;
					Toast.makeText(ActivityGpsMian.this, "抱歉，定位城市失败",
							Toast.LENGTH_LONG).show();

				}

			}
		});
	}

}
