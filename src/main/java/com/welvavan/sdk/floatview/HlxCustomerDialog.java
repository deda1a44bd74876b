package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.ui.CustomerAdapter;

import java.util.List;

/**
 * The customer-service contacts, each copied to the clipboard with its button.
 */
public class HlxCustomerDialog extends Dialog {
    private Context mContext;
    private boolean mIsInit = false;
    private CustomerAdapter mAdapter;

    /**
     * The context is kept for inflating in onCreate and for the adapter built there.
     */
    public HlxCustomerDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_layout_customer"), null, false);
        view.findViewById(HResources.id("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter exists only from onCreate on, which is why mIsInit is set last.
        mAdapter = new CustomerAdapter(mContext);
        ((ListView) view.findViewById(HResources.id("list_view"))).setAdapter(mAdapter);

        getWindow().setWindowAnimations(HResources.style("HorizontalExitAnimation"));
        setContentView(view);
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Replaces the rows and redraws. This needs onCreate to have run, so callers check isInit
     * first.
     */
    public void setContact(List<CustomerBean> list) {
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }
}
