package com.baidu.location;

/**
 * STAND-IN for the Baidu location SDK (a device service, not served by any registry): told each
 * position while the client is started.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
