/*
 * Shows a dialog with two buttons that records a video clarity choice as a one-character code in
 * clarity.txt under Constants.ROOTPATH, then dismisses itself. The dialog only writes the file and
 * never reads it back, so any code that reads it must agree with the values used here.
 */
package cn.galrotro.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvito.video.Constants;
import com.galvito.video.FileUtils;
import com.galvito.video.R;

import java.io.File;

public class SetClarityDialog extends Dialog {
	/**
	 * 页面回调
	 */
	public interface ResultBackListener {
		void callBack(int code, String content);
	}

	Context context;

	public SetClarityDialog(Context context) {
		super(context, R.style.DialogStyle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViewById, or both button lookups return null.
		this.setContentView(R.layout.layout_edit_recordclarity);

		Button content_set_To_Standard_Definition = (Button) findViewById(R.id.content_set_To_Standard_Definition);
		Button content_set_To_HD = (Button) findViewById(R.id.content_set_To_HD);

		content_set_To_Standard_Definition
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String clarityFile = Constants.ROOTPATH + File.separator
								+ "clarity.txt";// 保存视频清晰度的地址
						// Standard definition is stored as "2".
						FileUtils.writeFileData(clarityFile, "2");

						SetClarityDialog.this.dismiss();
					}
				});

		content_set_To_HD.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String clarityFile = Constants.ROOTPATH + File.separator
						+ "clarity.txt";// 保存视频清晰度的地址
				// HD is stored as "1".
				FileUtils.writeFileData(clarityFile, "1");
				SetClarityDialog.this.dismiss();
			}
		});
		super.onCreate(savedInstanceState);
	}

}
