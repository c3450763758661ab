/*
 * Validates a password and its confirmation typed into two EditText fields, showing a centered
 * short toast with the caller's hint at the first check that fails. checkIllegel runs the checks
 * in a fixed order: first field non-empty, first field matching RegUit.pwd, second field
 * non-empty, then both fields equal. It returns false at the first failure, so each call shows at
 * most one toast. The context given to the constructor is used for every toast.
 */
package com.syrorio.hellobaby.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class ModPwd {
	Context context;
	EditText edPwd1;
	EditText edPwd2;
	
	public ModPwd(Context context, EditText ed1, EditText ed2){
		this.context = context;
		edPwd1 = ed1;
		edPwd2 = ed2;
	}
	
	public boolean checkIllegel(String emptyPwdHint, String invalidPwdHint, String emptyConfrimHint, String notsamePwdHint) {
        if (cheEditEmpty(edPwd1, emptyPwdHint))
            return false;
        if (!checkInputVaild(edPwd1, RegUit.pwd,invalidPwdHint ))
            return false;
        if (cheEditEmpty(edPwd2, emptyConfrimHint))
            return false;
        if (!checkInputSame(edPwd1, edPwd2, notsamePwdHint))
            return false;
        return true;
    }

	/**
	 * Trims before testing, so a field holding only spaces counts as empty; note it returns true
	 * when empty, the opposite sense of the other checks.
	 */
	public boolean cheEditEmpty(EditText edit, String hint) {
		String s = edit.getText().toString().trim();
		if (s == null || s.length() == 0) {
			showCenterToast(context, hint);
			return true;
		}
		return false;
	}

	public boolean checkInputSame(EditText edit1, EditText edit2, String hint) {
		return checkInputSame(edit1.getText().toString(),
				edit2.getText().toString(), hint);
	}

	/**
	 * TextUtils.equals compares the raw, untrimmed text, so "abc" and "abc " differ and the hint
	 * toast is shown.
	 */
	public boolean checkInputSame(String edit1, String edit2, String hint) {
		if (!TextUtils.equals(edit1, edit2)) {
			showCenterToast(context, hint);
			return false;
		}
		return true;
	}

	public boolean checkInputVaild(EditText edit, String regx,
			String invaildHint) {
		if (!matches(edit, regx)) {
			showCenterToast(context, invaildHint);
			return false;
		}
		return true;

	}

	public static boolean matches(EditText input, String wildcard) {
		// String.matches needs the whole untrimmed text to fit the pattern, not just a part of it.
		return input.getText().toString().matches(wildcard);
	}
	private void showCenterToast(Context activity, String string) {
		Toast toast = Toast.makeText(activity,
				string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
