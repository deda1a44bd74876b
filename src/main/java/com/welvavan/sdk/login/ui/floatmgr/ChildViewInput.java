package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsContext;

public class ChildViewInput implements View.OnClickListener
{
	private static ChildViewInput mInstance = null;
	public static synchronized ChildViewInput This() 
  {
      if (mInstance == null) 
      {
          mInstance = new ChildViewInput();
      }
      return mInstance;
  }
	
  private View mSelfView = null;
	public View GetView() 
  {
      return mSelfView;
  }
  
  private TextView mInputTitleText;
  private Button mCurrentMenuBtn;
  private CheckBox mLockInputCheckbox;
  private EditText mSingleInputEditWnd;
  private EditText mRangeMinEditText;
  private EditText mRangeMaxEditText;
	
  private Button mKeyboardEnterBtn;
	
	public interface IInputCallback
	{
		public void OnUserInput(boolean bInput);
		
		public void OnTextChange(int nMenuIndex, boolean bIsLock
                            ,String strSingleText
                            ,String strFindRangeMin
                            ,String strFindRangeMax);	
	}
  
  private IInputCallback mInputCallback;
	
	public void InitChildView(Context mainActivityContext)
	{
		mSelfView = LayoutInflater.from(mainActivityContext).inflate(HResources.layout("hlx_layout_childinput"),null);
    
    mSingleInputEditWnd = (EditText) mSelfView.findViewById(HResources.id("ChildSingleInputEditWnd"));
 		mLockInputCheckbox = (CheckBox) mSelfView.findViewById(HResources.id("ChildInputLockCheckbox"));
    
    mRangeMinEditText = (EditText) mSelfView.findViewById(HResources.id("ChildInputRangeMinEdit"));
    mRangeMaxEditText = (EditText) mSelfView.findViewById(HResources.id("ChildInputRangeMaxEdit"));
    
    mInputTitleText = (TextView)mSelfView.findViewById(HResources.id("ChildInputTitleText"));
    mCurrentMenuBtn = (Button)mSelfView.findViewById(HResources.id("ChildInputCurMenuBtn"));
    mKeyboardEnterBtn = (Button)mSelfView.findViewById(HResources.id("KeyboardOptEnter"));
		mKeyboardEnterBtn.setOnClickListener(this);
		mSelfView.findViewById(HResources.id("ChildInputBackBtn")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("ChildInputCurMenuBtn")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("ChildInputMenuValueBtn")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("ChildInputMenuUniteBtn")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("ChildInputMenuEncodeBtn")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("ChildInputMenuMoniqiBtn")).setOnClickListener(this);
    
    //keyboard
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("KeyboardPoint")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("KeyboardOptSepr")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("KeyboardOptMinus")).setOnClickListener(this);
    mSelfView.findViewById(HResources.id("KeyboardOptDelete")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber1Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber2Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber3Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber4Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber5Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber6Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber7Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber8Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber9Btn")).setOnClickListener(this);
		mSelfView.findViewById(HResources.id("KeyboardNumber0Btn")).setOnClickListener(this);
		
    
    mRangeMinEditText.setCursorVisible(false);
    mRangeMinEditText.setOnTouchListener( mTouchListener );
    mRangeMaxEditText.setCursorVisible(false);
    mRangeMaxEditText.setOnTouchListener( mTouchListener );
    mSingleInputEditWnd.setCursorVisible(false);
    mSingleInputEditWnd.setOnTouchListener( mTouchListener );
    
    mWindowManager = (WindowManager) mainActivityContext.getSystemService(Context.WINDOW_SERVICE);
    mInputParams = new WindowManager.LayoutParams();
    mInputParams.gravity = Gravity.CENTER;
    mInputParams.format = PixelFormat.RGBA_8888;
    mInputParams.width = (int) (248 * UtilsContext.getDensity());
    mInputParams.height = (int) (208 * UtilsContext.getDensity());
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      mInputParams.type=WindowManager.LayoutParams.TYPE_TOAST;
    }else
    {
      mInputParams.type=WindowManager.LayoutParams.TYPE_PHONE;
    }
	}
  
  public void SetSingleText( String szTitle, String szEditText, String szEditHint )
  {
    if(szTitle != null)
      mInputTitleText.setText( Html.fromHtml(szTitle) );
    
    if(szEditHint != null)
      mSingleInputEditWnd.setHint( szEditHint );
    
    if(szEditText != null)
      mSingleInputEditWnd.setText( Html.fromHtml(szEditText) );
  }
  
  public void ShowSingleSearchInit( String szEditText, int nShowMenuIndex, IInputCallback inputCallback )
  {
    OnSelectSearchType( nShowMenuIndex );
    mLockInputCheckbox.setVisibility(View.GONE);
    
    mSelfView.findViewById(HResources.id("ChildInputBackBtn")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).setVisibility( View.VISIBLE );
    mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).setVisibility( View.VISIBLE );
    
    mInputCallback = inputCallback;
    
    mKeyboardEnterBtn.setText("搜索");
    mCurEditText = mSingleInputEditWnd;
    mCurEditText.setText(szEditText);
  }
  
  public void ShowSingleSearchAgein(String szTitle, boolean bShowBackBtn, IInputCallback inputCallback)
  {
    OnSelectSearchType( 0 );
    mLockInputCheckbox.setVisibility(View.GONE);
    
    mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).setVisibility( View.GONE );
    
    int nShow = bShowBackBtn ? View.VISIBLE : View.GONE;
    mSelfView.findViewById(HResources.id("ChildInputBackBtn")).setVisibility( nShow );
    
    mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).setVisibility( View.VISIBLE );
    
    mInputCallback = inputCallback;
    mCurEditText = mSingleInputEditWnd;
    mCurEditText.setText( "" );
    mCurEditText.setHint( "" );
    mKeyboardEnterBtn.setText("搜索");
    
    mInputTitleText.setText( Html.fromHtml(szTitle) );
  }
  
  public void ShowRangeSearchStyle( String szFindRangeMin,
                                    String szFindRangeMax,
                                    IInputCallback inputCallback )
  {
    OnSelectSearchType( 0 );
    mLockInputCheckbox.setVisibility(View.GONE);
    
    mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setVisibility( View.GONE );
    
    mSelfView.findViewById(HResources.id("ChildInputBackBtn")).setVisibility( View.VISIBLE );
    mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).setVisibility( View.VISIBLE );

    
    mInputCallback = inputCallback;
    mCurEditText = mRangeMinEditText;
    mInputTitleText.setText("输入要搜的数据范围");
    mKeyboardEnterBtn.setText("过滤");
    
    mRangeMinEditText.setText( szFindRangeMin );
    mRangeMaxEditText.setText( szFindRangeMax );
    mRangeMinEditText.setEnabled( false );
    mRangeMaxEditText.setEnabled( true );
  }
  public void ShowSetValueStyle( boolean bShowBack, boolean bShowLock, IInputCallback inputCallback )
  {
    OnSelectSearchType( 0 );
    
    mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).setVisibility( View.GONE );
      
    int nShow = bShowBack ? View.VISIBLE : View.GONE;
    int nLock = bShowLock ? View.VISIBLE : View.GONE;
    mLockInputCheckbox.setVisibility(nLock);
    mSelfView.findViewById(HResources.id("ChildInputBackBtn")).setVisibility( nShow );
    mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).setVisibility( View.VISIBLE );
    mInputCallback = inputCallback;
    mKeyboardEnterBtn.setText("修改");
    mCurEditText = mSingleInputEditWnd;
  }
  
  public void SetValueNoParentShow(String strMsg
                            , boolean isSetVal
                            , IInputCallback inputCallback
                            )
  {
    mSelfView.findViewById(HResources.id("ChildInputRangeLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuBtnLayout")).setVisibility( View.GONE );
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setVisibility( View.GONE );
    
    mSelfView.findViewById(HResources.id("ChildInputBackBtn")).setVisibility( View.VISIBLE );
    mSelfView.findViewById(HResources.id("ChildInputSignleLayout")).setVisibility( View.VISIBLE );
        
    OnSelectSearchType( 0 );
    //enable point
    mSelfView.findViewById(HResources.id("KeyboardPoint")).setEnabled(isSetVal);
    String szBtn = isSetVal ? "修改" : "添加";
    String szHint = isSetVal ? "" : "输入4的倍数(十进制)";
    mInputCallback = inputCallback;
    mCurEditText = mSingleInputEditWnd;
    mCurEditText.setHint( szHint );
    mKeyboardEnterBtn.setText(szBtn);
  }
  
  private int mInputSelectIndex = 0;
  private void OnSelectSearchType( int nIndex )
  {
    if(nIndex > 3) return;
    if(mInputSelectIndex != nIndex)
    {
      mInputSelectIndex = nIndex;
      mSingleInputEditWnd.setText( "" );
    }
    String[] menu_name = new String[]{"普通搜索", "联合搜索", "加密搜索", "模拟器搜索"};
    mCurrentMenuBtn.setText(menu_name[nIndex]);
    
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setVisibility( View.GONE );
    if(nIndex != 1)
    {
      mInputTitleText.setText("输入要修改的值：");
      mSingleInputEditWnd.setHint( "例如：金币、经验等" );
      mSelfView.findViewById(HResources.id("KeyboardPoint")).setEnabled(true);
      mSelfView.findViewById(HResources.id("KeyboardOptSepr")).setVisibility( View.INVISIBLE );
      mSelfView.findViewById(HResources.id("KeyboardOptMinus")).setVisibility( View.VISIBLE );
    }else
    {
      mInputTitleText.setText("输入商店的价格：");
      mSingleInputEditWnd.setHint("例如：100;200;300");
      mSelfView.findViewById(HResources.id("KeyboardPoint")).setEnabled(false);
      mSelfView.findViewById(HResources.id("KeyboardOptSepr")).setVisibility( View.VISIBLE );
      mSelfView.findViewById(HResources.id("KeyboardOptMinus")).setVisibility( View.INVISIBLE );
    }
  }
  private void OnAutoSetShowMenuLayout()
  {
    int nShow = mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).getVisibility();
    nShow = nShow == View.GONE ? View.VISIBLE : View.GONE;
    mSelfView.findViewById(HResources.id("ChildInputMenuKeyLayout")).setVisibility(nShow);
  }

  private boolean mIsInputViewShow = false;
  private WindowManager mWindowManager = null;
  private WindowManager.LayoutParams mInputParams = null;
  public void ShowViewNotParent(boolean bShow)
  {
    if(mIsInputViewShow == bShow) return;
    mIsInputViewShow = bShow;
    if(!mIsInputViewShow)
    {
      mSelfView.setBackgroundDrawable( null );
      mWindowManager.removeView(mSelfView);
    }else 
    {
      Context context = mSelfView.getContext();
      Drawable drawable = context.getResources().getDrawable(HResources.drawable("hlx_style_bg_white_0p"));
      mSelfView.setBackgroundDrawable( drawable );
      mWindowManager.addView(mSelfView, mInputParams);
    }
  }
  
  // Switches the keyboard target between the range min and max fields
  private View.OnTouchListener mTouchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      if(event.getAction() != MotionEvent.ACTION_DOWN) return true;
        
      if(v.getId() == HResources.id("ChildInputRangeMinEdit"))
      {
        mCurEditText = mRangeMinEditText;
        mRangeMinEditText.setEnabled(false);
        mRangeMaxEditText.setEnabled(true);
      }else if(v.getId() == HResources.id("ChildInputRangeMaxEdit"))
      {
        mCurEditText = mRangeMaxEditText;
        mRangeMaxEditText.setEnabled(false);
        mRangeMinEditText.setEnabled(true);
      }
      return true;
    }
  };
  
  private void SendInputTextMessage(boolean bUserAct)
  {
    String strMin = mCurEditText.getText().toString();
    if(strMin.endsWith("."))
      strMin = strMin.substring(0, strMin.length()-1);
    
    boolean bJustMinus = true;
    String strMinTest = strMin.replace(";", "");
    strMinTest = strMinTest.replace(".", "");
    strMinTest = strMinTest.replace("-", "");
    if(strMinTest.length() == 0)
    {}else
    {
      bJustMinus = false;
      if(strMinTest.replace("0", "").length() == 0)
        strMin = "0";
    }
    
    if(bJustMinus && bUserAct)
      UtilsContext.showToastUI("输入不能为空");
    if(bJustMinus || !bUserAct) return;
    
    boolean bIsLock = mLockInputCheckbox.isChecked();
    String strSingleText = mSingleInputEditWnd.getText().toString();
    String strFindRangeMin = mRangeMinEditText.getText().toString();
    String strFindRangeMax = mRangeMaxEditText.getText().toString();
    
    mInputCallback.OnTextChange(mInputSelectIndex, bIsLock, strSingleText, strFindRangeMin, strFindRangeMax);
    mInputCallback.OnUserInput(true);
  }
  
  private EditText mCurEditText = null;
  /**************
   * 键盘按下
   * 
   ***********/
  private void OnUserSeprClick()
  {
    String strNum = mCurEditText.getText().toString();
    if(strNum.length() == 0) return;
    String szChar = strNum.substring(strNum.length() - 1, strNum.length());
    if(szChar.equals(";")) return;
    strNum += ";";
    mCurEditText.setText(strNum);
    SendInputTextMessage(false);
  }
  private void OnUserMinusClick()
  {
    String strNum = mCurEditText.getText().toString();
    if(strNum.length() == 0)
    {
      strNum = "-";
    }else
    {
      if(!strNum.startsWith("-"))
      {
        strNum = "-"+strNum;
      }else
      {
        strNum = strNum.substring(1, strNum.length());
      }
    }
    mCurEditText.setText(strNum);
    SendInputTextMessage(false);
  }
  private void OnUserPointClick()
  {
    String strNum = mCurEditText.getText().toString();
    int nIndex = strNum.indexOf(".");
    if(nIndex >= 0) return;
    if(strNum.length() == 0 || strNum.equals("-"))
      strNum += "0";
    
    strNum += ".";
    mCurEditText.setText(strNum);
    SendInputTextMessage(false);
  }
  private void OnUserClick( String ch )
  {
    String strNum = mCurEditText.getText().toString();
    if(ch.equals("del"))
    {
      if(strNum.length() == 0) return;
      strNum = strNum.substring(0, strNum.length() - 1);
      if(strNum.equals("-"))       strNum = "";
      if(strNum.equals("0"))       strNum = "";
      if(strNum.equals("-0"))      strNum = "";
    }else
    {
      strNum += ch;
    }
    mCurEditText.setText(strNum);
    SendInputTextMessage(false);
  }

  public void onClick(View v)
  {
		int nId = v.getId();
    if(nId == HResources.id("KeyboardPoint"))
    {
      OnUserPointClick();
    }else if(nId == HResources.id("KeyboardOptSepr"))
    {
      OnUserSeprClick();
    }else if(nId == HResources.id("KeyboardOptMinus"))
    {
      OnUserMinusClick();
    }else if(nId == HResources.id("KeyboardNumber1Btn"))
    {
      OnUserClick("1");
    }else if(nId == HResources.id("KeyboardNumber2Btn"))
    {
      OnUserClick("2");
    }else if(nId == HResources.id("KeyboardNumber3Btn"))
    {
      OnUserClick("3");
    }else if(nId == HResources.id("KeyboardNumber4Btn"))
    {
      OnUserClick("4");
    }else if(nId == HResources.id("KeyboardNumber5Btn"))
    {
      OnUserClick("5");
    }else if(nId == HResources.id("KeyboardNumber6Btn"))
    {
      OnUserClick("6");
    }else if(nId == HResources.id("KeyboardNumber7Btn"))
    {
      OnUserClick("7");
    }else if(nId == HResources.id("KeyboardNumber8Btn"))
    {
      OnUserClick("8");
    }else if(nId == HResources.id("KeyboardNumber9Btn"))
    {
      OnUserClick("9");
    }else if(nId == HResources.id("KeyboardNumber0Btn"))
    {
      OnUserClick("0");
    }else if(nId == HResources.id("KeyboardOptDelete"))
    {
      OnUserClick("del");
    }else if(nId == HResources.id("KeyboardOptEnter"))
    {
      SendInputTextMessage(true);
    }else if(nId == HResources.id("ChildInputBackBtn"))
    {
      mInputCallback.OnUserInput(false);
    }else if(nId == HResources.id("ChildInputCurMenuBtn"))
    {
      OnAutoSetShowMenuLayout();
    }else if(nId == HResources.id("ChildInputMenuKeyLayout"))
    {
      OnAutoSetShowMenuLayout();
    }else if(nId == HResources.id("ChildInputMenuValueBtn"))
    {
      OnSelectSearchType(0);
    }else if(nId == HResources.id("ChildInputMenuUniteBtn"))
    {
      OnSelectSearchType(1);
    }else if(nId == HResources.id("ChildInputMenuEncodeBtn"))
    {
      OnSelectSearchType(2);
    }else if(nId == HResources.id("ChildInputMenuMoniqiBtn"))
    {
      OnSelectSearchType(3);
    }
	}
	
}
