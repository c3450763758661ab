/*
 * Hosts a FragmentLocalService under a 详情 title with a visible back button, copying the starting
 * intent's "city" and "type" string extras into the fragment's arguments.
 */
package com.syrorio.hellobaby;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityLocalServiceList extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_list);
		initView(savedInstanceState);
		FragmentLocalService fragment=new FragmentLocalService();
		Bundle bundle=new Bundle(2);
		bundle.putString("city",getIntent().getStringExtra("city"));
		bundle.putString("type",getIntent().getStringExtra("type"));
		fragment.setArguments(bundle);
		// The two extras reach the fragment only through these arguments; the fragment is placed
		// in the service_list_fragment container.
		getSupportFragmentManager().beginTransaction().add(R.id.service_list_fragment,fragment).commit();
	}
	@Override
	public void initView(Bundle savedInstanceState){
		title="详情";
		Button btnBack=(Button) findViewById(R.id.btn_top_left);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		btnBack.setVisibility(View.VISIBLE);
		super.initView(savedInstanceState);
	}
}
