/*
 * Builds and drives one shared choice panel with a title, a description, tips and up to three
 * buttons. Callers get the instance through This() and call InitChildView once to inflate the
 * layout. They then fill the panel with SetChooseText and SetChooseButton before showing
 * GetView(). A button press becomes OPT_LEFT, OPT_RIGHT or OPT_MIDDLE and goes to the callback
 * stored by the latest SetChooseText call that had a title.
 */
package com.welvavan.sdk.login.ui.floatmgr;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;

public class ChildViewChoose implements View.OnClickListener
{
	private static ChildViewChoose mInstance = null;
	/**
	 * Lazily creates the single shared instance, and synchronized stops concurrent first calls
	 * from creating two.
	 */
	public static synchronized ChildViewChoose This() 
  {
      if (mInstance == null) 
      {
          mInstance = new ChildViewChoose();
      }
      return mInstance;
  }
	
  private View mSelfView = null;
	/**
	 * Null until InitChildView has run.
	 */
	public View GetView() 
  {
      return mSelfView;
  }
  
	private TextView mTextViewTitle;
	private TextView mTextViewTips;
	private TextView mTextViewDesc;
	private Button mButtonLeft;
	private Button mButtonRight;
	private Button mButtonMiddle;
	
	public interface IChooseCallback
	{
		public void OnUserChoose(int nResultOption);
	}
	private IChooseCallback mCallback = null;
	
	/**
	 * Must run before any setter, because they all use the views found here. Calling it again
	 * replaces the view and every field with a fresh inflation.
	 */
	public void InitChildView(Context mainActivityContext)
	{
		mSelfView = LayoutInflater.from(mainActivityContext).inflate(HResources.layout("hlx_layout_childchoose"),null);
		
		mTextViewTitle = (TextView) mSelfView.findViewById(HResources.id("ChildChooseTextView"));
		mTextViewTips = (TextView) mSelfView.findViewById(HResources.id("ChildChooseTextTips"));
		mTextViewDesc = (TextView) mSelfView.findViewById(HResources.id("ChildChooseTextDesc"));
		
		mButtonLeft = (Button)mSelfView.findViewById(HResources.id("ChildChooseBtnLeft"));
		mButtonRight = (Button)mSelfView.findViewById(HResources.id("ChildChooseBtnRight"));
		mButtonMiddle = (Button)mSelfView.findViewById(HResources.id("ChildChooseBtnMiddle"));
		mButtonLeft.setOnClickListener(this);
		mButtonRight.setOnClickListener(this);
		mButtonMiddle.setOnClickListener(this);
	}
	
	public final static int OPT_LEFT = 1;
	public final static int OPT_RIGHT = 2;
	public final static int OPT_MIDDLE = 3;
	
	/**
	 * Each button id is checked on its own, so clicks on any other view do nothing.
	 */
	public void onClick(View v) 
	{	
		if(v.getId() == HResources.id("ChildChooseBtnLeft") )
			mCallback.OnUserChoose(OPT_LEFT);
		if(v.getId() == HResources.id("ChildChooseBtnRight") )
			mCallback.OnUserChoose(OPT_RIGHT);
		if(v.getId() == HResources.id("ChildChooseBtnMiddle") )
			mCallback.OnUserChoose(OPT_MIDDLE);
	}
	
	public void SetChooseButton( boolean bLeft, boolean bRight, boolean bMiddle )
	{
		mButtonLeft.setEnabled( bLeft );
		mButtonRight.setEnabled( bRight );
		mButtonMiddle.setEnabled( bMiddle );
	}
	/**
	 * Left and right are shown or hidden as a pair, so if only one label is non-null their whole
	 * container is GONE. A null middle label makes that button INVISIBLE, so it keeps its space.
	 * All three buttons end up enabled again.
	 */
	public void SetChooseButton( String szLeft, String szRight, String szMiddle )
	{
    int nShow = View.GONE;
    if(szLeft != null && szRight != null)
    {
      nShow = View.VISIBLE;
      mButtonLeft.setText( szLeft );
      mButtonRight.setText( szRight );
    }
		mSelfView.findViewById(HResources.id("ChildChooseBtnLayout")).setVisibility( nShow );
		
    nShow = View.INVISIBLE;
    if(szMiddle != null)
    {
      nShow = View.VISIBLE;
      mButtonMiddle.setText( szMiddle );
    }
    mButtonMiddle.setVisibility( nShow );
		
		mButtonLeft.setEnabled( true );
		mButtonRight.setEnabled( true );
		mButtonMiddle.setEnabled( true );
	}
	
	/**
	 * A null title returns at once and keeps the previous texts and callback. Title and
	 * description are parsed as HTML, while tips are set as plain text.
	 */
	public void SetChooseText( String szTitle, String szDesc, String szTips, IChooseCallback cb)
	{
		if(szTitle == null)
			return;
		mCallback = cb;
		mTextViewTitle.setText( Html.fromHtml(szTitle) );
    
    int nShow = View.INVISIBLE;
		if(szDesc != null)
    {
      nShow = View.VISIBLE;
      mTextViewDesc.setText( Html.fromHtml(szDesc) );
    }
    mTextViewDesc.setVisibility( nShow );
    
    nShow = View.INVISIBLE;
    if(szTips != null)
    {
      nShow = View.VISIBLE;
      mTextViewTips.setText( szTips );
    }
		mTextViewTips.setVisibility( nShow );
	}
	
}
