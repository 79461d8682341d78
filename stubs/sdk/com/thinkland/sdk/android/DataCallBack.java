package com.thinkland.sdk.android;

/**
 * STAND-IN for the Juhe SDK, which no registry serves: the answer to executeWithAPI. err is 0
 * with the body in result on success, else non-zero with the reason.
 */
public interface DataCallBack {
	void resultLoaded(int err, String reason, String result);
}
