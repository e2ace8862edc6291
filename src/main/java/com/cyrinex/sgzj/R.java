package com.cyrinex.sgzj;

public final class R {

    public static final class xml {
        public static final int file_paths = 2131296256;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int BaseUnityTheme = 2131230722;
        public static final int UnityThemeSelector = 2131230723;
        public static final int UnityThemeSelector_Translucent = 2131230724;
        public static final int plugin_anim_fade = 2131230725;
        public static final int plugin_fade = 2131230726;
    }

    public static final class string {
        public static final int action_settings = 2131165184;
        public static final int app_name = 2131165185;
        public static final int cyrinex_policy_layout_confirm_button_text = 2131165186;
        public static final int cyrinex_policy_layout_reject_button_text = 2131165187;
        public static final int cyrinex_policy_layout_title = 2131165188;
        public static final int game_view_content_description = 2131165189;
        public static final int hello_world = 2131165190;
        public static final int plugin_accountSwitch = 2131165191;
        public static final int plugin_achievement = 2131165192;
        public static final int plugin_antiAddictionQuery = 2131165193;
        public static final int plugin_cancel = 2131165194;
        public static final int plugin_center = 2131165195;
        public static final int plugin_data = 2131165196;
        public static final int plugin_exit = 2131165197;
        public static final int plugin_hideTool = 2131165198;
        public static final int plugin_login = 2131165199;
        public static final int plugin_login_account = 2131165200;
        public static final int plugin_login_password = 2131165201;
        public static final int plugin_login_title = 2131165202;
        public static final int plugin_logout = 2131165203;
        public static final int plugin_pause = 2131165204;
        public static final int plugin_pay = 2131165205;
        public static final int plugin_pay_content = 2131165206;
        public static final int plugin_rank = 2131165207;
        public static final int plugin_realNameRegister = 2131165208;
        public static final int plugin_showTool = 2131165209;
        public static final int plugin_submitLoginGameRole = 2131165210;
        public static final int plugin_sure = 2131165211;
        public static final int plugin_tips = 2131165212;
        public static final int plugin_waiting = 2131165213;
        public static final int tdmId = 2131165214;
    }

    public static final class mipmap {
        public static final int app_icon = 2131099648;
        public static final int app_icon_round = 2131099649;
    }

    public static final class menu {
        public static final int main = 2131034112;
    }

    public static final class layout {
        public static final int activity_cyrinex_policy = 2130968576;
        public static final int activity_main = 2130968577;
        public static final int plugin_ads = 2130968578;
        public static final int plugin_login = 2130968579;
    }

    public static final class id {
        public static final int action_settings = 2130903040;
        public static final int cyrinex_policy_btn_layout = 2130903041;
        public static final int cyrinex_policy_confirm_btn = 2130903042;
        public static final int cyrinex_policy_content_tv = 2130903043;
        public static final int cyrinex_policy_layout = 2130903044;
        public static final int cyrinex_policy_reject_btn = 2130903045;
        public static final int cyrinex_policy_title_tv = 2130903046;
        public static final int password = 2130903047;
        public static final int plugin_image_ad = 2130903048;
        public static final int plugin_image_close = 2130903049;
        public static final int tips = 2130903050;
        public static final int txt_password = 2130903051;
        public static final int txt_username = 2130903052;
        public static final int unitySurfaceView = 2130903053;
        public static final int username = 2130903054;
    }

    public static final class drawable {
        public static final int cyrinex_button_agree = 2130837504;
        public static final int cyrinex_button_disagree = 2130837505;
        public static final int cyrinex_policy_bg = 2130837506;
        public static final int ic_launcher = 2130837507;
        public static final int plugin_btn_close = 2130837508;
        public static final int plugin_ui_ad = 2130837509;
        public static final int policy_bg = 2130837510;
        public static final int unity_static_splash = 2130837511;
    }

    public static final class anim {
        public static final int plugin_fade_in = 2130771968;
        public static final int plugin_fade_out = 2130771969;
    }
}
