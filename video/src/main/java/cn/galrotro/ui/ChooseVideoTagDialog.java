/*
 * Lets the user pick one tag from a list and reports the pick to the sharing activity. The adapter
 * keeps a map from row index to checked flag, and a row tap toggles that row through the adapter
 * after clearing the others, so at most one row is checked. Confirm collects the checked rows in
 * list order and passes them to chooseTagResult(true, ...), or shows a toast and stays open if
 * none is checked. Cancel passes false and null, then closes.
 */
package cn.galrotro.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galrotro.model.VideoTagModel;

import com.galvito.video.R;
import com.galvito.video.TlShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseVideoTagDialog extends Dialog implements View.OnClickListener {
	Context context;
	TextView dialog_cancel, dialog_ok;
	ListView lv_choose_video_tag_tagList;
	MyChooseVideoTagAdapter myChooseVideoTagAdapter;
	ArrayList<VideoTagModel> tagList;
	TlShareActivity tlShareActivity;

	public ChooseVideoTagDialog(Context context,
			ArrayList<VideoTagModel> tagList, TlShareActivity tlShareActivity) {
		super(context, R.style.DialogStyle);
		// The layout is set here, in the constructor, so the findViewById calls in initView find
		// their views.
		this.setContentView(R.layout.choose_video_tag);
		this.setCanceledOnTouchOutside(false);// 点击dialog之外，dialog不消失
		this.tagList = tagList;
		this.context = context;
		this.tlShareActivity = tlShareActivity;
		initView();

	}

	private void initView() {
		lv_choose_video_tag_tagList = (ListView) findViewById(R.id.lv_choose_video_tag_tagList);
		// The adapter holds the same tagList, so keys in its selection map match the tagList
		// indices that getChoosed reads.
		myChooseVideoTagAdapter = new MyChooseVideoTagAdapter(tagList, context);
		lv_choose_video_tag_tagList.setAdapter(myChooseVideoTagAdapter);
		lv_choose_video_tag_tagList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						myChooseVideoTagAdapter.setChecked(position);
						// dialog_ok is assigned further down, but this listener only runs on a
						// later tap, so the field is set by then. Any tap turns the confirm text
						// to the highlight colour, even a tap that unchecks.
						dialog_ok.setTextColor(Color.parseColor("#ff7319"));
					}
				});

		dialog_cancel = (TextView) findViewById(R.id.dialog_cancel);
		dialog_ok = (TextView) findViewById(R.id.dialog_ok);
		dialog_cancel.setOnClickListener(this);
		dialog_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			tlShareActivity.chooseTagResult(false, null);
			dismiss();
			break;
		case R.id.dialog_ok:
			getChoosed();
			break;

		default:
			break;
		}
	}

	/**
	 * Walks tagList by index and keeps the rows whose map entry is true. For example, the map
	 * {0:false, 1:true, 2:false} yields only tag 1.
	 */
	private void getChoosed() {
		List<VideoTagModel> videoTagModels = new ArrayList<VideoTagModel>();
		HashMap<Integer, Boolean> map = myChooseVideoTagAdapter
				.getIsSelected();
		for (int i = 0; i < tagList.size(); i++) {
			if (map.containsKey(i) && map.get(i)) {
				videoTagModels.add(tagList.get(i));
			}

		}
		if (videoTagModels.size() > 0) {
			tlShareActivity.chooseTagResult(true, videoTagModels);
			dismiss();
		} else {
			Toast.makeText(context, "请最少选择一个标签!", Toast.LENGTH_SHORT).show();
		}
	}

	class MyChooseVideoTagAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private ArrayList<VideoTagModel> list;
		private HashMap<Integer, Boolean> isSelected;

		public MyChooseVideoTagAdapter(ArrayList<VideoTagModel> list,
				Context context) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			isSelected = new HashMap<Integer, Boolean>();
			initData();

		}

		// 初始化isSelected的数据
		private void initData() {
			// Every index from 0 to size-1 starts as false, so get(position) has a value to unbox
			// in getView and setChecked.
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.choose_video_tag_item,
						null);
				holder.tv_tagName = (TextView) convertView
						.findViewById(R.id.tv_tagName);
				holder.cb_checkTag = (CheckBox) convertView
						.findViewById(R.id.cb_checkTag);
				holder.ll_tag = (LinearLayout) convertView
						.findViewById(R.id.ll_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_tagName.setText(list.get(position).getTagName());
			// Both branches set a colour because a recycled row would otherwise keep the previous
			// row's colour.
			if (getIsSelected().get(position)) {
				holder.tv_tagName.setTextColor(Color.parseColor("#ff7319"));
			} else {
				holder.tv_tagName.setTextColor(Color.parseColor("#443f3f"));
			}
			holder.cb_checkTag.setChecked(getIsSelected().get(position));
			// The checkbox only reflects the map; changing the selection goes through the row tap.
			holder.cb_checkTag.setClickable(false);
			return convertView;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		// 根据position的改变Boolean值，然后刷新UI
		public void setChecked(int position) {
			boolean checked = isSelected.get(position);
			if (!checked) {
				for (Integer key : isSelected.keySet()) {
					isSelected.put(key, false);
				}
				isSelected.put(position, true);
			} else {
				isSelected.put(position, !checked);
			}
			notifyDataSetChanged();

		}

		private class ViewHolder {
			TextView tv_tagName;
			CheckBox cb_checkTag;
			LinearLayout ll_tag;
		}

	}
}
