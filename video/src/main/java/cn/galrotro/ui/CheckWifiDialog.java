/*
 * Shows a confirm-or-cancel dialog built from the check_wifi layout. The confirm button reports
 * TYPE_OK to the listener given at construction and then dismisses the dialog. The cancel button
 * only dismisses, so the listener is not told about a cancel.
 */
package cn.galrotro.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvito.video.R;

public class CheckWifiDialog extends Dialog{
	public static final int TYPE_OK=1;
	public static final int TYPE_NO=2;
	/**
	* 定义结果回调
	*/
	private WifiResultBackListener resultBackListener;
	Context context;
	/**
	 * The listener must be non-null, because the confirm button calls it with no check.
	 */
	public CheckWifiDialog(Context context,WifiResultBackListener resultBackListener){
		super(context, R.style.DialogStyle);
		this.context=context;
		this.resultBackListener=resultBackListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.check_wifi);	
		TextView tvCancel=(TextView) findViewById(R.id.dialog_cancel);
		TextView tvOk=(TextView) findViewById(R.id.dialog_ok);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckWifiDialog.this.dismiss();
			}
		});
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The callback runs before dismiss, so the listener executes while the dialog is still
			// showing.
			resultBackListener.callBack(TYPE_OK);
				CheckWifiDialog.this.dismiss();
			}
		});
		super.onCreate(savedInstanceState);
	}
		
	/**
	 * 定义结果回调接口
	 */
	public static interface WifiResultBackListener {
		
		/**
		 * 返回结果处理
		 * 
		 * @param result
		 */
		void callBack(int result);
	}
}
