/*
 * Bottom popup offering five share targets in a grid, each shown as an icon with a localized
 * title. The constructor inflates popup_share_layout, builds one map per target and binds the maps
 * through a SimpleAdapter. Grid item clicks go to the caller's listener, so the caller picks the
 * action by position. The cancel button and a release above the panel both dismiss the window.
 */
package com.galvito.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePopupWindow extends PopupWindow{
	private GridView mGridView;
	private Button cancelBtn;
	private View mMenuView;
	public SharePopupWindow(Context context,AdapterView.OnItemClickListener onItemClickListener){
		super(context);
	
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  mMenuView = inflater.inflate(R.layout.popup_share_layout, null);
		  mGridView = (GridView) mMenuView.findViewById(R.id.gv_video_share);
		  cancelBtn = (Button) mMenuView.findViewById(R.id.btn_share_cancel);
		  cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		  
		  // Each map holds an icon resource under "ItemImage" and a title under "ItemText", and
		  // these keys must match the from array given to the SimpleAdapter below. The order of
		  // insertion sets the positions the caller's listener receives, from 0 for the first map
		  // to 4 for the last.
		  ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		  HashMap<String, Object> mapweixin = new HashMap<String, Object>(); 
		  mapweixin.put("ItemImage", R.drawable.ic_share_item_wx); 
		  mapweixin.put("ItemText", context.getResources().getString(R.string.share_item_weixin)); 
		  lstImageItem.add(mapweixin); 
		  
		  HashMap<String, Object> mapwxfriend = new HashMap<String, Object>(); 
		  mapwxfriend.put("ItemImage", R.drawable.ic_share_item_friend); 
		  mapwxfriend.put("ItemText", context.getResources().getString(R.string.share_item_wx_friend)); 
		  lstImageItem.add(mapwxfriend); 
		  
		  HashMap<String, Object> mapqqfriend = new HashMap<String, Object>(); 
		  mapqqfriend.put("ItemImage", R.drawable.ic_share_item_qq); 
		  mapqqfriend.put("ItemText", context.getResources().getString(R.string.share_item_qq_friend)); 
		  lstImageItem.add(mapqqfriend); 
		  
		  HashMap<String, Object> mapqqzone = new HashMap<String, Object>(); 
		  mapqqzone.put("ItemImage", R.drawable.ic_share_item_zone); 
		  mapqqzone.put("ItemText", context.getResources().getString(R.string.share_item_qq_zone)); 
		  lstImageItem.add(mapqqzone); 
		  
		  HashMap<String, Object> mapsinawb = new HashMap<String, Object>(); 
		  mapsinawb.put("ItemImage", R.drawable.ic_share_item_wb); 
		  mapsinawb.put("ItemText", context.getResources().getString(R.string.share_item_sina_weibo)); 
		  lstImageItem.add(mapsinawb); 
		  
		  // Keys and view ids pair by array index: the integer under "ItemImage" is bound as an
		  // image resource into iv_popup_icon, and the string under "ItemText" goes into
		  // tv_popup_title.
		  SimpleAdapter saImageItems = new SimpleAdapter(context, lstImageItem, 
		      R.layout.share_item,  
		      new String[] {"ItemImage","ItemText"}, 
		      new int[] {R.id.iv_popup_icon,R.id.tv_popup_title}); 
		  mGridView.setAdapter(saImageItems); 
		  // A transparent selector removes the grid's default pressed highlight.
		  mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  
		  setContentView(mMenuView); 
		  mGridView.setOnItemClickListener(onItemClickListener);
  
	      //设置Popupwindow的宽
	      this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	      //设置Popupwindow的高
	      this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	      //设置Popupwindow可获取点击事件等
	      this.setFocusable(true);
	      //设置Popupwindow出现的动画
	      this.setAnimationStyle(R.style.AnimBottom);
	      //设置Popupwindow的背景颜色
	      ColorDrawable dw = new ColorDrawable(0xB0000000);
	      // A semi-transparent black fill with alpha 0xB0 shows around the content.
	      this.setBackgroundDrawable(dw);
	      //点击弹窗内容上方的区域时关闭
	      mMenuView.setOnTouchListener(new View.OnTouchListener() {  
        // On release, a touch whose y lies above the top of ll_popup_window dismisses the popup.
        // Returning true consumes every touch that reaches the content view itself, including
        // touches below that line.
        public boolean onTouch(View v, MotionEvent event) {  
            int height = mMenuView.findViewById(R.id.ll_popup_window).getTop();  
            int y=(int) event.getY();  
            if(event.getAction()==MotionEvent.ACTION_UP){  
                if(y<height){  
                    dismiss();  
                }  
            }                  
            return true;  
        }  
	      });
	}
	
}
