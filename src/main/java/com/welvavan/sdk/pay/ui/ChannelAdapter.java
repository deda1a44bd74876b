/*
 * Backs a list of payment channels, showing each channel's title in a TextView with a cross
 * drawable on its right when its onSelect is positive. The constructor loads and sizes that
 * drawable once. getView reuses rows through a ViewHolder tag and puts the channel on its
 * TextView, so one shared click listener can pass code, title and status to the caller's callback.
 */
package com.welvavan.sdk.pay.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.pay.ChannelInfos;

import java.util.List;

public class ChannelAdapter extends BaseAdapter{
	private ItemCallback mCallback = null;
	private LayoutInflater mInflater;
	private List<ChannelInfos.ChannelInfo> mData;
	private Drawable mDrawable = null;
	public ChannelAdapter(Context c, List<ChannelInfos.ChannelInfo> objects, ItemCallback callback){
		mData = objects;
		mInflater = LayoutInflater.from(c);
		mCallback = callback;
		int id_ic_cross = HResources.drawable("hlx_ic_cross");
		mDrawable = c.getResources().getDrawable(id_ic_cross);
		if(mDrawable != null){
			// setCompoundDrawables draws nothing without bounds, so they are fixed here to the
			// drawable's minimum size.
			mDrawable.setBounds(0, 0,
					mDrawable.getMinimumWidth(),
					mDrawable.getMinimumHeight());
		}
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			final int id_layout = HResources.layout("hlx_channelitem");
			final int id_name = HResources.id("tv_name");
			convertView = mInflater.inflate(id_layout, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView)convertView.findViewById(id_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		final ChannelInfos.ChannelInfo item = (ChannelInfos.ChannelInfo)getItem(position); 
		holder.tv_name.setText(item.title);
		// A recycled row may still show the cross from an earlier item, so it is cleared before
		// the cross is set only for onSelect above zero.
		holder.tv_name.setCompoundDrawables(null, null, null, null);
		if(item.onSelect > 0){
            holder.tv_name.setCompoundDrawables(null, null, mDrawable, null);
		}else{
			holder.tv_name.setCompoundDrawables(null, null, null, null);
		}
		// The shared listener reads the clicked channel back from this tag.
		holder.tv_name.setTag(item);
		holder.tv_name.setOnClickListener(clickListener);
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv_name;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Clicks do nothing on an untagged view or when the adapter was built with a null
			// callback.
			if(view.getTag() == null || mCallback == null){
				return ;
			}
			final ChannelInfos.ChannelInfo item = (ChannelInfos.ChannelInfo)view.getTag();
			mCallback.OnClick(item.code, item.title, item.status);
		}		
	};
	
	public interface ItemCallback{
		public void OnClick(final String code, final String title, final int status);
	}
}
