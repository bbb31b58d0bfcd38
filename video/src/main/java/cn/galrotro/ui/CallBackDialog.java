/*
 * Shows a confirmation dialog for one video. When the user confirms, it hands the video path and
 * list position from the constructor to the caller's listener with TYPE_OK, then closes. Cancel
 * only closes the dialog and does not call the listener. onCreate inflates the layout and wires
 * both buttons.
 */
package cn.galrotro.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvito.video.R;

public class CallBackDialog extends Dialog{
public static final int TYPE_OK=1;
public static final int TYPE_NO=2;
/**
* 定义结果回调
*/
private ResultBackListener resultBackListener;
String videoPath;
int position;
Context context;
/**
 * The listener must be non-null, because the confirm button calls it with no check.
 */
public CallBackDialog(Context context,ResultBackListener resultBackListener,String videoPath,int position){
	super(context, R.style.DialogStyle);
	this.context=context;
	this.resultBackListener=resultBackListener;
	this.videoPath=videoPath;
	this.position=position;
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	this.setContentView(R.layout.layout_del_video);	
	TextView tvCancel=(TextView) findViewById(R.id.dialog_cancel);
	TextView tvOk=(TextView) findViewById(R.id.dialog_ok);
	tvCancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CallBackDialog.this.dismiss();
		}
	});
	tvOk.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		// The same path and position given at construction are passed back, so the listener can
		// tell which item was confirmed.
		resultBackListener.callBack(TYPE_OK, videoPath,position);
			CallBackDialog.this.dismiss();
		}
	});
	super.onCreate(savedInstanceState);
}
	
/**
 * 定义结果回调接口
 */
public static interface ResultBackListener {
	
	/**
	 * 返回结果处理
	 * 
	 * @param result
	 */
	void callBack(int result,String videoPath,int position);
}
}
