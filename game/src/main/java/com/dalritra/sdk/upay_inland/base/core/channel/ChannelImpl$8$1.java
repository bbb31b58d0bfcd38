/*
 * Worker thread that stamps the order with CNY currency and an empty channel transaction id, asks
 * the object from ChannelImpl.access$8 for a transaction id, and sends the outcome as a Message to
 * the handler from ChannelImpl.access$11.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.os.Message;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

class ChannelImpl$8$1 extends Thread {
	final ChannelImpl$8 outer;

	private final UserOrder product;
	private final Activity activity;
	private final UPayGamePay pay;
	ChannelImpl$8$1(ChannelImpl$8 aChannelImpl$8, UserOrder order, Activity activity, UPayGamePay pay) {
        this.outer = aChannelImpl$8;
        this.product = order;
        this.activity = activity;
        this.pay = pay;
	}

	 public void run() {

		 
 	       product.setCurrency("CNY");
 	        product.setChannelTransId("");
 			final String transId = ChannelImpl.access$8(outer.channelImpl).getTransId(product,  activity.getApplicationContext());

 			// A null or empty id sends what=2 carrying only the pay callback; any other id sends
 			// what=1 with an Object[] of callback and id, so the handler must unpack obj by what.
 			if (transId != null && !transId.isEmpty()){
         		Message msg = Message.obtain();
         		msg.what = 1;
         		msg.obj = new Object[]{pay,transId};
         		ChannelImpl.access$11(outer.channelImpl).sendMessage(msg);
         		// Runs after sendMessage, so the handler may act before this report finishes.
         		new UPayGameStaticsImpl().reportPayInfo(product, activity);

 			}else {
         		Message msg = Message.obtain();
         		msg.what = 2;
         		msg.obj = pay;
         		ChannelImpl.access$11(outer.channelImpl).sendMessage(msg);
 			}

	    }
}
