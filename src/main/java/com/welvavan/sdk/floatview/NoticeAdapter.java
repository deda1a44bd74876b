package com.welvavan.sdk.floatview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsText;
import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the notice dialog: notices or system messages, each opening its detail. A notice
 * is read once opened: SessionStorage keeps the newest read id of each notice type, and a row
 * newer than that shows a dot.
 */
public class NoticeAdapter extends BaseAdapter {

    public interface NoticeCallback {
        void showDetail(NoticeList.NoticeListBean noticeListBean);
    }

    private LayoutInflater mInflater;
    private NoticeCallback mCallback;
    private boolean mIsNotice;
    private List<NoticeList.NoticeListBean> mData = new ArrayList<NoticeList.NoticeListBean>();

    /**
     * Only the type decides the notice behaviour: dots, read marking and which time is shown.
     */
    public NoticeAdapter(Context context, Handler handler, NoticeCallback callback, int type) {
        mInflater = LayoutInflater.from(context);
        mCallback = callback;
        mIsNotice = type == HlxNoticeDialog.TYPE_NOTICE;
    }

    /**
     * The rows are copied, so later changes to the caller's list do not show. A null list throws
     * in addAll.
     */
    public void setData(List<NoticeList.NoticeListBean> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Marks the notice with the id read.
     */
    public void getGift(int id) {
        // Every row with a matching id is marked read. The redraw runs even when none matches.
        for (NoticeList.NoticeListBean item : mData) {
            if (item.id == id) {
                read(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows get every field and the click listener reset below, so no stale item leaks
        // through.
        if (convertView == null) {
            convertView = mInflater.inflate(HResources.layout("hlx_adapter_notice"), parent, false);
        }
        final NoticeList.NoticeListBean item = mData.get(position);
        ((TextView) convertView.findViewById(HResources.id("tv_title"))).setText(item.title);
        ((TextView) convertView.findViewById(HResources.id("tv_time")))
                .setText(UtilsText.smartTime(mIsNotice ? item.updateTime : item.createTime));
        convertView.findViewById(HResources.id("iv_dot"))
                .setVisibility(mIsNotice && item.id > readId(item.type) ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a system message never changes the stored read ids.
                if (mIsNotice) {
                    read(item);
                }
                mCallback.showDetail(item);
            }
        });
        return convertView;
    }

    /**
     * Type 0 is global and type 1 is agent. Any other value falls to game.
     */
    private static long readId(int type) {
        SessionStorage storage = SessionStorage.shareInstance();
        if (type == 0) {
            return storage.getReadGlobalNotice();
        } else if (type == 1) {
            return storage.getReadAgentNotice();
        }
        return storage.getReadGameNotice();
    }

    private static void read(NoticeList.NoticeListBean item) {
        // The read id only moves forward. With 12 stored, opening 9 keeps 12, while opening 15
        // stores 15 and clears the dots of 13 and 14 as well.
        if (item.id <= readId(item.type)) {
            return;
        }
        SessionStorage storage = SessionStorage.shareInstance();
        if (item.type == 0) {
            storage.setReadGlobalNotice(item.id);
        } else if (item.type == 1) {
            storage.setReadAgentNotice(item.id);
        } else {
            storage.setReadGameNotice(item.id);
        }
    }
}
