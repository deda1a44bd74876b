/*
 * List adapter that shows CustomerBean entries as rows of "title: content", each with a copy view
 * that puts the entry's content on the clipboard. Rows are reused through a ViewHolder stored in
 * the row's tag. One shared click listener finds its item through the tag on the copy view.
 * setData replaces the list the adapter reads from.
 */
package com.welvavan.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.floatview.CustomerBean;
import com.welvavan.sdk.framework.base.HResources;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Owned by the adapter and never reassigned; setData only clears and refills it, so it is
     * never null here.
     */
    private List<CustomerBean> mData = new ArrayList<CustomerBean>();

    public CustomerAdapter(Context ctx) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Plain List.get, so a position outside 0..size-1 throws IndexOutOfBoundsException.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views are looked up once. A recycled row gets its holder
        // back from the tag instead.
        if (convertView == null) {
            int id_adapter_customer = HResources.layout("hlx_adapter_customer");
            // The title id is resolved but unused; the title is shown inside the content text
            // instead.
            HResources.id("tv_title");
            int id_tv_content = HResources.id("tv_content");
            int id_tv_copy = HResources.id("tv_copy");

            convertView = mInflater.inflate(id_adapter_customer, parent, false);
            holder = new ViewHolder();
            holder.tv_content = (TextView) convertView.findViewById(id_tv_content);
            holder.tv_copy = (TextView) convertView.findViewById(id_tv_copy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerBean item = (CustomerBean) getItem(position);
        // For title "QQ" and content "12345" the row reads "QQ: 12345".
        holder.tv_content.setText(item.title + ": " + item.content);
        // The tag is reset on every bind, so a recycled row copies its current item, not the one
        // it showed before.
        holder.tv_copy.setTag(item);
        holder.tv_copy.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Copies the given entries into the adapter's own list, and a null argument throws from
     * addAll. It does not call notifyDataSetChanged, so a caller that wants the list redrawn must
     * do that.
     */
    public void setData(List<CustomerBean> data) {
        mData.clear();
        mData.addAll(data);
    }

    static class ViewHolder {
        TextView tv_content;
        TextView tv_copy;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignores a click on a copy view that has no bean attached.
            if (view.getTag() == null) {
                return;
            }
            CustomerBean item = (CustomerBean) view.getTag();
            UtilsAndroid.copyToClipboard(item.content);
            UIHelper.toast(mContext, "已经复制到粘贴板");
        }
    };

}
