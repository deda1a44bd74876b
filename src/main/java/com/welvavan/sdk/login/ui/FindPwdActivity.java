/*
 * Hosts the find-password flow: a back button, a title and a FindPwdFragment placed into the
 * content container. The fragment tracks which of its children, index 0 to 3, is shown. This
 * activity reads that index through getIndex and switches it through showChild. jump updates the
 * back button and title for a step, and the hardware back key moves one step back until index 0,
 * where it falls through to normal back handling.
 */
package com.welvavan.sdk.login.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkConfig.Oriention;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;

/**
 * 找回密码界面
 */
public class FindPwdActivity extends FragmentActivity {
    private int id_back;
    private int id_tv_title;
    private int id_content;

    private ImageView mBack;
    private TextView mTitle;
    private FindPwdFragment mFindPwdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 窗口外的触摸事件交给后面的窗口处理
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // 接收窗口外的触摸通知
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        int id_layout = HResources.layout("hlx_activity_forget_pwd");
        setContentView(id_layout);

        id_back = HResources.id("back");
        id_tv_title = HResources.id("tv_title");
        // Id of the container that the fragment replaces.
        id_content = HResources.id("content");

        mBack = (ImageView) findViewById(id_back);
        mBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(id_tv_title);
        mTitle.setText("找回密码");

        // commitAllowingStateLoss does not throw if the state has already been saved, but the
        // change may be lost when the activity is restored.
        mFindPwdFragment = FindPwdFragment.getInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(id_content, mFindPwdFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation is forced only below Oreo; landscape config gives landscape, and
        // anything else gives portrait.
        if (!UtilsVersion.hasOreo()) {
            Oriention orientation = SdkConfig.getInstance().getOriention();
            if (orientation == Oriention.ORIENTATION_LANDSCAPE) {
                // 横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                // 竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On step 0 the back button closes the screen; on any other step it runs the caller's
     * listener. Only step 3 gets the reset title. For example, jump(2, l) makes back run l and
     * keeps the find-password title.
     */
    public void jump(int step, View.OnClickListener leftClick) {
        if (step == 0) {
            mBack.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            mBack.setOnClickListener(leftClick);
        }
        if (step == 3) { // 第四步
            mTitle.setText("重设密码");
        } else {
            mTitle.setText("找回密码");
        }
    }

    /**
     * Does nothing if the fragment reference is null.
     */
    public void showChild(int index) {
        if (mFindPwdFragment != null) {
            mFindPwdFragment.showChild(index);
        }
    }

    /**
     * Returns 0 when there is no fragment, so the back key then behaves as on the first step.
     */
    private int getIndex() {
        if (mFindPwdFragment != null) {
            return mFindPwdFragment.getChildIndex();
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each index from 1 to 3 steps back one child and consumes the key. For example, index 2
        // shows child 1 and returns true. Index 0, or any index outside 1 to 3, falls through to
        // normal back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getIndex() == 0) {
                return super.onKeyDown(keyCode, event);
            }

            if (getIndex() == 1) {
                showChild(0);
                return true;
            }

            if (getIndex() == 2) {
                showChild(1);
                return true;
            }

            if (getIndex() == 3) {
                showChild(2);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
