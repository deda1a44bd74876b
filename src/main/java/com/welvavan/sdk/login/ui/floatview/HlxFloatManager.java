package com.welvavan.sdk.login.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welvavan.sdk.NoticeType;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.BottomDialog;
import com.welvavan.sdk.floatview.BulletinBean;
import com.welvavan.sdk.floatview.CustomerList;
import com.welvavan.sdk.floatview.GiftCodeList;
import com.welvavan.sdk.floatview.GiftCodeRes;
import com.welvavan.sdk.floatview.GiftList;
import com.welvavan.sdk.floatview.HlxBulletinDialog;
import com.welvavan.sdk.floatview.HlxCustomerDialog;
import com.welvavan.sdk.floatview.HlxGiftDialog;
import com.welvavan.sdk.floatview.HlxNoticeDialog;
import com.welvavan.sdk.floatview.HlxRebateDialog;
import com.welvavan.sdk.floatview.HlxUserDialog;
import com.welvavan.sdk.floatview.MarqueeBean;
import com.welvavan.sdk.floatview.MarqueeList;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.utils.SessionStorage;

public class HlxFloatManager
{
  private static final String TAG = "HlxFloatManager";

  private Activity mContext;
  private PreferenceManager mPreferenceManager;
  private WindowManager windowManager;
  private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
  private WindowManager.LayoutParams windowParams_marquee = new WindowManager.LayoutParams();
  private HlxFloatView floatView = null;
  private View popupView;
  private PopupWindow popupWindow;
  private boolean isDisplay = false;

  public HlxFloatManager(Activity context){
    mContext = context;
  }

  private static final int PAGE_SIZE = 20;

  private static final int GET_MARQUEE = 2;
  private static final int SHOW_MARQUEE = 3;
  private static final int HIDE_MARQUEE = 4;
  private static final int COUNT_MSG = 5;

  private static final int GET_MARQUEE_INTERVAL = 300*1000; //重新获取跑马灯信息的间隔
  private static final int SHOW_MARQUEE_INTERVAL = 120*1000; //根据本地接口计算当前的跑马灯信息显示周期
  private static final int COUNT_MSG_INTERVAL = 120*1000; //查询近期未读消息数量

  private HlxRebateDialog mHlxRebateDialog;
  private BottomDialog mBottomDialog;
  private HlxCustomerDialog mHlxCustomerDialog;
  private HlxGiftDialog mHlxGiftDialog;
  private HlxNoticeDialog mHlxNoticeDialog;
  private HlxBulletinDialog mHlxBulletinDialog;
  private HlxNoticeDialog mSysMsgDialog;
  private Runnable mRunnable;

