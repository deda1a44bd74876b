package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsText;
import com.welvavan.sdk.login.HttpMgr;

/**
 * Dialog showing a paged list of either notices or system messages, chosen by the type given at
 * construction; a ViewSwitcher flips between the list (child 0) and one item's detail (child 1).
 */
public class HlxNoticeDialog extends Dialog implements NoticeAdapter.NoticeCallback {
    public static final int TYPE_NOTICE = 0;
    public static final int TYPE_SYSMSG = 1;

    private Context mContext;

    private int mWidth;
    private boolean mIsInit = false;

    private View mSplitBlock;
    private TextView mTvEmptyTip;

    private static final int PAGE_SIZE = 20;
    private ListView mListView;
    private NoticeAdapter mNoticeAdapter;
    private NoticeList mData;
    private UtilsEndlessListScrollListener mEndlessListener;
    private Handler mHandler;

    /**
     * Defaults to notices; only the three-argument constructor can select system messages, and the
     * type is fixed before onCreate builds the adapter.
     */
    private int mType = TYPE_NOTICE;

    private ViewSwitcher mSwNotice;
    private View mRlNoticeTitle;
    private TextView mNoticeTitle;
    private TextView mNoticeTime;
    private TextView mNoticeText;

    public int getWidth() {
        return mWidth;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public HlxNoticeDialog(Context context) {
        super(context);
        mContext = context;
    }

    public HlxNoticeDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        mContext = context;
        mType = type;
    }

    protected HlxNoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int hlx_layout_gift = HResources.layout("hlx_layout_notice");
        int tv_empty_tip = HResources.id("tv_empty_tip");
        int split_block = HResources.id("split_block");
        int iv_close = HResources.id("iv_close");
        int list_view = HResources.id("list_view");
        int HorizontalExitAnimation = HResources.style("HorizontalExitAnimation");
        int sw_notice = HResources.id("sw_notice");
        int rl_notice_title = HResources.id("rl_notice_title");
        int tv_notice_title = HResources.id("tv_notice_title");
        int tv_notice_time = HResources.id("tv_notice_time");
        int tv_notice_text = HResources.id("tv_notice_text");
        int tv_title = HResources.id("tv_title");
        int iv_gift_logo = HResources.id("iv_gift_logo");

        View view = LayoutInflater.from(mContext).inflate(hlx_layout_gift, null, false);
        mTvEmptyTip = (TextView) view.findViewById(tv_empty_tip);
        mSplitBlock = view.findViewById(split_block);

        view.findViewById(iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The close event is sent only for the notice type, so closing the system message
                // dialog notifies no one.
                if (isNotice()) {
                    // tell listeners the notice dialog was closed
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1294);
                }
            }
        });

        mListView = (ListView) view.findViewById(list_view);
        // initListView hands mType to the adapter, so the type must be final by this point.
        initListView();

        mSwNotice = (ViewSwitcher) view.findViewById(sw_notice);
        mRlNoticeTitle = view.findViewById(rl_notice_title);
        mNoticeTitle = (TextView) view.findViewById(tv_notice_title);
        mNoticeTime = (TextView) view.findViewById(tv_notice_time);
        mNoticeText = (TextView) view.findViewById(tv_notice_text);

        mRlNoticeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to the list refreshes the adapter so rows can redraw any state
                // changed while the detail was open.
                mSwNotice.setDisplayedChild(0);
                mNoticeAdapter.notifyDataSetChanged();
            }
        });

        // The layout is shared with notices; for system messages only the title text and logo are
        // swapped.
        if (!isNotice()) {
            TextView tv = (TextView) view.findViewById(tv_title);
            ImageView iv = (ImageView) view.findViewById(iv_gift_logo);
            tv.setText("系统消息");
            iv.setImageResource(HResources.drawable("hlx_sysmsg_logo"));
        }

        getWindow().setWindowAnimations(HorizontalExitAnimation);
        setContentView(view);
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    private void initListView() {
        mNoticeAdapter = new NoticeAdapter(mContext, mHandler, this, mType);
        mEndlessListener = new UtilsEndlessListScrollListener(mListView);
        mListView.setAdapter(mNoticeAdapter);
        mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // The same cursor is used for both types; only the request differs, as chosen by
                // mType.
                int cursor = mData == null ? 0 : mData.start;
                if (isNotice()) {
                    HttpMgr.getInstance().getNoticeList(cursor, PAGE_SIZE);
                } else {
                    HttpMgr.getInstance().getSysMsgList(cursor, PAGE_SIZE);
                }
            }

            @Override
            public boolean shouldLoadData() {
                // With no page loaded yet there is nothing to continue from, so the pending load
                // state is cleared and no request is made.
                if (mData == null) {
                    mEndlessListener.onLoadComplete();
                    return false;
                }
                return mData.more > 0;
            }
        });
        mListView.setOnScrollListener(mEndlessListener);
    }

    public NoticeList getData() {
        return mData;
    }

    public void setEmptyTip(String emptyTip) {
        mTvEmptyTip.setVisibility(View.VISIBLE);
        mTvEmptyTip.setText(emptyTip);
    }

    public void hideEmptyTip() {
        mTvEmptyTip.setVisibility(View.GONE);
    }

    public void setData(NoticeList info) {
        mData = info;
        mNoticeAdapter.setData(info.list);
        // start is the cursor after this page, so it equals PAGE_SIZE only for the first page,
        // e.g. offset 0 plus 20 items gives 20.
        if (info.start == PAGE_SIZE) {
            // first page loaded: move the list back to its top
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
        }
    }

    public void onLoadComplete() {
        mEndlessListener.onLoadComplete();
    }

    public void setSplitBlockVisibility(int visible) {
        mSplitBlock.setVisibility(visible);
    }

    public void setGiftData(int giftId) {
        mNoticeAdapter.getGift(giftId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getWindow() != null && getWindow().getDecorView() != null) {
            // Unlike the gift dialog, the width is stored here but not pushed to the adapter.
            mWidth = getWindow().getDecorView().getWidth();
        }
    }

    @Override
    public void showDetail(NoticeList.NoticeListBean noticeListBean) {
        mNoticeTitle.setText(noticeListBean.title);
        // Notices show when they were last updated, while system messages show when they were
        // created.
        mNoticeTime.setText(isNotice() ? UtilsText.smartTime(noticeListBean.updateTime) : UtilsText.smartTime(noticeListBean.createTime));
        mNoticeText.setText(noticeListBean.content);
        mSwNotice.setDisplayedChild(1);
    }

    public boolean isNotice() {
        return mType == TYPE_NOTICE;
    }
}
