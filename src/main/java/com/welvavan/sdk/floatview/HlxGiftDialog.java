package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.Session;

/**
 * Dialog with two tabs, a gift list and the user's gift codes, sharing one list view and one
 * adapter; mType records which tab is showing.
 */
public class HlxGiftDialog extends Dialog {
    private Context mContext;

    public static final int GIFT_LIST = 0;
    public static final int GIFT_CODE = 1;

    private int mType;
    private int mWidth;
    private boolean mIsInit = false;

    private View mSplitBlock;
    private TextView mTvEmptyTip;

    private static final int PAGE_SIZE = 20;
    private ListView mListView;
    private GiftAdapter mGiftAdapter;
    private GiftCodeList mData;
    private UtilsEndlessListScrollListener mEndlessListener;
    private Handler mHandler;

    public int getWidth() {
        return mWidth;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public HlxGiftDialog(Context context) {
        super(context);
        mContext = context;
    }

    public HlxGiftDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected HlxGiftDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int hlx_layout_gift = HResources.layout("hlx_layout_gift");
        int split_left = HResources.id("split_left");
        int split_right = HResources.id("split_right");
        int tv_empty_tip = HResources.id("tv_empty_tip");
        int split_block = HResources.id("split_block");
        int iv_close = HResources.id("iv_close");
        int radio_group = HResources.id("radio_group");
        int list_view = HResources.id("list_view");
        int rb_gift_list = HResources.id("rb_gift_list");
        int rb_gift_code = HResources.id("rb_gift_code");
        int HorizontalExitAnimation = HResources.style("HorizontalExitAnimation");

        View giftView = LayoutInflater.from(mContext).inflate(hlx_layout_gift, null, false);
        final View splitLeft = giftView.findViewById(split_left);
        final View splitRight = giftView.findViewById(split_right);
        mTvEmptyTip = (TextView) giftView.findViewById(tv_empty_tip);
        mSplitBlock = giftView.findViewById(split_block);

        giftView.findViewById(iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RadioGroup radioGroup = (RadioGroup) giftView.findViewById(radio_group);
        mListView = (ListView) giftView.findViewById(list_view);
        // The list and its adapter are built before any tab can be checked, because the radio
        // listener and the data setters assume mGiftAdapter exists.
        initListView();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rb_gift_list) {
                    mType = GIFT_LIST;
                    splitLeft.setVisibility(View.VISIBLE);
                    splitRight.setVisibility(View.INVISIBLE);
                    // The gift list is fetched whole; shouldLoadData returns false for this tab,
                    // so scrolling never pages it.
                    HttpMgr.getInstance().getGiftList(mType, false);
                } else if (checkedId == rb_gift_code) {
                    mType = GIFT_CODE;
                    splitLeft.setVisibility(View.INVISIBLE);
                    splitRight.setVisibility(View.VISIBLE);

                    String token = Session.sharedSession().getToken();
                    // Switching to the code tab requires a session token; without one the tab
                    // still shows as selected, but nothing is requested and the old list stays.
                    if (UtilsFunction.empty(token)) {
                        UIHelper.toast(mContext, "会话失效,请重新登录");
                        return;
                    }

                    // The code tab always restarts from cursor 0, so a first page reported back
                    // with start equal to PAGE_SIZE scrolls the list to the top.
                    HttpMgr.getInstance().getGiftCode(0, PAGE_SIZE, GIFT_CODE);
                }
            }
        });

        getWindow().setWindowAnimations(HorizontalExitAnimation);
        setContentView(giftView);
        // isInit lets callers tell whether the views exist yet; before this point the setters
        // below would throw on null views.
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    private void initListView() {
        mGiftAdapter = new GiftAdapter(mContext, mHandler);
        mEndlessListener = new UtilsEndlessListScrollListener(mListView);
        mListView.setAdapter(mGiftAdapter);
        mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // The server's start value is the cursor for the next page; with no data yet,
                // paging begins at 0.
                int cursor = mData == null ? 0 : mData.start;
                HttpMgr.getInstance().getGiftCode(cursor, PAGE_SIZE, GIFT_CODE);
            }

            @Override
            public boolean shouldLoadData() {
                if (mType == GIFT_LIST) {
                    return false;
                } else {
                    // With no page loaded yet there is nothing to continue from, so the pending
                    // load state is cleared and no request is made.
                    if (mData == null) {
                        mEndlessListener.onLoadComplete();
                        return false;
                    }
                    // A positive more flag is the only signal that another page exists.
                    return mData.more > 0;
                }
            }
        });
        mListView.setOnScrollListener(mEndlessListener);
    }

    public GiftCodeList getData() {
        return mData;
    }

    public int getType() {
        return mType;
    }

    public void setEmptyTip(String emptyTip) {
        mTvEmptyTip.setVisibility(View.VISIBLE);
        mTvEmptyTip.setText(emptyTip);
    }

    public void hideEmptyTip() {
        mTvEmptyTip.setVisibility(View.GONE);
    }

    public void setGiftListData(GiftList info) {
        // toggling stackFromBottom moves the list back to its top
        if (!mListView.isStackFromBottom()) {
            mListView.setStackFromBottom(true);
        }
        mListView.setStackFromBottom(false);
        mGiftAdapter.setGiftListData(info.list);
    }

    public void onLoadComplete() {
        mEndlessListener.onLoadComplete();
    }

    public void setGiftCodeData(GiftCodeList info) {
        mData = info;
        mGiftAdapter.setGiftCodeData(info.list);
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

    public void setSplitBlockVisibility(int visible) {
        mSplitBlock.setVisibility(visible);
    }

    public void setGiftData(int giftId) {
        mGiftAdapter.getGift(giftId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The decor width is known only after layout; a zero width is not passed on, so the
        // adapter keeps its last good width.
        if (hasFocus && getWindow() != null && getWindow().getDecorView() != null) {
            mWidth = getWindow().getDecorView().getWidth();
            if (mWidth != 0) {
                mGiftAdapter.setDialogWidth(mWidth);
            }
        }
    }
}
