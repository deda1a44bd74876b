/*
 * Drives a login screen: a welcome page offering one-tap login with the saved session, a login
 * form with account, password, optional captcha and a required agreement checkbox, and follow-up
 * prompts for binding a phone or verifying identity. The form is pre-filled from saved accounts
 * that two background tasks load and merge. Login requests go to AccountMgr, and results come back
 * through a CallbackHandler registered in onCreate and removed in onDestroy. That handler either
 * closes the activity with a success result or updates the form for the error. mPwdMd5,
 * isPatchVisible and mPageIndex carry the state shared by these paths.
 */
package com.welvavan.sdk.login.ui;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsNetwork;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.LoginUserInfo;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views come from HResources lookups by resource name rather than generated R ids, so every view
 * id is resolved at runtime in onCreateView before any findViewById call.
 */
public class LoginFragment extends Fragment 
{
	//添加界面标题
	private TextView mTvTitle;

	//弹出窗口
	private PopupWindow popLeft;
	private ListView menulistLeft;
	private PopItemAdapter menuAdapter;
	private int popItemHeight = 0;

	//登录界面
	private View mLyAccount;
	private View mRlyMail;
	private EditText mEmail;
	private ImageView mArrow;
	private EditText mPassword;
	private View mBtnLogin;

	//欢迎界面
	private ViewSwitcher mSwLogin;
	private TextView mWelcomeWord;
	private TextView mWelcomeLogin;
	private TextView mWelcomePwd;
	private TextView mWelcomeOther;
	
	private View mForgetPwd;
	
	private View mQuickReg;
	
	//添加帐号
	private LoginFragment mSelf;
	private TextView mTipAccount;
	private TextView mTipBind;
	private TextView mClose;
	private TextView mBind;

	/**
	 * Saved password hash of the selected saved account; while it is non-empty the password box
	 * holds only DEFAULT_PWD filler and login sends this hash instead of hashing the typed text.
	 */
	private String mPwdMd5 = null;
	private ViewSwitcher mSwPatcha;
	private NetworkImageView mIvPatcha;
	private EditText mTvPatcha;
	private View mBtnPatch;

	//登陆协议
	private CheckBox mCbLoginProtocol;
	private TextView mTvLoginProtocol;
	
	//绑定手机号
	private TextView mTipIdentify;
	private TextView mIgnore;
	private TextView mIdentify;
	private View mLyBind;
	private View mLyIdentify;
	
	private View mRootView;
	
	private static final String PARA_ACCOUNT = "PARA_ACCOUNT";
	private static final String PARA_PASSWORD = "PARA_PASSWORD";
	private static final String PARA_PASSWORDMD5 = "PARA_PASSWORDMD5";
	private static final String PARA_PAGEINDEX = "PARA_PAGEINDEX";
	private static final String DEFAULT_PWD = "12345678";//缺省密码的8个代替

	/**
	 * Which panel is on screen: PAGE_LOGIN, PAGE_BIND or PAGE_IDENTIFY; it is saved with the
	 * instance state and read by isTipBindPhone.
	 */
	private int mPageIndex = 1;

	private static final String TAG = "LoginFragment";
	/**
	 * PAGE_LOGIN also serves as the mSwLogin child index of the login form; child 0 is the welcome
	 * page.
	 */
	private static final int PAGE_LOGIN = 1;
	private static final int PAGE_BIND = 2;
	private static final int PAGE_IDENTIFY = 3;

	public static LoginFragment getInstance(){
		return new LoginFragment();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must happen before any login request so that results for messages 1026 and
		// 1041 reach mLoginCallback; onDestroy undoes it.
		EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
		mSelf = this;
	}

	DialogManager mDialog;
	private int id_tv_title;
	private int id_sw_login;
	private int id_sw_patcha;
	private int id_layout_menulist;
	private int id_menulist;
	private int id_ly_account;
	private int id_rly_mail;
	private int id_uin_edit_text;
	private int id_ic_arrow;
	private int id_drawable_arrow_up;
	private int id_drawable_arrow_down;
	private int id_ll_bind;
	private int id_tv_tip_account;
	private int id_tv_tip_bind;
	private int id_tv_close;
	private int id_tv_bind;

	private int id_ll_identify;
	private int id_tv_tip_identify;
	private int id_tv_ignore;
	private int id_tv_identify;
	private int id_welcome_word;
	private int id_welcome_login;
	private int id_welcome_pwd;
	private int id_welcome_other;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Created per view and dropped in onDestroyView, so showLoading checks it for null when a
		// result arrives after the view is gone.
		mDialog = new DialogManager(getActivity());

		int id_layout = HResources.layout("hlx_fragment_login");
		id_tv_title = HResources.id("tv_title");  // 添加的界面标题

