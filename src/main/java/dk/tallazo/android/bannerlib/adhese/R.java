package dk.tallazo.android.bannerlib.adhese;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_up_in=0x7f040002;
        public static final int push_up_out=0x7f040003;
    }
    public static final class attr {
        public static final int dragndrop_background=0x7f010065;
        /**  In pixel: the height used when a row is being dragged
 */
        public static final int expanded_height=0x7f010063;
        /**  An ID of a DRAG_HANDLE to start a drag
 */
        public static final int grabber=0x7f010064;
        public static final int normal_height=0x7f010062;
        public static final int remove_mode=0x7f010066;
    }
    public static final class bool {
        public static final int adhese_scale_density=0x7f06000a;
        public static final int isCustomTitleRequested=0x7f060006;
        public static final int useAnalytics=0x7f060008;
        public static final int useFileCache=0x7f060009;
        public static final int useLanguageInLocaleSyncAppParam=0x7f060007;
    }
    public static final class drawable {
        public static final int bg_transparent=0x7f020097;
        public static final int core_action_bar_button_selector=0x7f020105;
        public static final int core_button_actionbar_off=0x7f020106;
        public static final int core_button_actionbar_on=0x7f020107;
        public static final int core_cell_actionbar_off=0x7f020108;
        public static final int core_cell_actionbar_on=0x7f020109;
        public static final int core_cell_noinet=0x7f02010a;
        public static final int core_core_divider_actionbar=0x7f02010b;
        public static final int core_divider_actionbar=0x7f02010c;
        public static final int core_ic_actionbar_edit=0x7f02010d;
        public static final int core_ic_pulltorefresh_arrow_180=0x7f02010e;
        public static final int core_ic_stat_notify=0x7f02010f;
        public static final int core_ic_title_share_default=0x7f020110;
        public static final int core_pulltorefresh_arrow=0x7f020111;
        public static final int icon=0x7f02018e;
        public static final int splash_screen=0x7f020208;
    }
    public static final class id {
        public static final int banner=0x7f050015;
        public static final int closeApp=0x7f05009d;
        public static final int cutomTitle=0x7f050016;
        public static final int errorMsg=0x7f05009b;
        public static final int error_msg=0x7f05009a;
        public static final int fling=0x7f050011;
        public static final int image=0x7f05009e;
        public static final int none=0x7f050010;
        public static final int pull_to_refresh_image=0x7f0500a2;
        public static final int pull_to_refresh_progress=0x7f0500a1;
        public static final int pull_to_refresh_text=0x7f0500a3;
        public static final int pull_to_refresh_updated_at=0x7f0500a4;
        public static final int retry=0x7f05009c;
        public static final int slide=0x7f050012;
        public static final int slideLeft=0x7f050014;
        public static final int slideRight=0x7f050013;
        public static final int text=0x7f0500a0;
        public static final int title=0x7f05009f;
    }
    public static final class integer {
        public static final int adhese_banner_height=0x7f090002;
        public static final int adhese_cache_expiration=0x7f090001;
        public static final int adhese_number_of_banners=0x7f090003;
    }
    public static final class layout {
        public static final int banner_container_layout=0x7f03001a;
        public static final int banner_loading_stub=0x7f03001b;
        public static final int core_custom_title=0x7f03002b;
        public static final int core_default_splash=0x7f03002c;
        public static final int core_notification_alert=0x7f03002d;
        public static final int core_notification_error=0x7f03002e;
        public static final int core_pull_to_refresh_header=0x7f03002f;
    }
    public static final class string {
        public static final int ACCOUNT_MISSING=0x7f0a0021;
        public static final int AUTHENTICATION_FAILED=0x7f0a0022;
        public static final int INVALID_PARAMETERS=0x7f0a0026;
        public static final int INVALID_SENDER=0x7f0a0024;
        public static final int PHONE_REGISTRATION_ERROR=0x7f0a0025;
        public static final int SERVICE_NOT_AVAILABLE=0x7f0a0020;
        public static final int TOO_MANY_REGISTRATIONS=0x7f0a0023;
        public static final int adhese_adstype_inlist=0x7f0a0031;
        public static final int adhese_adstype_inter=0x7f0a0030;
        public static final int adhese_adstype_popup=0x7f0a0032;
        public static final int adhese_adstype_splash=0x7f0a002f;
        public static final int adhese_browser_id=0x7f0a002b;
        public static final int adhese_guid_default=0x7f0a0033;
        public static final int adhese_host=0x7f0a002c;
        public static final int adhese_slot_prefix=0x7f0a002e;
        public static final int adhese_url_prefix=0x7f0a002d;
        public static final int android_test_canceled=0x7f0a001c;
        public static final int android_test_item_unavailable=0x7f0a001e;
        public static final int android_test_purchased=0x7f0a001d;
        public static final int android_test_refunded=0x7f0a001f;
        public static final int application_memory_warning=0x7f0a0019;
        public static final int close_app=0x7f0a001a;
        public static final int flurryKeyNotSettedMessage=0x7f0a0016;
        public static final int gsfError=0x7f0a0015;
        public static final int ioMessage=0x7f0a0013;
        public static final int mpxRIPResizeServiceURL=0x7f0a000d;
        public static final int mpxRIPScaleServiceURL=0x7f0a000e;
        public static final int noConnectionMessage=0x7f0a0012;
        public static final int please_wait_message=0x7f0a0017;
        public static final int pull_to_refresh_pull_label=0x7f0a0028;
        public static final int pull_to_refresh_refreshing_label=0x7f0a002a;
        public static final int pull_to_refresh_release_label=0x7f0a0029;
        public static final int quit_message=0x7f0a0018;
        public static final int registration_error=0x7f0a0027;
        public static final int retry=0x7f0a001b;
        public static final int src_service_add_path=0x7f0a0011;
        public static final int src_service_hostname=0x7f0a000f;
        public static final int src_service_scheme=0x7f0a0010;
        public static final int unknownMessage=0x7f0a0014;
    }
    public static final class style {
        public static final int MainActionBarTheme=0x7f0b0059;
        public static final int TitleBackground=0x7f0b005a;
    }
    public static final class styleable {
        public static final int[] TouchListView={0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066};
        public static final int TouchListView_dragndrop_background=3;
        public static final int TouchListView_expanded_height=1;
        public static final int TouchListView_grabber=2;
        public static final int TouchListView_normal_height=0;
        public static final int TouchListView_remove_mode=4;
    }
}
