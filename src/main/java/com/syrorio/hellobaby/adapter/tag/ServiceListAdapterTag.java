/*
 * Binds a Baidu PoiInfo search result to a service row through the view map from TemplateTag,
 * which fillTag must fill before fillView runs. fillView sets name and address, hides the phone
 * view when the number is empty, and shows the distance from the latest location in
 * LocalServiceManager when there is one.
 */
package com.syrorio.hellobaby.adapter.tag;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.talvevio.common.utils.StringUtils;
import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.mgr.LocalServiceManager;

public class ServiceListAdapterTag extends TemplateTag<PoiInfo> {

	@Override
	public void fillView(int position, PoiInfo t) {
				((TextView)viewMap.get("title")).setText(t.name);
				((TextView)viewMap.get("address")).setText(t.address);
				// INVISIBLE rather than GONE keeps the phone view's space in the row.
				if(StringUtils.isEmpty(t.phoneNum)){
					((TextView)viewMap.get("phone")).setVisibility(View.INVISIBLE);
				}else{
					((TextView)viewMap.get("phone")).setVisibility(View.VISIBLE);
				((TextView)viewMap.get("phone")).setText(t.phoneNum);
				}
				// Without a known location the distance view is set GONE and takes no space.
				if(LocalServiceManager.getLateastLocation()!=null){
					LatLng location=new LatLng(LocalServiceManager.getLateastLocation().getLatitude(),LocalServiceManager.getLateastLocation().getLongitude());
					// getDistance returns kilometres, shown with two decimals: 1.2345 becomes
					// "1.23km"; String.format follows the default locale for the decimal sign.
					float distance=(float) (getDistance(location, t.location));
					((TextView)viewMap.get("distance")).setVisibility(View.VISIBLE);
					((TextView)viewMap.get("distance")).setText(String.format("%.2f", distance)+"km");	
				}
				else{
					((TextView)viewMap.get("distance")).setVisibility(View.GONE);	
				}
	}
	 
	 /**
	  * Spherical law of cosines with a radius of 6371 km. Two equator points 1 degree of longitude
	  * apart give cosAngle = cos(0.017453), acos returns 0.017453 rad, and 0.017453 × 6371 ≈
	  * 111.19 km.
	  */
	 public   double getDistance(LatLng ll1, LatLng ll2) {  
		    double EARTH_RADIUS = 6371;  
		     double radLat1 = (ll1.latitude * (Math.PI / 180));  
		     double radLat2 = (ll2.latitude * (Math.PI / 180));  
		     double radLon1 = (ll1.longitude * (Math.PI / 180));  
		   double radLon2 = (ll2.longitude * (Math.PI / 180));  
		     double cosAngle = Math.sin(radLat1) * Math.sin(radLat2)  
		            + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLon2 - radLon1);
		     // rounding can push the cosine slightly outside [-1, 1]
		     cosAngle = Math.max(-1.0, Math.min(1.0, cosAngle));
		     return EARTH_RADIUS * Math.acos(cosAngle);  
		} 
	@Override
	public void fillTag(View parent) {
		// The keys stored here must match the ones fillView reads.
		viewMap.put("title", parent.findViewById(R.id.service_place_info_title));
		viewMap.put("address", parent.findViewById(R.id.service_place_info_address));
		viewMap.put("phone", parent.findViewById(R.id.service_place_info_phone));
		viewMap.put("distance", parent.findViewById(R.id.service_place_info_distance));
	}

}
