/*
 * Dialog button handler that, when ChannelImpl.access$9 returns non-null, records a logout with
 * the elapsed session time, tells the game to release the user and passes false to
 * ChannelImpl.access$4; otherwise it only shows a long toast asking the player to log in first.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;

class ChannelImpl$6 implements DialogInterface.OnClickListener {
	final ChannelImpl channelImpl;

	private final Activity activity;
    private final UPayGameLogout logout;
	ChannelImpl$6(ChannelImpl aChannelImpl, Activity activity, UPayGameLogout logout) {
        this.channelImpl = aChannelImpl;
        this.activity = activity;
        this.logout = logout;
	}

	
	public void onClick(DialogInterface dialog, int whichButton) {
		if(ChannelImpl.access$9(channelImpl)!=null){
            long logoutTime = UPayGameChannelHelper.getTime();
            // Whole seconds by integer division, e.g. a difference of 95,800 from the access$10
            // value gives 95.
            long sessionSeconds = (logoutTime - ChannelImpl.access$10(channelImpl)) / 1000;
            ChannelImpl.access$8(channelImpl).recordGameOnLogout(ChannelImpl.access$3(channelImpl), ChannelImpl.access$2(channelImpl), "13", sessionSeconds+"", activity);
            logout.onLogoutSuccessAndDoReleaseUser();
			ChannelImpl.access$4(channelImpl,false);
		}else{
			Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
		}
	}

   

}
