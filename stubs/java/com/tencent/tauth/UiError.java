// Stand-in for Tencent's QQ SDK (open_sdk), which no registry serves: only what the app calls.
package com.tencent.tauth;

/**
 * Empty in this stub; the SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