		id_sw_login = HResources.id("sw_login");
		id_sw_patcha = HResources.id("sw_patcha");
		id_welcome_word = HResources.id("tv_welcome_word");
		id_welcome_login = HResources.id("tv_welcome_login");
		id_welcome_pwd = HResources.id("tv_welcome_pwd");
		id_welcome_other = HResources.id("tv_welcome_other");

		//添加弹出窗口
		id_layout_menulist = HResources.layout("hlx_pop_menulist");
		id_menulist = HResources.id("menulist");
		id_ly_account = HResources.id("ly_account");
		id_rly_mail = HResources.id("rly_mail");
		id_uin_edit_text = HResources.id("uin_edit_text");
		id_ic_arrow = HResources.id("ic_arrow");
		id_drawable_arrow_up = HResources.drawable("hlx_ic_arrow_up");
		id_drawable_arrow_down = HResources.drawable("hlx_ic_arrow_down");

		//添加弹出窗口-绑定或添加
		id_ll_bind = HResources.id("ll_bind");
		id_tv_tip_account = HResources.id("tv_tip_account");
		id_tv_tip_bind = HResources.id("tv_tip_bind");
		id_tv_close = HResources.id("tv_close");
		id_tv_bind = HResources.id("tv_bind");

		//添加弹出窗口-实名认证
		id_ll_identify = HResources.id("ll_identify");
		id_tv_tip_identify = HResources.id("tv_tip_identify");
		id_tv_ignore = HResources.id("tv_ignore");
		id_tv_identify = HResources.id("tv_identify");

		final int id_rly_patcha = HResources.id("rly_patcha");
		final int id_iv_patcha = HResources.id("iv_patcha");
		final int id_tv_patcha = HResources.id("tv_patcha");
		final int id_tv_submit_patcha = HResources.id("tv_submit_patch");

		final int id_blackberry_edit_text = HResources.id("blackberry_edit_text");
		final int id_tv_login = HResources.id("tv_login");
		int id_tv_forgot_password = HResources.id("tv_forgot_password");
		int id_tv_quickregister = HResources.id("tv_quickregister");
		int[] styleable_login_style = HResources.styles("hlx_login_style");
		int styleable_login_style_login_btn_bg = HResources.styleable("hlx_login_style_login_btn_bg");
		int id_cb_login_protocol = HResources.id("cb_login_protocol");
		int id_tv_login_protocol = HResources.id("tv_login_protocol");

		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View view = inflater.inflate(id_layout, container, false);

		mRootView = view.getRootView();

		mTvTitle = (TextView) view.findViewById(id_tv_title);

		mSwLogin = (ViewSwitcher) view.findViewById(id_sw_login);
		mSwPatcha = (ViewSwitcher) view.findViewById(id_sw_patcha);

		mWelcomeWord = (TextView) view.findViewById(id_welcome_word);
		mWelcomeLogin = (TextView) view.findViewById(id_welcome_login);
		mWelcomePwd = (TextView) view.findViewById(id_welcome_pwd);
		mWelcomeOther = (TextView) view.findViewById(id_welcome_other);
		
