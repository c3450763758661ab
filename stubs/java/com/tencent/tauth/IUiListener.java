// Stand-in for Tencent's QQ SDK (open_sdk), which no registry serves: only what the app calls.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject values);

	void onError(UiError e);

	void onCancel();
}
