package com.pritatix.sdk.constant;

/**
 * 通过名称查找的类名和资源名
 */
public class ResId {

    public static class clazz {
        public static final String pritatix_service = "com.pritatix.sdk.channel.PritatixService";
        /** 宿主可另加的渠道服务类，SDK自身不带 */
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
    }

    public static class id {
        public static final String lt_common_dialog_style = "lt_common_dialog_style";
        public static final String lt_privacy_text = "lt_privacy_text";
        public static final String lt_protocol_text = "lt_protocol_text";
        public static final String lt_tv_ji = "lt_tv_ji";
        public static final String lt_btn_positive = "lt_btn_positive";
        public static final String lt_btn_negative = "lt_btn_negative";
        public static final String lt_tv_message = "lt_tv_message";
        public static final String real_name_input_view = "real_name_input_view";
        public static final String id_card_number_input_view = "id_card_number_input_view";
        public static final String real_name_authority_cancel_button = "real_name_authority_cancel_button";
        public static final String real_name_authority_submit_button = "real_name_authority_submit_button";
    }

    public static class layout {
        public static final String lt_layout_real_name_authority = "lt_layout_real_name_authority";
    }
}
