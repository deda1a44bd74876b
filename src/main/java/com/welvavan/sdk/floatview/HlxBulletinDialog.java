package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;

/**
 * The bulletin: its title and its text, closed with its button.
 */
public class HlxBulletinDialog extends Dialog {
    private Context mContext;
    /**
     * This stays false until onCreate runs, which first happens on show. The views are null before
     * then.
     */
    private boolean mIsInit = false;
    private TextView mTitle;
    private TextView mContent;

    public HlxBulletinDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null parent, the layout's root layout_ attributes are ignored, and the dialog
        // sizes the view itself.
        View view = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_layout_bulletin"), null, false);
        mTitle = (TextView) view.findViewById(HResources.id("tv_title"));
        mContent = (TextView) view.findViewById(HResources.id("tv_content"));
        view.findViewById(HResources.id("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        // The flag is set last, so isInit() is true only once the views exist.
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * This needs onCreate to have run; otherwise mTitle is null. Check isInit() first.
     */
    public void setData(BulletinBean info) {
        mTitle.setText(info.title);
        mContent.setText(info.content);
    }
}
