package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginUserInfo;
import com.welvavan.sdk.login.user.UserCenter;
import com.welvavan.sdk.login.user.UserDetailInfo;

/**
 * The user panel: the logged-in account, its profile from UserCenter (event 1032), and the way to
 * the system messages (event 1296), marked while there are unread ones.
 */
public class HlxUserDialog extends Dialog {
    private Context mContext;
    private TextView mNick;
    private TextView mLevel;

    /**
     * Registered only between onStart and onStop, so profile events while stopped are not
     * received.
     */
    private CallbackHandler mCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1032)
        public void onMyUserInfo(boolean succ, UserDetailInfo info) {
            // A failed or empty reply leaves the nick and level as they were.
            if (succ && info != null) {
                setUserInfo(info);
            }
        }
    };

    public HlxUserDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_layout_user"), null, false);
        mNick = (TextView) view.findViewById(HResources.id("tv_nick"));
        mLevel = (TextView) view.findViewById(HResources.id("tv_level"));
        // With no logged-in user, the account label shows with an empty value.
        LoginUserInfo user = AccountMgr.getInstance().getLoginUserInfo();
        ((TextView) view.findViewById(HResources.id("tv_account"))).setText("账号：" + (user == null ? "" : user.number));
        // The unread dot is read once, when the view is built, and is not refreshed afterwards.
        view.findViewById(HResources.id("iv_sysmsg_dot"))
                .setVisibility(AccountMgr.getInstance().hasNewSysMsg() ? View.VISIBLE : View.GONE);
        view.findViewById(HResources.id("ll_sysmsg")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is gone before listeners of 1296 react.
                dismiss();
                EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1296);
            }
        });
        view.findViewById(HResources.id("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before the request, so even an immediate reply event is received.
        EventNotifyCenter.add(SdkEvent.class, mCallback);
        // the profile as it is now; it comes as event 1032
        UserCenter.get().getMyUserInfo(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removed on stop, so a hidden panel stops receiving profile updates.
        EventNotifyCenter.remove(mCallback);
    }

    /**
     * Reached only through the callback, which is registered in onStart after onCreate has found
     * the views.
     */
    private void setUserInfo(UserDetailInfo info) {
        mNick.setText(info.nick);
        mLevel.setText("等级：Lv" + info.level + "  积分：" + info.credits);
    }
}
