/*
 * Collects a real name and an ID card number in a non-cancelable dialog and passes them to an
 * OnEventListener. Instances come from CustomDialog.newInstance. onCreateView hands the inflated
 * layout to setContentView before deferring to the base class, and onViewCreated binds the inputs
 * and buttons. Cancel dismisses the dialog and reports onCancel. Submit runs its checks in order
 * and reports onSubmit only when all of them pass.
 */
package com.pritatix.sdk.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public final class RealNameAuthorityDialog extends CustomDialog implements View.OnClickListener {

    private EditText realNameEditView;
    private EditText idCardNumberEditView;

    private Button cancelButton;
    private Button submitButton;

    /**
     * May be null; the buttons still dismiss the dialog or validate, but nothing is reported.
     */
    private OnEventListener eventListener;

    public static RealNameAuthorityDialog getInstance() {
        return CustomDialog.newInstance(0, RealNameAuthorityDialog.class);
    }

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is handed to setContentView. What this method returns is whatever
        // CustomDialog.onCreateView produces.
        View rootView = inflater.inflate(ResUtil.getResId(getActivity(), "layout", ResId.layout.lt_layout_real_name_authority), container, false);
        setContentView(rootView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        realNameEditView = (EditText) view.findViewById(ResUtil.getResId(getActivity(), "id", ResId.id.real_name_input_view));
        idCardNumberEditView = (EditText) view.findViewById(ResUtil.getResId(getActivity(), "id", ResId.id.id_card_number_input_view));
        cancelButton = (Button) view.findViewById(ResUtil.getResId(view.getContext(), "id", ResId.id.real_name_authority_cancel_button));
        submitButton = (Button) view.findViewById(ResUtil.getResId(getActivity(), "id", ResId.id.real_name_authority_submit_button));
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // With setCancelable(false) on the dialog fragment, the back key and outside touches
        // cannot close it; only the cancel button can.
        this.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            // dismissAllowingStateLoss does not throw if the host has already saved its state.
            dismissAllowingStateLoss();

            if (eventListener != null) {
                eventListener.onCancel();
            }
        } else if (view == submitButton) {
            String realName = realNameEditView.getText().toString();
            String idCardNumber = idCardNumberEditView.getText().toString();

            // Checks run in a fixed order: empty name, empty ID, blank name, then ID format. The
            // first failure shows its own message and stops the submit.
            if (TextUtils.isEmpty(realName)) {
                Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(idCardNumber)) {
                Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (PreCheck.isAnyBlankOrNull(realName)) {
                Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PreCheck.isIdCard(idCardNumber)) {
                Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                return;
            }

            // Submitting does not dismiss the dialog, so the listener must close it if the entry
            // is accepted.
            if (eventListener != null) {
                eventListener.onSubmit(realName, idCardNumber);
            }
        }
    }

    @Override
    protected int adjustWindowHeight() {
        // Sets the window height to wrap the content instead of filling the screen.
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }


    public interface OnEventListener {
        void onCancel();
        void onSubmit(String realName, String idCardNumber);
    }

}
