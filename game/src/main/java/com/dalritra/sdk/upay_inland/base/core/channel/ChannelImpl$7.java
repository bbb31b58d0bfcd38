/*
 * Dialog button handler that tells the game to log out and exit the app, passes false to
 * ChannelImpl.access$4, then records the session length through a new UPayGameStaticsImpl.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;

class ChannelImpl$7 implements DialogInterface.OnClickListener {
	final ChannelImpl channelImpl;

	private final UPayGameLogout logout;
	private final Activity activity;
	ChannelImpl$7(ChannelImpl aChannelImpl, UPayGameLogout logout, Activity activity) {
        this.channelImpl = aChannelImpl;
        this.logout = logout;
        this.activity = activity;
	}

	
	public void onClick(DialogInterface dialog, int whichButton) {
		// Unlike the other logout dialog handler, no non-null check on ChannelImpl.access$9 guards
		// this path, and the game's exit callback runs before the logout is recorded.
		logout.onLogoutSuccessAndDoExitApp();
		ChannelImpl.access$4(channelImpl,false);
		long logoutTime = UPayGameChannelHelper.getTime();
        long sessionSeconds = (logoutTime - ChannelImpl.access$10(channelImpl)) / 1000;
         new UPayGameStaticsImpl().recordGameOnLogout(ChannelImpl.access$3(channelImpl), ChannelImpl.access$2(channelImpl), "13", sessionSeconds+"", activity);
	}

}
