/*
 * Adapter that shows a list of strings, each row being the given item layout with a × delete
 * control appended on the right. getView builds and caches rows through a ViewHolder and rebinds
 * the delete click to the row's current string. A click goes through onDeleteClick, which either
 * removes at once or first asks in a CustomAlertDialog. remove then edits the shared list,
 * refreshes the view and tells the listener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import java.util.List;

/**
 * 可删除条目的列表适配器（历史账号下拉列表）
 * 每行为传入的布局，右侧加一个删除按钮
 */
public class DeleteableListAdapter extends BaseAdapter {

    private Context mContext;
    private int mLayoutId;
    private int mTextViewId;
    /**
     * The caller's own list object is kept, so removals here show up in it.
     */
    private List<String> mData;

    private OnDeleteListener mDeleteListener;
    /**
     * Defaults to false, so deletes happen without asking until setNeedConfirm(true) is called.
     */
    private boolean mNeedConfirm;

    public interface OnDeleteListener {
        void delete(String item);
    }

    /**
     * 删除时直接修改传入的list，调用方按位置取值时与列表保持一致
     */
    public DeleteableListAdapter(Context context, int layoutId, int textViewId, List<String> data) {
        mContext = context;
        mLayoutId = layoutId;
        mTextViewId = textViewId;
        mData = data;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }

    /**
     * @param needConfirm 为true时删除前弹框确认（context须为Activity）
     */
    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            View item = LayoutInflater.from(mContext).inflate(mLayoutId, row, false);
            // Width 0 with weight 1 lets the item take all the width left over after the
            // wrap-content delete control.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView delete = new TextView(mContext);
            delete.setText("\u00d7");
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            delete.setGravity(Gravity.CENTER);
            // Converts 10 dp to pixels for the current screen: at density 2.0 this gives 20, at
            // 1.5 it gives 15.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            delete.setPadding(padding, 0, padding, 0);
            row.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            holder = new ViewHolder();
            // The text view is looked up in the inflated item layout, so mTextViewId must be an id
            // from that layout.
            holder.name = (TextView) item.findViewById(mTextViewId);
            holder.delete = delete;
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String name = mData.get(position);
        holder.name.setText(name);
        // The listener is replaced on every bind, so a recycled row deletes the name it shows now
        // rather than the one it was first built for.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick(name);
            }
        });
        return convertView;
    }

    private void onDeleteClick(final String item) {
        if (!mNeedConfirm) {
            remove(item);
            return;
        }
        // The string resource is used as a format pattern with the item as its one argument.
        String message = String.format(ResUtil.getString(mContext, "lt_delete_account_msg"), item);
        // The cast needs the context to be an Activity whenever confirmation is on.
        new CustomAlertDialog((Activity) mContext)
                .setTitle(ResUtil.getString(mContext, "lt_remind_text"))
                .setMessage(message)
                .setPositiveButton(ResUtil.getString(mContext, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(item);
                    }
                })
                .setNegativeButton(ResUtil.getString(mContext, "lt_cancel_text"), null)
                .create().show();
    }

    private void remove(String item) {
        // Removes only the first entry equal to the item, so other equal entries stay.
        mData.remove(item);
        notifyDataSetChanged();
        // The listener runs after the list and view are updated, so it sees the list without the
        // item.
        if (mDeleteListener != null) {
            mDeleteListener.delete(item);
        }
    }

    private static class ViewHolder {
        TextView name;
        TextView delete;
    }
}
