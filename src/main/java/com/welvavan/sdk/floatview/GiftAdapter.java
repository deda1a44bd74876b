package com.welvavan.sdk.floatview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.HttpMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the gift dialog: the gifts, each claimed with its button, or the user's gift codes,
 * each copied with its button; whichever was set last shows.
 */
public class GiftAdapter extends BaseAdapter {
    private static final int TYPE_GIFT = 0;
    private static final int TYPE_CODE = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The type chooses the list, the count and the row layout together.
     */
    private int mType = TYPE_GIFT;
    private int mDialogWidth;
    private List<GiftList.GiftListBean> mGifts = new ArrayList<GiftList.GiftListBean>();
    private List<GiftCodeList.GiftCodeListBean> mCodes = new ArrayList<GiftCodeList.GiftCodeListBean>();

    public GiftAdapter(Context context, Handler handler) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setGiftListData(List<GiftList.GiftListBean> data) {
        // Switching types keeps the other list but stops showing it.
        mType = TYPE_GIFT;
        mGifts.clear();
        mGifts.addAll(data);
        notifyDataSetChanged();
    }

    public void setGiftCodeData(List<GiftCodeList.GiftCodeListBean> data) {
        mType = TYPE_CODE;
        mCodes.clear();
        mCodes.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Marks the gift claimed.
     */
    public void getGift(int giftId) {
        for (GiftList.GiftListBean item : mGifts) {
            if (item.id == giftId) {
                // This changes only the row here; nothing is sent to the server.
                item.got = 1;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The dialog's width: a row's text takes at most half of it, leaving room for its button.
     */
    public void setDialogWidth(int width) {
        mDialogWidth = width;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mType == TYPE_GIFT ? mGifts.size() : mCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mType == TYPE_GIFT ? mGifts.get(position) : mCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled rows with their own layout, because gift and code rows
        // differ.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, since only one list shows at a time.
        return mType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a row of the same type, so a reused row already has the layout
        // mType needs.
        if (convertView == null) {
            String layout = mType == TYPE_GIFT ? "hlx_adapter_gift" : "hlx_adapter_gift_code";
            convertView = mInflater.inflate(HResources.layout(layout), parent, false);
        }
        TextView title = (TextView) convertView.findViewById(HResources.id("tv_title"));
        TextView content = (TextView) convertView.findViewById(HResources.id("tv_content"));
        // The width is 0 until it is set, and then no limit is applied. A 600 px dialog gives each
        // text at most 300 px.
        if (mDialogWidth > 0) {
            title.setMaxWidth(mDialogWidth / 2);
            content.setMaxWidth(mDialogWidth / 2);
        }

        if (mType == TYPE_GIFT) {
            final GiftList.GiftListBean item = mGifts.get(position);
            TextView get = (TextView) convertView.findViewById(HResources.id("tv_get"));
            title.setText(item.title);
            content.setText(item.content);
            // A row with got at 0 has its button enabled with the claim text. Any other value
            // disables it and shows it as claimed.
            get.setEnabled(item.got == 0);
            get.setText(item.got == 0 ? "领取" : "已领取");
            // The listener is set on every bind, because a reused row would otherwise claim its
            // old gift.
            get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only sends the claim. The row is marked through getGift(int).
                    HttpMgr.getInstance().getGift(item.id);
                }
            });
        } else {
            final GiftCodeList.GiftCodeListBean item = mCodes.get(position);
            title.setText(item.title);
            // The row shows the code with a prefix, but the clipboard gets the bare cdkey.
            content.setText("激活码：" + item.cdkey);
            convertView.findViewById(HResources.id("tv_copy")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilsAndroid.copyToClipboard(item.cdkey);
                    UIHelper.toast(mContext, "已经复制到粘贴板");
                }
            });
        }
        return convertView;
    }
}
