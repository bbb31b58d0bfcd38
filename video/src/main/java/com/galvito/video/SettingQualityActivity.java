/*
 * Lets the user choose video clarity between standard definition and HD, and stores the choice as
 * a single character in clarity.txt under Constants.ROOTPATH. onCreate reads the stored value into
 * curState and sets the two checkbox images to match. Each row tap goes through changeState, which
 * rewrites the file and swaps the images only when the choice actually changes. The value "2"
 * means standard definition, and any other value is treated as HD.
 */
package com.galvito.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;

public class SettingQualityActivity extends BaseActivity implements View.OnClickListener{
    Button btn_cancel;
    RelativeLayout rl_quality_Standard_definition,rl_quality_hd;
    ImageView iv_quality_hd,iv_quality_Standard_definition;
    /**
     * Holds the current clarity; it starts at "2" so that a failed file read leaves standard
     * definition selected.
     */
    private String curState = "2";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_quality);
        initView();

        // If the read throws, curState keeps "2"; if it returns null or an empty string, the next
        // line sets "1", so an empty file shows HD checked.
        try {
            curState = Utils.readFileAsString(Constants.ROOTPATH + File.separator + "clarity.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(curState)) curState = "1";
        // For "2" the checkbox backgrounds stay as the layout defines them; any other value, such
        // as "1", marks HD checked.
        if (!curState.equals("2")) {
            iv_quality_hd.setBackgroundResource(R.drawable.checkbox_video_checked);
            iv_quality_Standard_definition.setBackgroundResource(R.drawable.checkbox_video_normal);
        }
    }

    private void initView() {
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        rl_quality_Standard_definition = (RelativeLayout) findViewById(R.id.rl_quality_Standard_definition);
        rl_quality_hd = (RelativeLayout) findViewById(R.id.rl_quality_hd);


        btn_cancel.setOnClickListener(this);
        rl_quality_Standard_definition.setOnClickListener(this);
        rl_quality_hd.setOnClickListener(this);

        iv_quality_hd = (ImageView) findViewById(R.id.iv_quality_hd);
        iv_quality_Standard_definition = (ImageView) findViewById(R.id.iv_quality_Standard_definition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.rl_quality_Standard_definition:
                changeState("2");
                break;
            case R.id.rl_quality_hd:
                changeState("1");
                break;
        }
    }

    /**
     * Tapping the row that is already selected does nothing, so the file is written only on a real
     * change; with curState "1", a tap on standard definition writes "2" and checks its box.
     */
    private void changeState(String state) {
        if (!state.equals(curState)) {
            curState = state;
            if (state.equals("2")) {
                FileUtils.writeFileData(Constants.ROOTPATH + File.separator + "clarity.txt", "2");
                iv_quality_hd.setBackgroundResource(R.drawable.checkbox_video_normal);
                iv_quality_Standard_definition.setBackgroundResource(R.drawable.checkbox_video_checked);
            } else {
                FileUtils.writeFileData(Constants.ROOTPATH + File.separator + "clarity.txt", "1");
                iv_quality_hd.setBackgroundResource(R.drawable.checkbox_video_checked);
                iv_quality_Standard_definition.setBackgroundResource(R.drawable.checkbox_video_normal);
            }
        }
    }
}
