/*
 * Shows a list of PrivacyPermissionBean rows in a RecyclerView, each with an icon, name,
 * description and a required/optional tag. Tapping a row flips the bean's chosen flag in place and
 * repaints the row background. It then calls the Callable with null, so the owner can re-check
 * selections through getData, which returns the adapter's live list. The item layout is picked
 * from the current orientation when each holder is created.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私权限的adapter
 */
public class PrivacyPermissionAdapter extends RecyclerView.Adapter<PrivacyPermissionAdapter.PrivacyPermissionHolder> {

    private Context mContext;
    /**
     * setData copies entries into this list, so later changes to the caller's list are not seen.
     * The bean objects themselves are shared.
     */
    private List<PrivacyPermissionBean> mLists;
    private Callable mCallback;

    public PrivacyPermissionAdapter(Context context) {
        mContext = context;
        mLists = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current rows stay. An empty list clears all rows.
     */
    public void setData(List<PrivacyPermissionBean> list) {
        if (list == null) {
            return;
        }
        mLists.clear();
        mLists.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so the chosen flags read here match what the rows show.
     */
    public List<PrivacyPermissionBean> getData() {
        return mLists;
    }

    /**
     * The callback fires after every row tap with a null argument, whatever the bean's isMust
     * value.
     */
    public void setMustPermissionNoChooseListener(Callable callback) {
        mCallback = callback;
    }

    @Override
    public PrivacyPermissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Read once per holder from mContext's configuration; a holder keeps the layout it was
        // built with.
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(mContext, "lt_privacy_permission_adapter"), parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(mContext, "lt_privacy_permission_adapter_landscape"), parent, false);

        }

        return new PrivacyPermissionHolder(view);
    }

    @Override
    public void onBindViewHolder(final PrivacyPermissionHolder holder, int position) {
        final PrivacyPermissionBean bean = mLists.get(position);

        // A null entry returns before anything is bound.
        if (bean == null) {
            return;
        }

        holder.iv_per.setImageResource(ResUtil.getResId(mContext, "drawable", bean.getmIcon()));
        holder.tv_per_name.setText(bean.getmPerName());
        holder.tv_per_desc.setText(bean.getmPerDesc());
        // isMust picks both the tag text and its background: red for required, gray otherwise.
        if (bean.isMust()) {
            holder.tv_per_flag.setText("必须");
            holder.tv_per_flag.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_btn_bg_red_shape"));
        } else {
            holder.tv_per_flag.setText("非必须");
            holder.tv_per_flag.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_btn_bg_gray_shape_c9c9c9"));

        }
        if (bean.isChoose()) {
            holder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_choose"));
        } else {
            holder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_cancle"));
        }

        // The listener captures this bean and holder, and each rebind replaces it, so a tap always
        // toggles the bean the row currently shows. The background is changed directly, with no
        // notify, so the row is not rebound.
        holder.rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isChoose()) {
                    holder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_cancle"));
                    bean.setChoose(false);
                } else {
                    holder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_choose"));
                    bean.setChoose(true);
                }

                if (mCallback != null) {
                    mCallback.call(null);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mLists == null ? 0 : mLists.size();
    }

    /**
     * Non-static so it can use the adapter's mContext to look up view ids by name.
     */
    class PrivacyPermissionHolder extends RecyclerView.ViewHolder {
        ImageView iv_per;
        TextView tv_per_name;
        TextView tv_per_flag;
        TextView tv_per_desc;
        RelativeLayout rl_layout;

        PrivacyPermissionHolder(View itemView) {
            super(itemView);
            rl_layout = itemView.findViewById(ResUtil.getId(mContext, "rl_layout"));
            iv_per = itemView.findViewById(ResUtil.getId(mContext, "iv_per"));
            tv_per_name = itemView.findViewById(ResUtil.getId(mContext, "tv_per_name"));
            tv_per_flag = itemView.findViewById(ResUtil.getId(mContext, "tv_per_flag"));
            tv_per_desc = itemView.findViewById(ResUtil.getId(mContext, "tv_per_desc"));
        }
    }
}
