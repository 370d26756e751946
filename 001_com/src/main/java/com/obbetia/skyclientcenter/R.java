package com.obbetia.skyclientcenter;

/**
 * Resource identifier constants for the styleable arrays and index values, the style
 * resources, and the string resources.
 */
public final class R {
    public static final class styleable {
        public static final int[] AdsAttrs = {
                0x7f010002, 0x7f010003, 0x7f010004
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] BtgHorizontalListView = {
                0x010100e0, 0x01010129, 0x010103a5, 0x7f010005
        };
        public static final int BtgHorizontalListView_android_fadingEdgeLength = 0;
        public static final int BtgHorizontalListView_android_divider = 1;
        public static final int BtgHorizontalListView_android_requiresFadingEdge = 2;
        public static final int BtgHorizontalListView_btg_dividerWidth = 3;

        public static final int[] BtgRippleView = {
                0x7f010006, 0x7f010007
        };
        public static final int BtgRippleView_btg_rv_background = 0;
        public static final int BtgRippleView_btg_rv_foreground = 1;

        public static final int[] CircleImageView = {
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_fill_color = 2;
        public static final int CircleImageView_title_color = 3;
        public static final int CircleImageView_time_color = 4;

        public static final int[] CircleProgressBar = {
                0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int CircleProgressBar_max = 0;
        public static final int CircleProgressBar_fill = 1;
        public static final int CircleProgressBar_Paint_Width = 2;
        public static final int CircleProgressBar_Paint_Color = 3;
        public static final int CircleProgressBar_Inside_Interval = 4;
        public static final int CircleProgressBar_Paint_alpha = 5;

        public static final int[] CropImageView = {
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016
        };
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showThirds = 1;
        public static final int CropImageView_showCircle = 2;
        public static final int CropImageView_showHandles = 3;

        public static final int[] FlowLayout = {
                0x7f010017, 0x7f010018
        };
        public static final int FlowLayout_horizontal_spacing = 0;
        public static final int FlowLayout_vertical_spacing = 1;

        public static final int[] LimitEditView = {
                0x7f010019, 0x7f01001a
        };
        public static final int LimitEditView_hint = 0;
        public static final int LimitEditView_maxWords = 1;

        public static final int[] LoadingImageView = {
                0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;

        public static final int[] PtrClassicHeader = {
                0x7f01001e
        };
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;

        public static final int[] PtrFrameLayout = {
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026
        };
        public static final int PtrFrameLayout_ptr_header = 0;
        public static final int PtrFrameLayout_ptr_content = 1;
        public static final int PtrFrameLayout_ptr_resistance = 2;
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;

        public static final int[] PullToRefresh = {
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
                0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
                0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
                0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
                0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a
        };
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_PullToRefresh_ptrDrawable = 19;

        public static final int[] RoundedImageView = {
                0x0101011d, 0x7f01003b, 0x7f01003c, 0x7f01003d,
                0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
                0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
                0x7f010046
        };
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;

        public static final int[] ScaleImageView = {
                0x7f010047
        };
        public static final int ScaleImageView_image_scale = 0;

        public static final int[] SelectableRoundedImageView = {
                0x0101011d, 0x7f010048, 0x7f010049, 0x7f01004a,
                0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e
        };
        public static final int SelectableRoundedImageView_android_scaleType = 0;
        public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 1;
        public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 2;
        public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
        public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 4;
        public static final int SelectableRoundedImageView_sriv_border_width = 5;
        public static final int SelectableRoundedImageView_sriv_border_color = 6;
        public static final int SelectableRoundedImageView_sriv_oval = 7;

        public static final int[] SelectableTagGroup = {
                0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052,
                0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056,
                0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a
        };
        public static final int SelectableTagGroup_textColor = 0;
        public static final int SelectableTagGroup_textColorPressed = 1;
        public static final int SelectableTagGroup_textColorSelected = 2;
        public static final int SelectableTagGroup_backgroundColor = 3;
        public static final int SelectableTagGroup_backgroundColorPressed = 4;
        public static final int SelectableTagGroup_backgroundColorSelected = 5;
        public static final int SelectableTagGroup_borderStrokeWidth = 6;
        public static final int SelectableTagGroup_textSize = 7;
        public static final int SelectableTagGroup_horizontalSpacing = 8;
        public static final int SelectableTagGroup_verticalSpacing = 9;
        public static final int SelectableTagGroup_horizontalPadding = 10;
        public static final int SelectableTagGroup_verticalPadding = 11;

        public static final int[] SlidingMenu = {
                0x7f010001
        };
        public static final int SlidingMenu_rightPadding = 0;

        public static final int[] StaggeredGridView = {
                0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e,
                0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062,
                0x7f010063, 0x7f010064, 0x7f010065
        };
        public static final int StaggeredGridView_column_count = 0;
        public static final int StaggeredGridView_column_count_portrait = 1;
        public static final int StaggeredGridView_column_count_landscape = 2;
        public static final int StaggeredGridView_item_margin = 3;
        public static final int StaggeredGridView_grid_paddingLeft = 4;
        public static final int StaggeredGridView_grid_paddingRight = 5;
        public static final int StaggeredGridView_grid_paddingTop = 6;
        public static final int StaggeredGridView_grid_paddingBottom = 7;
        public static final int StaggeredGridView_drawSelectorOnTop = 8;
        public static final int StaggeredGridView_itemMargin = 9;
        public static final int StaggeredGridView_numColumns = 10;

        public static final int[] Themes = {
                0x7f010066
        };
        public static final int Themes_selectableTagGroupStyle = 0;

        public static final int[] WheelView = {
                0x7f010067, 0x7f010068, 0x7f010069
        };
        public static final int WheelView_columns = 0;
        public static final int WheelView_row_height = 1;
        public static final int WheelView_scale = 2;

        public static final int[] skypullgridview = {
                0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d,
                0x7f01006e, 0x7f01006f, 0x7f010070
        };
        public static final int skypullgridview_skygridview_horizontalSpacing = 0;
        public static final int skypullgridview_skygridview_verticalSpacing = 1;
        public static final int skypullgridview_skygridview_topmargin = 2;
        public static final int skypullgridview_skygridview_numColumns = 3;
        public static final int skypullgridview_skygridview_dividerHeight = 4;
        public static final int skypullgridview_skygridview_background = 5;
        public static final int skypullgridview_skygridview_dividerColor = 6;
    }

    public static final class style {
        public static final int BtgAlertDialog = 0x7f080000;
        public static final int ActivityTransparent = 0x7f080001;
        public static final int AlertDialog = 0x7f080002;
        public static final int AnimHead = 0x7f080003;
        public static final int AnimationActivity = 0x7f080004;
        public static final int AppBaseTheme = 0x7f080005;
        public static final int AppLaunchTheme = 0x7f080006;
        public static final int AppTheme = 0x7f080007;
        public static final int CustomCheckboxTheme = 0x7f080008;
        public static final int DeletePopupBottomAnimation = 0x7f080009;
        public static final int ImageloadingDialogStyle = 0x7f08000a;
        public static final int MspAppBaseTheme = 0x7f08000b;
        public static final int MspAppTheme = 0x7f08000c;
        public static final int NoTitleBar = 0x7f08000d;
        public static final int NoTitleBarPopupFromBottom = 0x7f08000e;
        public static final int PopupBottomAnimation = 0x7f08000f;
        public static final int PopupCloseBtnAnim = 0x7f080010;
        public static final int PopupFromBottomActivity = 0x7f080011;
        public static final int Theme_IAPTheme = 0x7f080012;
        public static final int Theme_NoDisplay = 0x7f080013;
        public static final int btg_global_text_btn_negative = 0x7f080014;
        public static final int btg_global_text_btn_positive = 0x7f080015;
        public static final int btg_global_text_content = 0x7f080016;
        public static final int btg_global_text_gray = 0x7f080017;
        public static final int btg_progress_dialog = 0x7f080018;
        public static final int btg_tag_priority_text_light_content = 0x7f080019;
        public static final int category_title = 0x7f08001a;
        public static final int dialog_Fullscreen = 0x7f08001b;
        public static final int dialog_anim = 0x7f08001c;
        public static final int dialog_anim1 = 0x7f08001d;
        public static final int dialog_animation = 0x7f08001e;
        public static final int guide_dialog = 0x7f08001f;
        public static final int guide_dialog_transparent = 0x7f080020;
        public static final int home_tab_words = 0x7f080021;
        public static final int loading_dialog = 0x7f080022;
        public static final int loading_dialog_has_background = 0x7f080023;
        public static final int main_left_text = 0x7f080024;
        public static final int media_count = 0x7f080025;
        public static final int media_layout = 0x7f080026;
        public static final int media_text = 0x7f080027;
        public static final int my_page_attention = 0x7f080028;
        public static final int my_page_attention_count = 0x7f080029;
        public static final int my_page_movies = 0x7f08002a;
        public static final int my_page_movies_count = 0x7f08002b;
        public static final int my_page_username = 0x7f08002c;
        public static final int my_vline = 0x7f08002d;
        public static final int my_vline2 = 0x7f08002e;
        public static final int my_vline3 = 0x7f08002f;
        public static final int over_time_dialog = 0x7f080030;
        public static final int playerSeekbar = 0x7f080031;
        public static final int progressBarStyleHorizontal = 0x7f080032;
        public static final int progressBarStyleHorizontal2 = 0x7f080033;
        public static final int progressBarStyleVertical = 0x7f080034;
        public static final int quick_option_dialog = 0x7f080035;
        public static final int report_movie_choice_no = 0x7f080036;
        public static final int report_movie_choice_yes = 0x7f080037;
        public static final int report_movie_content = 0x7f080038;
        public static final int screen_dialog_style = 0x7f080039;
        public static final int share_dialog_style = 0x7f08003a;
        public static final int speechDialog = 0x7f08003b;
        public static final int style_div_line = 0x7f08003c;
        public static final int style_sub_txt = 0x7f08003d;
        public static final int style_title_txt = 0x7f08003e;
        public static final int voiceDialog = 0x7f08003f;
        public static final int voole_tab_words = 0x7f080040;
        public static final int voole_vod_tab_words = 0x7f080041;
    }

    public static final class string {
        public static final int SD = 0x7f060049;
        public static final int HD = 0x7f060048;
        public static final int SKY_CFG_INFORMATION_GET_ENGINE = 0x7f060051;
        public static final int SKY_CFG_INFORMATION_GET_PROCESSOR = 0x7f06005d;
        public static final int SKY_CFG_INFORMATION_GET_PROCESSOR_COUNT = 0x7f06005e;
        public static final int SKY_CFG_INFORMATION_GET_IMAGE_PROCESSOR = 0x7f060055;
        public static final int SKY_CFG_INFORMATION_GET_REFRESH_RATE = 0x7f06005f;
        public static final int SKY_CFG_INFORMATION_GET_PANEL = 0x7f06005b;
        public static final int SKY_CFG_INFORMATION_GET_PANEL_COLOR_DEPTH = 0x7f06005c;
        public static final int SKY_CFG_INFORMATION_GET_RESOLUTION_RATIO = 0x7f060061;
        public static final int SKY_CFG_INFORMATION_GET_VISUAL_ANGLE = 0x7f06006a;
        public static final int SKY_CFG_INFORMATION_GET_COLOR_DEPTH = 0x7f06004d;
        public static final int SKY_CFG_INFORMATION_GET_IMAGE_PROCESSING = 0x7f060054;
        public static final int SKY_CFG_INFORMATION_GET_MEMORY_SIZE = 0x7f060058;
        public static final int SKY_CFG_INFORMATION_GET_STORAGE_SIZE = 0x7f060065;
        public static final int SKY_CFG_INFORMATION_GET_EXTENDED_STORAGE = 0x7f060052;
        public static final int SKY_CFG_INFORMATION_GET_FLASH_SIZE = 0x7f060053;
        public static final int SKY_CFG_INFORMATION_GET_3D_TECHNOLOGY = 0x7f06004a;
        public static final int SKY_CFG_INFORMATION_GET_SW_VERSION = 0x7f060067;
        public static final int SKY_CFG_INFORMATION_GET_SVN_VERSION = 0x7f060066;
        public static final int SKY_CFG_INFORMATION_GET_SOUND = 0x7f060064;
        public static final int SKY_CFG_INFORMATION_GET_AUDIO_FREQUENCY = 0x7f06004c;
        public static final int SKY_CFG_INFORMATION_GET_NETWORK_CARD = 0x7f060059;
        public static final int SKY_CFG_INFORMATION_GET_MAC_ADDRESS = 0x7f060056;
        public static final int SKY_CFG_INFORMATION_GET_WIRELESS_TRANSMISSION = 0x7f06006b;
        public static final int SKY_CFG_INFORMATION_GET_DLNA = 0x7f06004f;
        public static final int SKY_CFG_INFORMATION_GET_MAN_MACHINE_INTERACTION = 0x7f060057;
        public static final int SKY_CFG_INFORMATION_GET_DIGITAL_TV = 0x7f06004e;
        public static final int SKY_CFG_INFORMATION_GET_4K_TECHNOLOGY = 0x7f06004b;
        public static final int SKY_CFG_INFORMATION_GET_OS = 0x7f06005a;
        public static final int SKY_CFG_INFORMATION_GET_UI_STYLE = 0x7f060068;
        public static final int SKY_CFG_INFORMATION_GET_SMART_PLATFORMS = 0x7f060063;
        public static final int SKY_CFG_INFORMATION_GET_ENERGY_SAVING_SYSTEM = 0x7f060050;
        public static final int SKY_CFG_INFORMATION_GET_USB_VERSION = 0x7f060069;
        public static final int SKY_CFG_INFORMATION_GET_SERIAL_NUMBER = 0x7f060062;
        public static final int SKY_CFG_INFORMATION_GET_REGION_INFO = 0x7f060060;
        public static final int SKY_CFG_TV_ADVANCED_SETTING = 0x7f060078;
        public static final int SKY_CFG_TV_BROWSER = 0x7f060097;
        public static final int SKY_CFG_TV_CLOUD_SHARE = 0x7f0600a2;
        public static final int SKY_CFG_TV_CLOUD_LIFE = 0x7f060099;
        public static final int SKY_CFG_TV_CLOUD_LIFE_MY_COOCAA = 0x7f0600a1;
        public static final int SKY_CFG_TV_CLOUD_LIFE_CLOUD_SYNC = 0x7f06009c;
        public static final int SKY_CFG_TV_CLOUD_LIFE_HEALTHY_SPORT_HALL = 0x7f06009f;
        public static final int SKY_CFG_TV_CLOUD_LIFE_COOCAA_STORE = 0x7f06009d;
        public static final int SKY_CFG_TV_CLOUD_LIFE_3D_HEALTHY_RUN = 0x7f06009a;
        public static final int SKY_CFG_TV_CLOUD_LIFE_HONOUR_PINGPONG = 0x7f0600a0;
        public static final int SKY_CFG_TV_CLOUD_LIFE_CHILDREN_EDEN = 0x7f06009b;
        public static final int SKY_CFG_TV_CLOUD_LIFE_HEALTHY_LIFE = 0x7f06009e;
        public static final int SKY_CFG_TV_AD = 0x7f060077;
        public static final int SKY_CFG_TV_BOOT_GUIDE = 0x7f060083;
        public static final int SKY_CFG_TV_AUDIO_PLAYER_FRONT_PAGE = 0x7f06007c;
        public static final int SKY_CFG_TV_AUDIO_PLAYER_BG_PAGE = 0x7f06007b;
        public static final int SKY_CFG_TV_CHANNEL_SETTING = 0x7f060098;
        public static final int SKY_CFG_TV_BACKGROUND_MUSIC = 0x7f060080;
        public static final int SKY_CFG_TV_AV_CONTEXT_PAGE = 0x7f06007e;
        public static final int SKY_CFG_TV_ATV_DISPLAY_MODE = 0x7f060079;
        public static final int SKY_CFG_TV_AV_DISPLAY_MODE = 0x7f06007f;
        public static final int SKY_CFG_TV_BRIGHTNESS = 0x7f060096;
        public static final int SKY_CFG_TV_BASS = 0x7f060082;
        public static final int SKY_CFG_TV_BALANCE = 0x7f060081;
        public static final int SKY_CFG_TV_AUDIO_MUTE = 0x7f06007a;
        public static final int SKY_CFG_TV_AV_COLOR_SYSTEM = 0x7f06007d;
        public static final int SKY_CFG_TV_3D_DEPTH = 0x7f06006c;
        public static final int SKY_CFG_TV_3D_LR_SWAP = 0x7f06006d;
        public static final int SKY_CFG_TV_3D_TO_2D = 0x7f060074;
        public static final int SKY_CFG_TV_3D_MODE = 0x7f06006e;
        public static final int SKY_CFG_TV_3D_TO_2D_LEFT = 0x7f060075;
        public static final int SKY_CFG_TV_3D_TO_2D_RIGHT = 0x7f060076;
        public static final int SKY_CFG_TV_3D_MODE_2D_TO_3D = 0x7f06006f;
        public static final int SKY_CFG_TV_3D_MODE_OFF = 0x7f060071;
        public static final int SKY_CFG_TV_3D_MODE_AUTO = 0x7f060070;
        public static final int SKY_CFG_TV_3D_MODE_SIDE_BY_SIDE = 0x7f060072;
        public static final int SKY_CFG_TV_3D_MODE_TOP_AND_BOTTOM = 0x7f060073;
        public static final int SKY_CFG_TV_BOOT_SOURCE_4K_HDMI1 = 0x7f060084;
        public static final int SKY_CFG_TV_BOOT_SOURCE_4K_HDMI2 = 0x7f060085;
        public static final int SKY_CFG_TV_BOOT_SOURCE_4K_HDMI3 = 0x7f060086;
        public static final int SKY_CFG_TV_BOOT_SOURCE_ATV = 0x7f060087;
        public static final int SKY_CFG_TV_BOOT_SOURCE_DTV = 0x7f06008a;
        public static final int SKY_CFG_TV_BOOT_SOURCE_DTVDTMB = 0x7f06008c;
        public static final int SKY_CFG_TV_BOOT_SOURCE_DTVAPK = 0x7f06008b;
        public static final int SKY_CFG_TV_BOOT_SOURCE_AV1 = 0x7f060088;
        public static final int SKY_CFG_TV_BOOT_SOURCE_AV2 = 0x7f060089;
        public static final int SKY_CFG_TV_BOOT_SOURCE_YUV = 0x7f060095;
        public static final int SKY_CFG_TV_BOOT_SOURCE_HDMI1 = 0x7f06008d;
        public static final int SKY_CFG_TV_BOOT_SOURCE_HDMI2 = 0x7f06008e;
        public static final int SKY_CFG_TV_BOOT_SOURCE_HDMI3 = 0x7f06008f;
        public static final int SKY_CFG_TV_BOOT_SOURCE_PC = 0x7f060093;
        public static final int SKY_CFG_TV_BOOT_SOURCE_IPLIVE = 0x7f060091;
        public static final int SKY_CFG_TV_BOOT_SOURCE_IPTV = 0x7f060092;
        public static final int SKY_CFG_TV_BOOT_SOURCE_IPDEMO = 0x7f060090;
        public static final int SKY_CFG_TV_BOOT_SOURCE_REMEMBER = 0x7f060094;
    }
}