  private void initDialog()
  {
    mHlxGiftDialog = new HlxGiftDialog(mContext,  HResources.style("Dialog"));
    mHlxGiftDialog.setHandler(mHandler);
    mHlxCustomerDialog = new HlxCustomerDialog(mContext, HResources.style("Dialog"));
    mHlxNoticeDialog = new HlxNoticeDialog(mContext, HResources.style("Dialog"), HlxNoticeDialog.TYPE_NOTICE);
    mHlxBulletinDialog = new HlxBulletinDialog(mContext,  HResources.style("Dialog"));
    mBottomDialog = new BottomDialog(mContext,  HResources.style("LightDialog"));
    mSysMsgDialog = new HlxNoticeDialog(mContext, HResources.style("Dialog"), HlxNoticeDialog.TYPE_SYSMSG);

    mRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        mBottomDialog.dismiss();
      }
    };
  }

  private Animation rebateAnimEnter, giftAnimEnter, profileAnimEnter, serviceAnimEnter, noticeAnimEnter;
  private Animation rotationEnter;
  private Animation rebateAnimExit, giftAnimExit, profileAnimExit, serviceAnimExit, noticeAnimExit;

  private void initAnimation()
  {
    /* Enter */
    rebateAnimEnter = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_enter"));
    giftAnimEnter = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_enter"));
    profileAnimEnter = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_enter"));
    serviceAnimEnter = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_enter"));
    noticeAnimEnter = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_enter"));
    rotationEnter = new RotateAnimation(-30f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotationEnter.setFillAfter(true);
    rotationEnter.setDuration(300);

    /* Exit */
    rebateAnimExit = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_exit"));
    giftAnimExit = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_exit"));
    profileAnimExit = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_exit"));
    serviceAnimExit = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_exit"));
    noticeAnimExit = AnimationUtils.loadAnimation(mContext, HResources.anim("hlx_popup_exit"));
  }


  /**
   * This handler is bound to the main looper, so every scheduled task here touches views on the UI
   * thread. GET_MARQUEE, SHOW_MARQUEE and COUNT_MSG each re-arm themselves after running. They
   * repeat until destory() clears the queue.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()){

    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what) {

        case GET_MARQUEE:
          HttpMgr.getInstance().getMarqueeList(false);
          // The next fetch is queued whether or not this request succeeds. The poll therefore
          // keeps its 300 s period regardless of network results.
          mHandler.postDelayed( new Runnable() {
            public void run() {
              mHandler.sendEmptyMessage(GET_MARQUEE);
            }
          }, GET_MARQUEE_INTERVAL);
          break;

        case SHOW_MARQUEE:
          showMarquee( false );

          mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
              mHandler.sendEmptyMessage(SHOW_MARQUEE);
            }

          }, SHOW_MARQUEE_INTERVAL );
          break;

        case HIDE_MARQUEE:
          if( floatMarqueeView != null)
          {
            floatMarqueeView.setVisibility(View.GONE);
          }
          break;

        case COUNT_MSG:
          HttpMgr.getInstance().getMsgCount();
          mHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              mHandler.sendEmptyMessage(COUNT_MSG);
            }
          }, COUNT_MSG_INTERVAL);
          break;

        default:
          break;

      }
    }
  };



  /**
   * Builds the float button and the marquee overlay only once. Later calls return early until
   * destory() resets isDisplay. The marquee view is added hidden, and showMarquee makes it visible
   * only when there is something to display.
   */
  public void create()
  {
    if( true == isDisplay ) {
      /* already created */
      return;
    }

    // init() must run before the views are created. It supplies windowManager, the dialogs and the
    // event callback that the later requests report back through.
    init();

    //添加到window上.
    floatView = new HlxFloatView(mContext, windowParams, windowManager);
    floatView.setNoDuplicateClickListener(floatViewClick);
    windowManager.addView(floatView, windowParams);
    isDisplay = true;

    floatMarqueeView = new HlxFloatMarqueeView(mContext, windowParams_marquee, windowManager);
    windowManager.addView(floatMarqueeView, windowParams_marquee);
    floatMarqueeView.setVisibility(View.GONE);

    HttpMgr.getInstance().getGiftList(HlxGiftDialog.GIFT_LIST, true);
    HttpMgr.getInstance().getMarqueeList( true );
    HttpMgr.getInstance().getNoticeList( 0, HlxFloatManager.PAGE_SIZE );
    HttpMgr.getInstance().getMsgCount();
    // The message count is requested directly and then again by COUNT_MSG right away. From then on
    // it repeats every 120 s.
    mHandler.sendEmptyMessage( HlxFloatManager.COUNT_MSG );
  }

  public void show()
  {
    if( null != floatView) {
      floatView.setVisibility( View.VISIBLE);
    }
  }

  public void hide()
  {
    dismissPopupWindow();

    if( null != floatView) {
      floatView.setVisibility( View.GONE );
    }
  }

  private void init()
  {
    mPreferenceManager = PreferenceManager.getInstance();

    //赋值WindowManager.
    windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    EventNotifyCenter.add(SdkEvent.class, mCallback);

    initDialog();
    initAnimation();
    HttpMgr.getInstance().getCustomer();
    HttpMgr.getInstance().getBulletin();
  }

  /**
   * Tears down only what create() set up. It is a no-op before create or after a previous destory.
   * Pending handler work is cleared first so no queued task touches views after they are removed
   * from the window; open dialogs are dismissed.
   */
  public void destory()
  {
    if( false == isDisplay ) {
      /* not created yet */
      return;
    }
    mHandler.removeCallbacksAndMessages(null);
    floatView.removeMessages();
    EventNotifyCenter.remove(mCallback);
    if(popupWindow != null){
      dismissPopupWindow();
    }
    mHlxGiftDialog.dismiss();
    mHlxNoticeDialog.dismiss();
    mBottomDialog.dismiss();
    mHlxCustomerDialog.dismiss();
    mHlxBulletinDialog.dismiss();
    mSysMsgDialog.dismiss();
    if(mHlxRebateDialog != null){
      mHlxRebateDialog.dismiss();
    }
    windowManager.removeView(floatView);
    windowManager.removeView(floatMarqueeView);
    isDisplay = false;
  }

  private boolean isRight;
  private boolean isHide;
  private int postDelayedTime = 20;
  private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener()
  {
    @Override
    public void onNoDuplicateClick(View v) {
      // The hidden state is sampled before the popup is built. A hidden button gets a 100 ms delay
      // instead of 20 ms, which leaves time for it to come back into view.
      isHide = floatView.isHide();
      isRight = mPreferenceManager.isDisplayRight();
      if (isHide) {
        postDelayedTime = 100;
      } else {
        postDelayedTime = 20;
      }
      isHide = false;

      mHandler.postDelayed(new Runnable() {
        public void run() {
          if (isRight) {
            popupView = View.inflate(mContext,  HResources.layout("hlx_logo_right"), null);
          } else {
            popupView = View.inflate(mContext,  HResources.layout("hlx_logo_left"), null);
          }
          ImageView ivRebate = (ImageView) popupView.findViewById( HResources.id("iv_rebate"));
          if(SdkConfig.getInstance().isOpenRebate()){
            ivRebate.setVisibility(View.VISIBLE);
          }else {
            ivRebate.setVisibility(View.GONE);
          }
          initView();

          popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
          popupView.findViewById( HResources.id("second_logo")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismissPopupWindow();
            }
          });

          popupWindow.setTouchable(true);
          // A background drawable is set alongside outside-touchable so that taps outside the
          // popup dismiss it.
          popupWindow.setBackgroundDrawable(new BitmapDrawable());

          popupWindow.setOutsideTouchable(true);
          // setAttachedInDecor exists only from API 22. On older releases this call is skipped.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow.setAttachedInDecor(false);
          }

          popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
              // On dismiss, the float view's timer is restarted 200 ms later, unless destory() has
              // removed it. Any popup still showing by then is closed as well.
              mHandler.postDelayed(new Runnable() {
                public void run() {
                  if (isDisplay) {
                    floatView.startTimerCount();
                  }
                  if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                  }
                }
              }, 200);

            }
          });

          floatView.setDismissListener(new HlxFloatView.DismissListener() {
            @Override
            public void onDismiss() {
              dismissPopupWindow();
            }
          });

          if (isRight) {
            popupWindow.showAtLocation(floatView, Gravity.RIGHT, 0, 0);
            showAnimationEnter();
          } else {
            popupWindow.showAtLocation(floatView, Gravity.LEFT, 0, 0);
            showAnimationEnter();
          }
        }
      }, postDelayedTime);
    }
  };


  /**
   * Each argument is applied to the matching icon: rebate, gift, profile, customer service and
   * notice. It does nothing once popupWindow is null.
   */
  private void startAnimation(Animation rebate, Animation gift, Animation profile, Animation customer_service,Animation notice){
    if(popupWindow != null) {
      popupView.findViewById(HResources.id("iv_rebate")).startAnimation(rebate);
      popupView.findViewById(HResources.id("iv_gift")).startAnimation(gift);
      popupView.findViewById(HResources.id("iv_profile")).startAnimation(profile);
      popupView.findViewById(HResources.id("iv_customer_service")).startAnimation(customer_service);
      popupView.findViewById(HResources.id("iv_notice")).startAnimation(notice);
    }
  }

  /**
   * Profile and service start 80 ms and 160 ms late, giving a staggered entry. The logo rotation
   * from -30° runs only for the left-side layout.
   */
  private void showAnimationEnter(){
    profileAnimEnter.setStartOffset(80);
    serviceAnimEnter.setStartOffset(160);
    if(!isRight){
      popupView.findViewById( HResources.id("second_logo")).setAnimation(rotationEnter);
    }
    startAnimation(rebateAnimEnter,giftAnimEnter, profileAnimEnter,serviceAnimEnter, noticeAnimEnter);
  }

  /**
   * The popup is not closed at once. It is dismissed and nulled only when the service exit
   * animation ends, since that animation carries the longest offset (160 ms). The other icons have
   * finished by that point.
   */
  private void dismissPopupWindow(){

    if(popupWindow != null){
      profileAnimExit.setStartOffset(80);
      serviceAnimExit.setStartOffset(160);
      serviceAnimExit.setAnimationListener(new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
          popupWindow.dismiss();
          popupWindow = null;
        }
      });
      startAnimation(rebateAnimExit,giftAnimExit,profileAnimExit,serviceAnimExit, noticeAnimExit);
    }

  }


  public void cancelTimerCount()
  {
    if(floatView != null){
      floatView.cancelTimerCount();
      floatView.cancelSecondTimerCount();
    }
  }

  /**
   * Both dialog sizes are fixed here at 80% of the screen. For a 1080x1920 screen that is
   * 864x1536. Icons show a dot variant while AccountMgr reports unread items.
   */
  private void initView() {
    final int width = (int) (UtilsScreen.getScreenWidth(mContext) * 0.8);
    final int height = (int) (UtilsScreen.getScreenHeight(mContext) * 0.8);

    if (AccountMgr.getInstance().hasNewGiftMsg()) {
      ((ImageView) popupView.findViewById( HResources.id("iv_gift"))).setImageResource( HResources.drawable("hlx_image_gift_dot_selector"));
    } else {
      ((ImageView) popupView.findViewById( HResources.id("iv_gift"))).setImageResource( HResources.drawable("hlx_image_gift"));
    }

    if(AccountMgr.getInstance().hasNewSysMsg()){
      ((ImageView) popupView.findViewById( HResources.id("iv_profile"))).setImageResource( HResources.drawable("hlx_user_dot_selector"));
    }else{
      ((ImageView) popupView.findViewById( HResources.id("iv_profile"))).setImageResource( HResources.drawable("hlx_user_selector"));
    }

    if(AccountMgr.getInstance().hasNewNotice()) {
      ((ImageView) popupView.findViewById( HResources.id("iv_notice"))).setImageResource( HResources.drawable("hlx_image_notice_dot"));
    }else {
      ((ImageView) popupView.findViewById( HResources.id("iv_notice"))).setImageResource( HResources.drawable("hlx_image_notice"));
    }

    popupView.findViewById( HResources.id("iv_rebate")).setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v) {

        if(!AccountMgr.getInstance().isLogin()){
          UIHelper.toast(mContext,"请先登录");
          return;
        }

        mHlxRebateDialog = new HlxRebateDialog(mContext,  HResources.style("Dialog"));
        mHlxRebateDialog.show();
        mHlxRebateDialog.loadUrl(LoginUri.REBATE_URL);
      }
    });

    popupView.findViewById( HResources.id("iv_gift")).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        HttpMgr.getInstance().getGiftList(HlxGiftDialog.GIFT_LIST, false);
        mHlxGiftDialog.show();

        // Opening the gift dialog clears the unread-gift flag. The icon in this popup and the
        // float button's dot are then both refreshed.
        if (AccountMgr.getInstance().hasNewGiftMsg()) {
          ((ImageView) popupView.findViewById( HResources.id("iv_gift"))).setImageResource( HResources.drawable("hlx_image_gift"));
          AccountMgr.getInstance().clearGiftMsg();
          if(floatView != null)
          {
            floatView.refreshDotStatus();
          }
        }
      }
    });

    popupView.findViewById( HResources.id("iv_profile")).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if(!AccountMgr.getInstance().isLogin()){
          UIHelper.toast(mContext, "请先登录");
          return;
        }

        HlxUserDialog userDialog = new HlxUserDialog(mContext, HResources.style("Dialog"));
        userDialog.show();
      }
    });

    popupView.findViewById( HResources.id("iv_customer_service")).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        HttpMgr.getInstance().getCustomer();

        // Window attributes are copied and resized after show(), so the 80% size is applied to the
        // dialog's live window.
        mHlxCustomerDialog.show();
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(mHlxCustomerDialog.getWindow().getAttributes());
        lWindowParams.width = width;
        lWindowParams.height = height;
        mHlxCustomerDialog.getWindow().setAttributes(lWindowParams);
      }
    });

    popupView.findViewById( HResources.id("iv_notice")).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        HttpMgr.getInstance().getNoticeList( 0, HlxFloatManager.PAGE_SIZE );

        mHlxNoticeDialog.show();

        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(mHlxNoticeDialog.getWindow().getAttributes());
        lWindowParams.width = width;
        lWindowParams.height = height;
        mHlxNoticeDialog.getWindow().setAttributes(lWindowParams);
      }
    });


  }
  private GiftCodeList mData;
  private CallbackHandler mCallback = new CallbackHandler() {
    @EventNotifyCenter.MessageHandler(message = 1280)
    public void onGiftList(final boolean succ, final GiftList info, final int type, boolean isQueryGift) {
      // A gift-list query only updates the stored max id. If that leaves unread gifts, it raises
      // event 1294 to redraw the float button and does not touch the dialog.
      if(isQueryGift)
      {
        if(succ && null != info)
        {
          AccountMgr.getInstance().setGiftMaxId(info.maxId);
          if(AccountMgr.getInstance().hasNewGiftMsg()){
            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1294);
          }
        }
        return;
      }

      if(null == mHlxGiftDialog || !mHlxGiftDialog.isInit())
      {
        return;
      }
      // Results for a tab other than the one the dialog currently shows are ignored.
      if(mHlxGiftDialog.getType() != type)
      {
        return;
      }

      if (succ) {
        if(info.list.size() == 0){
          mHlxGiftDialog.setEmptyTip(info.emptyTips);
        }else {
          mHlxGiftDialog.hideEmptyTip();
        }
        AccountMgr.getInstance().setGiftMaxId(info.maxId);
        mHlxGiftDialog.setGiftListData(info);
      } else {
        UIHelper.toast(mContext, (info!=null)?info.msg:mContext.getString(HResources.string("hlx_network_error")));
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1281)
    public void onGiftCode(boolean succ, final GiftCodeList info, final int type) {
      if(null == mHlxGiftDialog || mHlxGiftDialog.getType() != type || !mHlxGiftDialog.isInit())
      {
        return;
      }
      GiftCodeList data = mHlxGiftDialog.getData();

      mHlxGiftDialog.onLoadComplete();
      if (succ) {
        // A start beyond one page (20) means this is a follow-on page, which is appended to the
        // dialog's existing data. Otherwise the response replaces it as a fresh first page. The
        // same rule is used for notices and system messages.
        if(info.start > PAGE_SIZE)
        {
          data.start = info.start;
          data.more = info.more;
          data.list.addAll(info.list);
        }
        else
        {
          data = info;
        }
        if(data.list.size() == 0){
          mHlxGiftDialog.setEmptyTip("亲，您还没有领取过礼包");
        }else {
          mHlxGiftDialog.hideEmptyTip();
        }
        mHlxGiftDialog.setGiftCodeData(data);
      } else {
        UIHelper.toast(mContext, (info!=null)?info.msg:mContext.getString(HResources.string("hlx_network_error")));
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1282)
    public void onGiftGet(boolean succ, final GiftCodeRes info, final int giftId) {

      if(null == mBottomDialog)
      {
        return;
      }

      if(null == mHlxGiftDialog || !mHlxGiftDialog.isInit())
      {
        return;
      }

      if (succ) {
        showBottomDialog();
        mHlxGiftDialog.setGiftData(giftId);
      } else {
        UIHelper.toast(mContext, (info!=null)?info.msg:mContext.getString(HResources.string("hlx_network_error")));
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1283)
    public void onCustomerService(boolean succ, final CustomerList info) {
      if(succ && null != mHlxCustomerDialog && mHlxCustomerDialog.isInit()) {
        mHlxCustomerDialog.setContact(info.list);
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1284)
    public void onNoticeList(final boolean succ, final NoticeList info)
    {
      // The notice max ids are recorded on success even when the notice dialog has not been
      // initialized. This keeps the unread dot accurate without the dialog.
      if (succ) {
        AccountMgr.getInstance().setMaxNoticeId(NoticeType.NOTICE_GLOBAL, info.globalMaxNoticeId);
        AccountMgr.getInstance().setMaxNoticeId(NoticeType.NOTICE_AGENT, info.agentMaxNoticeId);
        AccountMgr.getInstance().setMaxNoticeId(NoticeType.NOTICE_GAME, info.gameMaxNoticeId);
        if( floatView != null )
        {
          floatView.refreshView();
        }
      }

      if( (null == mHlxNoticeDialog) || (false == mHlxNoticeDialog.isInit()) )
      {
        return;
      }

      NoticeList data = mHlxNoticeDialog.getData();

      mHlxNoticeDialog.onLoadComplete();
      if (succ)
      {
        if(info.start > PAGE_SIZE)
        {
          data.start = info.start;
          data.more = info.more;
          data.list.addAll(info.list);
        }
        else
        {
          data = info;
        }

        if(data.list.size() == 0)
        {
          mHlxNoticeDialog.setEmptyTip("暂无公告哦~~");
        }
        else
        {
          mHlxNoticeDialog.hideEmptyTip();
        }
        mHlxNoticeDialog.setData(data);
      }
      else
      {
        UIHelper.toast(mContext, (info!=null)?info.msg:mContext.getString(HResources.string("hlx_network_error")));
      }

    }

    @EventNotifyCenter.MessageHandler(message = 1295)
    public void onSysMsgList(boolean succ, NoticeList info, final int start)
    {
      if (null == mSysMsgDialog || false == mSysMsgDialog.isInit()) {
        return;
      }

      NoticeList data = mSysMsgDialog.getData();

      mSysMsgDialog.onLoadComplete();
      if (succ)
      {
        if(info.start > PAGE_SIZE)
        {
          data.start = info.start;
          data.more = info.more;
          data.list.addAll(info.list);
        }
        else
        {
          data = info;
        }
        if(data.list.size() == 0)
        {
          mSysMsgDialog.setEmptyTip("没有新的消息~~");
        }
        else
        {
          mSysMsgDialog.hideEmptyTip();
        }
        mSysMsgDialog.setData(data);

        // Only a reload from the first page resets the system-message count. Loading further pages
        // keeps it.
        if (start == 0)
        {
          AccountMgr.getInstance().setSysCount(0);
          if (floatView != null)
          {
            floatView.refreshView();
          }

        }
      }
      else
      {
        UIHelper.toast(mContext, (info!=null)?info.msg:mContext.getString(HResources.string("hlx_network_error")));
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1294)
    public void onRefreshFloat()
    {
      if(floatView != null) {
        floatView.refreshView();
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1296)
    public void onShowSysMsg()
    {
      if(mSysMsgDialog!=null){
        HttpMgr.getInstance().getSysMsgList(0, PAGE_SIZE);
        mSysMsgDialog.show();
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1287)
    public void onBulletin(boolean succ, BulletinBean info) {
      // A bulletin is shown only for a successful response that has a non-empty title.
      if( true != succ )
      {
        return;
      }
      if( null == info )
      {
        return;
      }
      if( true == UtilsFunction.empty(info.title) )
      {
        return;
      }

      if (null != mHlxBulletinDialog) {
        mHlxBulletinDialog.show();
        mHlxBulletinDialog.setData(info);
      }
    }

    @EventNotifyCenter.MessageHandler(message = 1286)
    public void onMarqueeList(boolean succ, final MarqueeList info, final boolean firstLoad)
    {
      if (succ)
      {
        SessionStorage.shareInstance().updateMarqueeFromNet(info);
      }

      // Only the first-load response starts the two periodic marquee loops. The timer-driven
      // refetches pass false, which prevents a fresh pair of loops from being stacked on every
      // refresh.
      if( true == firstLoad )
      {
        /* schedule a routine */
        mHandler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            mHandler.sendEmptyMessage( HlxFloatManager.GET_MARQUEE );
          }
        }, HlxFloatManager.GET_MARQUEE_INTERVAL); /* run again after an interval */
        // This shows the marquee immediately on first load. It bypasses the per-bean interval
        // check but still consumes one count from each eligible bean.
        showMarquee(true); /* show immediately */
        mHandler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            mHandler.sendEmptyMessage( HlxFloatManager.SHOW_MARQUEE );
          }
        }, HlxFloatManager.SHOW_MARQUEE_INTERVAL); /* run again after an interval */
      }
    }
  };


  /**
   * Any pending auto-dismiss is cancelled first, so repeated gift claims restart the 2 s timer.
   * When the gift dialog width is 0 or there is no window, the dialog stays up without a width
   * match and is not auto-dismissed.
   */
  private void showBottomDialog()
  {
    mHandler.removeCallbacks(mRunnable);
    mBottomDialog.show();
    if (mHlxGiftDialog.getWidth() == 0 || mBottomDialog.getWindow() == null) {
      return;
    }
    // The bottom dialog is sized to the gift dialog's width so the two line up.
    mBottomDialog.getWindow().setLayout(mHlxGiftDialog.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

    mHandler.postDelayed(mRunnable, 2000);


  }


  /* 跑马灯View */
  private HlxFloatMarqueeView floatMarqueeView = null;

  private void showMarquee(final boolean immediately)
  {
    MarqueeList info = SessionStorage.shareInstance().loadMarquee();
    MarqueeList info_show;

    if( (null == info) || (true == UtilsFunction.empty(info.list)) )
    {
      /* nothing is to show */
      return;
    }

    /* extract what will be shown */
    info_show = new MarqueeList();
    long nowTime = System.currentTimeMillis();
    long interval = info.interval*1000;
    // Timestamps are milliseconds, while info.interval is in seconds, so an interval of 30 becomes
    // 30000 ms here.
    for(MarqueeBean bean: info.list)
    {
      if( bean.count <= 0 )
      {
        continue;
      }
      // On the scheduled pass, a bean is shown only once a full interval has passed since its last
      // showing. A begin time still in the future also skips it. A first-load pass ignores timing,
      // but a bean with no count left is still dropped.
      if( (true != immediately) && ( (nowTime <= bean.beginTime) || ((nowTime - bean.beginTime) < interval) ))
      {
        continue;
      }

      HLog.debug(TAG,"[showMarquee] will show : immediately"+immediately+"; id "+bean.id+"; now "+nowTime+"; begin "+bean.beginTime+" ;interval "+interval);
      /* will be shown */
      info_show.list.add(bean);
      // Restamping the begin time and spending one count mutates the stored list. Each bean
      // therefore appears at most count times, spaced at least one interval apart.
      bean.beginTime = nowTime;
      bean.count--;
    }
    // The updated counts and times are written back before the empty check. A pass that shows
    // nothing still keeps its changes.
    SessionStorage.shareInstance().updateMarqueeFromLocal(info);

    if( true == UtilsFunction.empty(info_show.list) )
    {
      /* nothing is to show */
      return;
    }

    floatMarqueeView.resetViewPosition();
    floatMarqueeView.setVisibility(View.VISIBLE);

    StringBuilder sb = new StringBuilder();
    long showTime = 0;
    for(int i = 0; i < info_show.list.size(); i++)
    {
      // Entries are numbered from 1 and separated by three spaces, giving for example "1.first
      // 2.second   ".
      sb.append(i+1).append(".").append(info_show.list.get(i).content).append("   ");
      // Speed is taken as seconds per entry. The hide delay is the sum over all shown entries, so
      // two entries with speeds 8 and 12 keep the marquee up for 20000 ms.
      showTime+= (long) (info_show.list.get(i).speed*1000);
    }
    floatMarqueeView.setText(sb.toString());

    HLog.debug(TAG,"[showMarquee] showTime is "+showTime);
    mHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        mHandler.sendEmptyMessage( HlxFloatManager.HIDE_MARQUEE );
      }
    }, showTime );
  }

}
