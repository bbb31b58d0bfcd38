/*
 * Lets the user edit their nickname. The field opens with the stored user name, with the cursor at
 * its end. Complete rejects a blank name with a toast. Otherwise it commits the trimmed name to
 * the default preferences under "ChangeNickName" and closes the screen. Cancel closes without
 * saving anything.
 */
package com.galvito.video;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Edits the user's nickname. The new name is left in the default preferences under
 * "ChangeNickName", where YxtlMainActivity picks it up on resume and posts it.
 */
public class ChangeNickName extends BaseActivity implements View.OnClickListener {
	private EditText etName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nickname);
		etName = (EditText) findViewById(R.id.et_change_nickName_name);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		Button btnComplete = (Button) findViewById(R.id.btn_complete);
		btnCancel.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		// Both the dao and its name are checked, so with no user the field opens empty.
		if (app.getUserDao() != null && app.getUserDao().getUserName() != null) {
			etName.setText(app.getUserDao().getUserName());
			etName.setSelection(etName.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_complete:
			// Trimming first makes an all-space name such as "   " count as empty and get
			// rejected.
			String name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(that, getResources().getString(R.string.nickname_hini), Toast.LENGTH_SHORT).show();
				return;
			}
			// commit writes synchronously, so the name is stored before finish closes the screen.
			PreferenceManager.getDefaultSharedPreferences(that).edit()
					.putString("ChangeNickName", name).commit();
			finish();
			break;
		default:
			break;
		}
	}
}
