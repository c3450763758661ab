/*
 * Receives the Tencent tauth IUiListener callbacks for cancel, completion and error, and each
 * callback has an empty body.
 */
package com.syrorio.hellobaby;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ActivityLogin extends BaseActivity implements IUiListener{

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onComplete(JSONObject values) {
		
	}

	@Override
	public void onError(UiError e) {
		
	}
}