		mWelcomeLogin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				autoLogin();
			}
		});
		
		mWelcomePwd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				LoginHelper.startChangePwd(mSelf.getActivity());
			}
		});

		mWelcomeOther.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				useOtherAccount();
			}
		});


		//登录界面
		mLyAccount = view.findViewById(id_ly_account);
		mRlyMail = view.findViewById(id_rly_mail);
		mEmail = (EditText) view.findViewById(id_uin_edit_text);
		mArrow = (ImageView) view.findViewById(id_ic_arrow);
		// Only mArrow gets popListener, and the listener acts only when the clicked id equals
		// id_ic_arrow.
		mArrow.setOnClickListener(popListener);

		mPassword = (EditText) view.findViewById(id_blackberry_edit_text);
		mPassword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing delete while a saved hash is in use clears the whole filler text and
				// drops the hash, so the user must type a full new password that will be hashed at
				// login.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (!UtilsFunction.empty(mPwdMd5)) {
						mPassword.setText("");
						mPwdMd5 = null;
					}
				} else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Enter in the password box logs in only while the captcha row is hidden; when
					// it is shown, Enter in the captcha box takes over, so one key press cannot
					// start two logins.
					if (!isPatchVisible) {  // 只是为了键盘回车时防止login逻辑的重入，点击button时已代码禁掉
						login();
					}
				}
				return false;
			}
		});
		mPassword.addTextChangedListener(mTextWatcher);

		mRlyPatcha = view.findViewById(id_rly_patcha);
		mIvPatcha = (NetworkImageView) view.findViewById(id_iv_patcha);
		// Tapping the captcha image asks AccountMgr for a fresh captcha for the current account;
		// the new image URL arrives in onPatcha.
		mIvPatcha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AccountMgr.getInstance().getLoginPatcha(mEmail.getText().toString(), true);
			}
		});

		mTvPatcha = (EditText) view.findViewById(id_tv_patcha);
		mTvPatcha.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					// 只是为了键盘回车时防止login逻辑的重入，点击button时已代码禁掉
					if (isPatchVisible) {
						login();
					}
				}
				return false;
			}
		});

		mBtnPatch = view.findViewById(id_tv_submit_patcha);
		mBtnPatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

		mBtnLogin = view.findViewById(id_tv_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

		mForgetPwd = view.findViewById(id_tv_forgot_password);
		mForgetPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginHelper.startForget(getActivity());
			}
		});

		mQuickReg = view.findViewById(id_tv_quickregister);
		mQuickReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginHelper.startQuickReg(LoginFragment.this);
			}
		});
		
		// The login button background can be overridden by a theme style; only a resource id above
		// zero replaces it, and the TypedArray is recycled either way.
		if (styleable_login_style != null) {
			TypedArray ta = getActivity().obtainStyledAttributes(
					styleable_login_style);
			int loginBg = ta.getResourceId(
					styleable_login_style_login_btn_bg, -1);
			if (loginBg > 0) {
				mBtnLogin.setBackgroundDrawable(getResources().getDrawable(
						loginBg));
			}

			ta.recycle();
		}
		//item的高度，确定弹出窗口的大小
		popItemHeight = UIHelper.dipToPx(mSelf.getActivity(), 76);
		
		mLyBind = view.findViewById(id_ll_bind);
		mTipAccount = (TextView) view.findViewById(id_tv_tip_account);
		mTipBind = (TextView) view.findViewById(id_tv_tip_bind);
		mClose = (TextView) view.findViewById(id_tv_close);
		mBind = (TextView) view.findViewById(id_tv_bind);
		
		mLyIdentify = view.findViewById(id_ll_identify);
		mTipIdentify = (TextView) view.findViewById(id_tv_tip_identify);
		mIgnore = (TextView) view.findViewById(id_tv_ignore);
		mIdentify = (TextView) view.findViewById(id_tv_identify);
		
		mClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mBind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The second argument is the request code handed to LoginHelper for the bind
				// screen.
				LoginHelper.startBind(mSelf.getActivity(), 3850);
			}
		});
		
		mIgnore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skipping identity verification completes login only if the agreement is still
				// checked; otherwise the login form is shown again.
				if(isCheckProtocol()){
					finish();
				}else{
					showLogin();
				}
			}
		});
		
		mIdentify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginHelper.startIdentify(mSelf.getActivity(), 3851);
			}
		});

		//登陆协议
		mTvLoginProtocol = (TextView) view.findViewById(id_tv_login_protocol);
		mCbLoginProtocol = (CheckBox) view.findViewById(id_cb_login_protocol);
		initLoginProtocol();

		setFocusSelection();
		setDebug();
		return view;
	}

	private View mRlyPatcha;

	/**
	 * 初始化登陆协议
	 */
	private void initLoginProtocol() {
		final String content = "我已经详细阅读并同意葫芦侠游戏许可及服务协议";
		// The clickable span covers the characters from index 10 to the end of content; tapping
		// them opens the agreement page in a browser via UIHelper.openUrl.
		final int start = 10;

		SpannableString spannable = new SpannableString(content);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				UIHelper.openUrl(mSelf.getActivity(), "http://www.sdk-vendor.example/protocol/protocol_license.html");
			}
		}, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTvLoginProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		mTvLoginProtocol.setText(spannable);

		// The checkbox state is read from and written back to SessionStorage, so the choice
		// survives restarts and also gates the welcome page in showWelcome.
		mCbLoginProtocol.setChecked(SessionStorage.shareInstance().getUserLoginProtocolCheck());
		mCbLoginProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SessionStorage.shareInstance().setUserLoginProtocolCheck(isChecked);
			}
		});
	}

	/**
	 * 设置焦点为选中
	 */
	private void setFocusSelection() {
		// Each field puts the cursor at the end of its text when it gains focus, so typing appends
		// to pre-filled values.
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEmail.setSelection(mEmail.getText().length());
				}
			}
		});

		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPassword.setSelection(mPassword.getText().length());
				}
			}
		});

		mTvPatcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTvPatcha.setSelection(mTvPatcha.getText().length());
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mDialog != null) {
			mDialog.dismissDialog();
			mDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The two loader tasks just started cannot post results before this method returns, so the
		// code below still sees accountList from earlier loads.
		restoreAccountList();
		showWelcome();

		// If the form already holds an account (restored or typed) and the login form is showing,
		// focus goes to the password box with the keyboard, and the saved-account prefill below is
		// skipped.
		int index = mSwLogin.getDisplayedChild();
		String etEmail = mEmail.getText().toString();
		String etPassword = mPassword.getText().toString();
		if (!UtilsFunction.empty(etEmail) && !UtilsFunction.empty(etPassword) && index != 0) {
			mPassword.requestFocus();
			mPassword.setSelection(etPassword.length());
			UIHelper.showInputMethod(mPassword, 500);
			return;
		} else if (!UtilsFunction.empty(etEmail) && index != 0) {
			mPassword.requestFocus();
			UIHelper.showInputMethod(mPassword, 500);
			return;
		}

		if (accountList.size() > 0) {
			AccountStorage.AccountItem accountItem = accountList.get(0);

			if (accountItem != null && !UtilsFunction.empty(accountItem.account)) {
				mEmail.setText(accountItem.account.trim());
				mEmail.setSelection(accountItem.account.trim().length());
				mEmail.requestFocus();

				// Fills the password box with filler text so the empty-password check passes,
				// while the real value sent is the saved hash.
				mPassword.setText(DEFAULT_PWD);
				mPwdMd5 = accountItem.pwd;
				return;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The typed password, the saved hash and the page index are all kept, so a recreated
		// fragment can log in with the same saved hash.
		savedInstanceState.putString(PARA_ACCOUNT, mEmail.getText().toString());
		savedInstanceState.putString(PARA_PASSWORD, mPassword.getText().toString());
		savedInstanceState.putString(PARA_PASSWORDMD5, mPwdMd5);
		savedInstanceState.putInt(PARA_PAGEINDEX, mPageIndex);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so the views exist when the saved text is put
		// back.
		if (savedInstanceState != null) {
			String account = savedInstanceState.getString(PARA_ACCOUNT);
			String password = savedInstanceState.getString(PARA_PASSWORD);
			mPwdMd5 = savedInstanceState.getString(PARA_PASSWORDMD5);
			mPageIndex = savedInstanceState.getInt(PARA_PAGEINDEX);

			mEmail.setText(account);
			mPassword.setText(password);
		}
	}

	/**
	 * Without a saved token the user is sent to the login form; with one, the loading state is
	 * shown and AccountMgr logs in with the session, answering through onLogin.
	 */
	private void autoLogin() {
		String token = Session.sharedSession().getToken();
		if(UtilsFunction.empty(token)){
			mSwLogin.setDisplayedChild(PAGE_LOGIN);
		}else{
			showLoading(true);
			AccountMgr.getInstance().autoLogin(true);
		}
	}

	private void useOtherAccount(){
		mSwLogin.setDisplayedChild(PAGE_LOGIN);
	}

	/**
	 * The agreement checkbox is checked only here; the public login(String, String, String) skips
	 * that check.
	 */
	private void login(){
		if (!mCbLoginProtocol.isChecked()) {
			UIHelper.toast(getActivity(), "你必须同意葫芦侠游戏许可及服务协议才能登陆");
			return;
		}
		
		String email = mEmail.getText().toString();
		String passwd = mPassword.getText().toString();
		String patcha = mTvPatcha.getText().toString();

		login(email, passwd, patcha);
	}

	/**
	 * Empty account or password stops with a toast before the loading dialog is shown, so the
	 * button stays enabled.
	 */
	public void login(String email, String passwd, String patcha) {
		if (UtilsFunction.empty(email)) {
			UIHelper.toast(getActivity(), "账号不合法");
			return;
		}
		
		if (UtilsFunction.empty(passwd)) {
			UIHelper.toast(getActivity(), "密码不能为空");
			return;
		}

		//有保存的MD5时直接使用，否则对输入的密码做MD5
		showLoading(true);
		// Example: after picking a saved account the box holds DEFAULT_PWD and mPwdMd5 holds its
		// hash, so that hash is sent; after the user retypes, mPwdMd5 is null and the MD5 of the
		// typed text is sent.
		if (!UtilsFunction.empty(mPwdMd5)) {
			AccountMgr.getInstance().login(email, mPwdMd5, null, patcha, 0);
		} else {
			AccountMgr.getInstance().login(email, UtilsMD5.getMD5String(passwd), null, patcha, 0);
		}
	}

	private boolean isPatchVisible = false; // 是否显示验证码,如果显示,UI页展示
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventNotifyCenter.remove(mLoginCallback);
	}

	/**
	 * Handler methods are bound to message ids through the MessageHandler annotation;
	 * EventNotifyCenter calls them with the posted arguments.
	 */
	private CallbackHandler mLoginCallback = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 1026)
		public void onLogin(LoginCode code, boolean bindSuggest, boolean isRegister) {
			HLog.info(this, "login result %d", code.getCode().Value());

			showLoading(false);
			if (code.isSucc()) {
				LoginUserInfo userInfo = AccountMgr.getInstance().getLoginUserInfo();

				if (isRegister) {
					LoginFragment.this.showIdentify();
				} else if (bindSuggest) {
					LoginFragment.this.showTipBind(userInfo != null ? String.valueOf(userInfo.number) : "0");
				} else {
					LoginFragment.this.finish();
				}
			} else {
				LoginFragment.this.notifyLoginResult(code);

				// Failure is broadcast before the network check, so listeners learn of it even
				// when only a network toast is shown.
				if (!UtilsNetwork.isNetworkConnected(getActivity())) {
					UIHelper.toast(getActivity(), getString(HResources.string("hlx_network_error")));
					return;
				}
				
				// Only captcha errors show the captcha row; the other listed server and client
				// errors hide it again, and expired token or status errors move from the welcome
				// page to the login form. Codes not listed only end the loading state.
				if(code.getCode() == Code.ERR_DEFINE){
					isPatchVisible = false;
					mSwPatcha.setDisplayedChild(0);
					UIHelper.toast(getActivity(), code.getMessage());
				} else if (code.getCode() == Code.ERR_PATCH_ERROR
						|| code.getCode() == Code.ERR_PATCH_NULL) {
					// The captcha row is shown, cleared and focused, and a new captcha image is
					// requested for the current account.
					isPatchVisible = true;
					mSwPatcha.setDisplayedChild(1);
					mTvPatcha.setText("");
					mTvPatcha.requestFocus();
					AccountMgr.getInstance().getLoginPatcha(mEmail.getText().toString(), false);

					UIHelper.toast(getActivity(), code.getMessage());
				} else if (code.getCode() == Code.ERR_CLIENT) {
					isPatchVisible = false;
					mSwPatcha.setDisplayedChild(0);
					UIHelper.toast(getActivity(), code.getMessage());
				} else if (code.getCode() == Code.ERR_SERVER) {
					isPatchVisible = false;
					mSwPatcha.setDisplayedChild(0);
					UIHelper.toast(getActivity(), code.getMessage());
				} else if (code.getCode() == Code.ERR_UNKNOWN) {
					isPatchVisible = false;
					mSwPatcha.setDisplayedChild(0);
					UIHelper.toast(getActivity(), code.getMessage());
				} else if(code.getCode() == Code.ERR_TOKEN_OUTDATE) {
					UIHelper.toast(getActivity(), code.getMessage());
					mSwLogin.setDisplayedChild(PAGE_LOGIN);
				} else if(code.getCode() == Code.ERR_STATUS_OUTDATE) {
					UIHelper.toast(getActivity(), code.getMessage());
					mSwLogin.setDisplayedChild(PAGE_LOGIN);
				}
			}
		}

		// Receives the captcha image URL requested from this fragment and loads it into mIvPatcha
		// through the shared image loader; only an ERR_DEFINE failure is shown to the user.
		@EventNotifyCenter.MessageHandler(message = 1041)
		public void onPatcha(LoginCode code, String patcha){
			HLog.info(this, "onPatcha result %d", code.getCode().Value());
			if(code.isSucc()) {
				mIvPatcha.setImageUrl(patcha, SdkHttp.getInstance().getImageLoader());
			}else{
				if(code.getCode() == Code.ERR_DEFINE){
					UIHelper.toast(AppConfig.getInstance().getAppContext(), code.getMessage());
				}
			}
		}
	};

	/**
	 * Disables the login button while a request runs and restores it afterwards; both views are
	 * null-checked because results may arrive after onDestroyView.
	 */
	private void showLoading(boolean isStart){
		if(isStart){
			if(mBtnLogin != null){
				mBtnLogin.setEnabled(false);
			}
			if(mDialog != null){
				mDialog.showProgressDialog(getActivity(), "正在处理...", false);
			}
		}else{
			if(mDialog != null){
				mDialog.dismissDialog();
			}
			if(mBtnLogin != null){
				mBtnLogin.setEnabled(true);
			}
		}
	}

	private View.OnClickListener popListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();

			// A second tap on the arrow while the popup is open closes it; otherwise a fresh list
			// and popup are built from the current accountList each time.
			if (id == id_ic_arrow) {
				if (popLeft != null && popLeft.isShowing()) {
					popLeft.dismiss();
				} else {
					layoutLeft = mSelf.getActivity().getLayoutInflater().inflate(id_layout_menulist, null);
					menulistLeft = (ListView) layoutLeft.findViewById(id_menulist);
					menuAdapter = new PopItemAdapter(mSelf.getActivity(), accountList, mEmail.getText().toString(), popItemCallback);
					menulistLeft.setAdapter(menuAdapter);
					mArrow.setImageResource(id_drawable_arrow_up);

					//添加item的点击事件
					menulistLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
							// Choosing a saved account fills the account box and filler password
							// and keeps that account's saved hash for login.
							AccountStorage.AccountItem accountItem = (AccountStorage.AccountItem) menulistLeft.getItemAtPosition(pos);
							if (accountItem != null && !UtilsFunction.empty(accountItem.account)) {
								mEmail.setText(accountItem.account.trim());
								mEmail.setSelection(accountItem.account.trim().length());
								mEmail.requestFocus();

								mPassword.setText(DEFAULT_PWD);
								mPwdMd5 = accountItem.pwd;
							}

							if (popLeft != null && popLeft.isShowing()) {
								popLeft.dismiss();
							}
						}
					});

					// Example: with a display density of 2, popItemHeight is 152 px, so the popup
					// is 304 px tall and shows about two accounts before scrolling.
					int height = popItemHeight * 2;
					popLeft = new PopupWindow(layoutLeft, mLyAccount.getWidth(), height);
					popLeft.update();

					popLeft.setTouchable(true);
					popLeft.setOutsideTouchable(true);
					popLeft.setBackgroundDrawable(new BitmapDrawable());
					popLeft.setFocusable(true);


					int bottom = mRlyMail.getBottom();
					// Example: mLyAccount 600 px wide and mRlyMail 500 px wide give offWidth 50,
					// and the popup, as wide as mLyAccount, is shifted 50 px left to line up with
					// it.
					int offWidth = (mLyAccount.getWidth() - mRlyMail.getWidth())/2;
					popLeft.showAsDropDown(mRlyMail, -offWidth, 0);
					// The arrow turns back down however the popup closes, including an outside
					// touch.
					popLeft.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							mArrow.setImageResource(id_drawable_arrow_down);
						}
					});
				}
			}
		}
	};

	/**
	 * Switches mSwLogin to the given child: 0 is the welcome page and 1 the login form.
	 */
	public void showLogin(int index) {
		if (mSwLogin != null) {
			mSwLogin.setDisplayedChild(index);
		}
	}
	/**
	 * Both tasks feed onGetAccountList on the main thread; the AccountStorage one may overwrite
	 * merged entries while the SessionStorage one only adds new accounts.
	 */
	public void restoreAccountList() {
		GetSDFileAccountTask sdTask = new GetSDFileAccountTask();
		sdTask.execute("");

		GetSPFileAccountTask spTask = new GetSPFileAccountTask();
		spTask.execute("");
	}

	private View layoutLeft;

	/**
	 * Mirrors the delete-key rule for any input that shortens the password text: once it shrinks
	 * while a saved hash is in use, the field is cleared and the hash dropped.
	 */
	public TextWatcher mTextWatcher = new TextWatcher() {
		private int previousLength;
		private boolean backSpace;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousLength = s.length();
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Setting the text to empty inside afterTextChanged fires the watcher again, but
			// mPwdMd5 is then null, so the second pass changes nothing.
			backSpace = previousLength > s.length();
			if (backSpace) {
				if (!UtilsFunction.empty(mPwdMd5)) {
					mPassword.setText("");
					mPwdMd5 = null;
				}
			}
		}
	};

	/**
	 * accountList holds the popup order with the latest loaded first entry on top; accountMap
	 * holds one entry per account name, merged from both stores.
	 */
	public List<AccountStorage.AccountItem> accountList = new ArrayList<>();
	public Map<String, AccountStorage.AccountItem> accountMap = new HashMap<>();
	/**
	 * Loads saved accounts from AccountStorage off the main thread and merges them with updateMap
	 * true.
	 */
	private class GetSDFileAccountTask extends AsyncTask<String, Integer, List<AccountStorage.AccountItem>> {
		/**
		 * 处理后台运行任务
		 */
		@Override
		protected List<AccountStorage.AccountItem> doInBackground(String... params) {
			return AccountStorage.shareInstance().loadAccount();
		}
		
		/**
		 * 更新进度任务
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		
		/**
		 * 完善后台任务
		 */
		@Override
		protected void onPostExecute(List<AccountStorage.AccountItem> result) {
			onGetAccountList(result, true);
		}

		/**
		 * 任务开始前
		 */
		@Override
		protected void onPreExecute() {

		}
		/**
		 * 取消后台任务
		 */
		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Loads saved accounts from SessionStorage off the main thread and merges them with updateMap
	 * false.
	 */
	private class GetSPFileAccountTask extends AsyncTask<String, Integer, List<AccountStorage.AccountItem>> {
		/**
		 * 处理后台运行任务
		 */
		@Override
		protected List<AccountStorage.AccountItem> doInBackground(String... params) {
			return SessionStorage.shareInstance().loadAccount();
		}
		
		/**
		 * 更新进度任务
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		
		/**
		 * 完善后台任务
		 */
		@Override
		protected void onPostExecute(List<AccountStorage.AccountItem> result) {
			onGetAccountList(result, false);
		}

		/**
		 * 任务开始前
		 */
		@Override
		protected void onPreExecute() {
		}
		/**
		 * 取消后台任务
		 */
		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Merges one loaded list into accountMap, then rebuilds accountList, and prefills the form
	 * only if the account box is still empty.
	 */
	private void onGetAccountList(List<AccountStorage.AccountItem> result, boolean updateMap){
		// A null or empty result leaves both collections unchanged.
		if(accountList == null || accountMap == null || UtilsFunction.empty(result)){
			return;
		}
		
		// Accounts already in the map are replaced only when updateMap is true, so AccountStorage
		// data wins over SessionStorage for the same account whichever task ends first.
		for(AccountStorage.AccountItem item: result){
			if(accountMap.containsKey(item.account)){
				if(updateMap){
					accountMap.put(item.account, item);
				}
			}else{
				accountMap.put(item.account, item);
			}
		}
		
		// Example: the map holds a and b and the result is [b, c]; the list becomes b, then a and
		// c in HashMap order. b's entry comes from the map, so it may be the AccountStorage
		// version.
		accountList.clear();
		AccountStorage.AccountItem firstItem = result.get(0);
		if(accountMap.containsKey(firstItem.account)){
			accountList.add(accountMap.get(firstItem.account));
		}else{
			accountList.add(result.get(0));
		}
		
		// The key of result's first entry is skipped here because it was already added at the top.
		for (Map.Entry<String, AccountStorage.AccountItem> entry : accountMap.entrySet()) {
			if(entry.getKey().equals(result.get(0).account)){
				continue;
			}
			accountList.add(entry.getValue());
		}

		if (mEmail.getText().length() == 0 && accountList.size() > 0) {
			AccountStorage.AccountItem accountItem = accountList.get(0);

			if (accountItem != null && !UtilsFunction.empty(accountItem.account)) {
				mEmail.setText(accountItem.account.trim());
				mEmail.setSelection(accountItem.account.trim().length());
				mEmail.requestFocus();

				mPassword.setText(DEFAULT_PWD);
				mPwdMd5 = accountItem.pwd;
			}
		}
	}
	
	/**
	 * Decides between the welcome page and the login form; the welcome page needs a latest account
	 * and a checked agreement.
	 */
	private void showWelcome(){
		// When not logged in, the saved session from AccountStorage becomes the latest account,
		// and its token is copied into SessionStorage for autoLogin to read.
		if(!AccountMgr.getInstance().isLogin()){
			AccountStorage.SessionData  sessionData = AccountStorage.shareInstance().loadSessionData();
			if(sessionData == null){
				HLog.info(TAG, "showWelcome fail because token null and sessionData null");
				mSwLogin.setDisplayedChild(PAGE_LOGIN);
				return;
			}
			
			Session.sharedSession().setLatestAccount(sessionData.account);
			SessionStorage.shareInstance().putToken(sessionData.account, sessionData.token);
		}
		
		String account = Session.sharedSession().getLatestAccount();
		
		if (UtilsFunction.empty(account)) {
			HLog.info(TAG, "showWelcome fail because account empty");
			mSwLogin.setDisplayedChild(PAGE_LOGIN);
		} else if(!mCbLoginProtocol.isChecked()){
			mSwLogin.setDisplayedChild(PAGE_LOGIN);
		} else {
			// The account name is shortened by getLimitString with limit 11 and shown in green,
			// followed by a grey welcome-back text.
			String tip = "<font color='#41ad3d' >" + UtilsString.getLimitString(account, 11) + ",</font>" +
					" <font color='#616161' > 欢迎回来！</font>";
			mWelcomeWord.setText(Html.fromHtml(tip));
			mSwLogin.setDisplayedChild(0);
		}
	}

	/**
	 * Called from the popup's delete action; the account is removed only after the user confirms
	 * in an OK/Cancel dialog.
	 */
	private PopItemAdapter.PopItemCallback popItemCallback = new PopItemAdapter.PopItemCallback() {
		public void OnClick(final String delAccount) {
			String msg = "您确定要删除该账号记录吗？\n" + delAccount;

			DialogManager dialogManager = new DialogManager(mSelf.getActivity());
			dialogManager.showOkCancelDialog(msg, true, new DialogManager.OkCancelDialogListener() {
				public void onOk() {
					removeAccount(delAccount);
				}

				public void onCancel() {
				}
			});
		}
	};
	
	/**
	 * Removes the account from the popup list and adapter, the merged map and both storages, so
	 * neither loader task brings it back.
	 */
	private void removeAccount(String account){
		if(accountList != null){
			for(int i = 0; i < accountList.size(); i++){
				AccountStorage.AccountItem item = accountList.get(i);
				if(item != null && item.account != null && item.account.equals(account)){
					accountList.remove(i);
					menuAdapter.removeItem(item);
				}
			}
		}
		accountMap.remove(account);
		
		SessionStorage.shareInstance().removeAccount(account);
		AccountStorage.shareInstance().removeAccount(account);
	}


	//绑定手机号
	private void showTipBind(String account) {
		// Hides the login switcher and shows the bind prompt with the account number underlined;
		// mPageIndex makes isTipBindPhone return true.
		mPageIndex = PAGE_BIND;

		mTvTitle.setText("温馨提示");
		mTipAccount.setText(Html.fromHtml("<u>"+account+",</u>"));
		mSwLogin.setVisibility(View.GONE);
		mLyBind.setVisibility(View.VISIBLE);
		mLyIdentify.setVisibility(View.GONE);
	}

	//实名制
	private void showIdentify() {
		// Shows the identity prompt in place of the login switcher and the bind prompt.
		mPageIndex = PAGE_IDENTIFY;

		mTvTitle.setText("温馨提示");
		mSwLogin.setVisibility(View.GONE);
		mLyBind.setVisibility(View.GONE);
		mLyIdentify.setVisibility(View.VISIBLE);
	}

	//重新显示登录界面
	public void showLogin() {
		// Brings back the login switcher with its title and hides both prompts; the switcher keeps
		// whichever child it last showed.
		mPageIndex = PAGE_LOGIN;

		mTvTitle.setText("账号登录");
		mSwLogin.setVisibility(View.VISIBLE);
		mLyBind.setVisibility(View.GONE);
		mLyIdentify.setVisibility(View.GONE);
	}
	
	/**
	 * Reports the agreement checkbox state to callers outside this fragment.
	 */
	public boolean isCheckProtocol(){
		return mCbLoginProtocol.isChecked();
	}

	//确认登录
	private void finish() {
		// Broadcasts a success code with message 1025, sets activity result 3843 and closes the
		// activity; it is reached after a plain login, from the bind prompt's close button, or
		// after skipping identity verification with the agreement checked.
		UIHelper.toast(getActivity(), "登录成功");

		//发送登录成功的消息
		EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1025, LoginCode.createSuccCode(), true);

		getActivity().setResult(3843);
		getActivity().finish();
	}

	/*
	 *   登录的处理结果通知
	 */
	private void notifyLoginResult(LoginCode code){
		// Failures use the same message id 1025 as success in finish, with the failing code
		// attached.
		EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1025, code, true);
	}

	//判断是否显示键盘
	public boolean isKeyboardShown() {
		// Counts the keyboard as shown when the visible window frame ends more than 100dp above
		// the root view's bottom. Example: density 3 gives a 300 px threshold; root bottom 2000
		// and frame bottom 1200 differ by 800, so it returns true.
		final View rootView = mRootView;

		final int softKeyboardHeight = 100;
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getBottom() - r.bottom;
		boolean isKeyboardShown = heightDiff > softKeyboardHeight * dm.density;

		return isKeyboardShown;
	}

	//判断是否显示添加页面界面
	public boolean isTipBindPhone() {
		// True while the bind or identity prompt replaces the login switcher.
		return mPageIndex == PAGE_BIND || mPageIndex == PAGE_IDENTIFY;
	}

	private int mCount = 0;
	//切换服务器代码
	private void setDebug() {
		// Only for apk id "1000": every fourth tap on the title flips SessionStorage test mode,
		// the toast names the mode now selected, and mCount starts again from zero.
		String id = SdkConfig.getInstance().getApkId();
		if ("1000".equals(id)) {
			// 连续点击标题切换测试服/正式服
			mTvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCount++;
					if (mCount > 3) {
						boolean mode = SessionStorage.shareInstance().isTestMode();
						SessionStorage.shareInstance().setTestMode(!mode);
						UIHelper.toast(getActivity(), String.format("您已经切换到%s",
								mode ? "正式服" : "测试服"));
						mCount = 0;
					}
				}
			});
		}
	}
}
