/*
 * Runnable that calls the Lua back-press handler when run; it does not keep the host it is given.
 */
package com.utils.sdk;

import com.utils.tools.CommonTools;

class PressBackTask implements Runnable {
	
	PressBackTask(SdkHost host) {
	
	}

	@Override
	public void run() {
		CommonTools.callLuaPressBack();
	}

}
