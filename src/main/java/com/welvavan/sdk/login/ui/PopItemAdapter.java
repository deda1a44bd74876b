package com.welvavan.sdk.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.framework.base.HResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The remembered accounts under the login screen's account field; the one in the field is marked,
 * and each row's delete control asks the callback to remove its account.
 */
public class PopItemAdapter extends BaseAdapter {

    /**
     * Called with the account of the row whose delete control was tapped.
     */
    public interface PopItemCallback {
        void OnClick(String delAccount);
    }

    private final Context mContext;
    private final List<AccountStorage.AccountItem> mItems;
    private final String mCurAccount;
    private final PopItemCallback mCallback;

    public PopItemAdapter(Context context, List<AccountStorage.AccountItem> items, String curAccount,
                          PopItemCallback callback) {
        mContext = context;
        // Copy of the list, so the caller's list and this one change independently. Removing from
        // one does not remove from the other.
        mItems = new ArrayList<AccountStorage.AccountItem>(items);
        mCurAccount = curAccount;
        mCallback = callback;
    }

    /**
     * Removes the first element equal to item and redraws the list.
     */
    public void removeItem(AccountStorage.AccountItem item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_item_pop_account"), parent, false);
        }
        final AccountStorage.AccountItem item = mItems.get(position);
        TextView account = (TextView) convertView.findViewById(HResources.id("tv_account"));
        account.setText(item.account);
        // Exact, untrimmed match against the account field text. The colours equal #41ad3d and
        // #616161 in the welcome text.
        account.setTextColor(item.account.equals(mCurAccount) ? Color.rgb(65, 173, 61) : Color.rgb(97, 97, 97));
        // The listener is set again on every bind, so a recycled row deletes the account it now
        // shows.
        convertView.findViewById(HResources.id("iv_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.OnClick(item.account);
            }
        });
        return convertView;
    }
}
