/*
 * Defines integer codes for remote-control, panel and system key events as public constants, with
 * no methods or state. The codes fall into separate ranges: older keys from 0x3 up to 0x100; a
 * block from 0x2e8 to 0x324 holding long-press, shortcut and *_ANDROID_L keys (for example
 * SENSE_BACK is 0xfa and SENSE_BACK_ANDROID_L is 0x31c); and a factory block from 0x2bc to 0x2d9,
 * with the factory Bluetooth key at 0x30d. Values are not unique. Several pairs share one code, so
 * any code that compares against them sees each such pair as a single key.
 */
package com.obbetia.framework.skycommondefine;

/**
 * Every field is a public static final int set from a literal, so each is a compile-time constant
 * that the Java compiler copies into the classes that read it. A changed value therefore reaches
 * those classes only after they are recompiled. Shared codes are F7 and HEADPHONE_INSERT (0x89),
 * F8 and HEADPHONE_PULLOUT (0x8a), F10 and LOW_POWER (0x8c), F11 and CHECK_CODE (0x8d), SHARE and
 * HOME_PAGE (0xe4), COMMON_LONG_ENTER and VOICE_ANDROID_L (0x2e8), and HOME_PAGE_ANDROID_L and
 * SHARE_ANDROID_L (0x2e9). A switch statement cannot list both names of a pair as case labels,
 * because the compiler rejects duplicate case values.
 */
public class ObbetiaBroadcastKey {
    /**
     * Has the code 0x3, the same as SKY_BROADCAST_KEY_HOME, so a receiver matching on the value
     * cannot tell the two apart.
     */
    public static final int SKY_BROADCAST_KEY_TIANCI = 0x00000003;
    /**
     * HOME按键
     */
    public static final int SKY_BROADCAST_KEY_HOME = 0x00000003;
    
    /**
     * POWER按键
     */
    public static final int SKY_BROADCAST_KEY_POWER = 0x0000001a;
    
    /**
     * VOLUME_ADD按键
     */
    public static final int SKY_BROADCAST_KEY_VOLUME_ADD = 0x00000018;
    
    /**
     * VOLUME_REDUCE按键
     */
    public static final int SKY_BROADCAST_KEY_VOLUME_REDUCE = 0x00000019;
    
    /**
     * MUTE按键
     */
    public static final int SKY_BROADCAST_KEY_MUTE = 0x000000a4;
    
    /**
     * SCREEN_DISPLAY按键
     */
    public static final int SKY_BROADCAST_KEY_SCREEN_DISPLAY = 0x000000a5;
    
    /**
     * CHANNEL_UP按键
     */
    public static final int SKY_BROADCAST_KEY_CHANNEL_UP = 0x000000a6;
    
    /**
     * CHANNEL_DOWN按键
     */
    public static final int SKY_BROADCAST_KEY_CHANNEL_DOWN = 0x000000a7;
    
    /**
     * Key_F1
     */
    public static final int SKY_BROADCAST_KEY_F1 = 0x00000083;
    
    /**
     * Key_F2
     */
    public static final int SKY_BROADCAST_KEY_F2 = 0x00000084;
    
    /**
     * Key_F3
     */
    public static final int SKY_BROADCAST_KEY_F3 = 0x00000085;
    
    /**
     * Key_F4
     */
    public static final int SKY_BROADCAST_KEY_F4 = 0x00000086;
    
    /**
     * Key_F5
     */
    public static final int SKY_BROADCAST_KEY_F5 = 0x00000087;
    
    /**
     * Key_F6
     */
    public static final int SKY_BROADCAST_KEY_F6 = 0x00000088;
    
    /**
     * Key_F7
     */
    public static final int SKY_BROADCAST_KEY_F7 = 0x00000089;
    
    /**
     * Key_F8
     */
    public static final int SKY_BROADCAST_KEY_F8 = 0x0000008a;
    
    /**
     * Key_F9
     */
    public static final int SKY_BROADCAST_KEY_F9 = 0x0000008b;
    
    /**
     * Key_F10
     */
    public static final int SKY_BROADCAST_KEY_F10 = 0x0000008c;
    
    /**
     * Key_F11
     */
    public static final int SKY_BROADCAST_KEY_F11 = 0x0000008d;
    
    /**
     * Key_F12
     */
    public static final int SKY_BROADCAST_KEY_F12 = 0x0000008e;
    
    /**
     * headphone insert
     */
    public static final int SKY_BROADCAST_KEY_HEADPHONE_INSERT = 0x00000089;
    
    /**
     * headphone pullout
     */
    public static final int SKY_BROADCAST_KEY_HEADPHONE_PULLOUT = 0x0000008a;
    
    /**
     * KEY_BL+KEY_BR,IR wake up
     */
    public static final int SKY_BROADCAST_KEY_CHECK_CODE = 0x0000008d;
    
    /**
     * IME_NUMBER,Input number
     */
    public static final int SKY_BROADCAST_KEY_INPUT_NUMBER = 0x0000004e;
    
    /**
     * Key_VOICE,Recognition Control
     */
    public static final int SKY_BROADCAST_KEY_VOICE = 0x000000e3;
    
    /**
     * Key_MENU,Menu Control 
     */
    public static final int SKY_BROADCAST_KEY_MENU = 0x00000052;
    
    /**
     * Key_SHARE,Share Control 
     */
    public static final int SKY_BROADCAST_KEY_SHARE = 0x000000e4;
    
    /**
     * Key_HOME_PAGE,Net Control
     */
    public static final int SKY_BROADCAST_KEY_HOME_PAGE = 0x000000e4;
    
    /**
     * Key_DTV_GUIDE
     */
    public static final int SKY_KEY_DTV_GUIDE = 0x000000e5;
    
    /**
     * DISPLAY MODE
     */    
    public static final int SKY_BROADCAST_KEY_DISPLAY_MODE = 0x000000e8;
    
    /**
     * IMAGE MODE
     */
    public static final int SKY_BROADCAST_KEY_IMAGE_MODE = 0x000000e6;
    
    /**
     * Audio MODE
     */
    public static final int SKY_BROADCAST_KEY_SOUND_MODE = 0x000000e7;
    
    /**
     * Green Key, Sound and Channel
     */
    public static final int SKY_BROADCAST_GREEN_KEY_SOUND_CHANNEL = 0x000000b8;
    
    /**
     * Red Key, TV and Broadcasting
     */
    public static final int SKY_BROADCAST_RED_KEY_TV_BROADCASTING = 0x000000b7;
    
    /**
     * Blue Key, VOD
     */
    public static final int SKY_BROADCAST_BLUE_KEY_VOD = 0x000000ba;
    
    /**
     * Yellow Key, Message
     */
    public static final int SKY_BROADCAST_YELLOW_KEY_MESSAGEE = 0x000000b9;
    
    /**
     * SIGNAL Key , Signal source
     */
    public static final int SKY_BROADCAST_KEY_SIGNAL = 0x000000b2;
    
    /**
     * The code 0x53 is one above SKY_BROADCAST_KEY_MENU (0x52), which keeps the long press of the
     * menu key separate from the short press.
     */
    public static final int SKY_BROADCAST_KEY_LONG_MENU = 0x00000053;
    
    /**
     * The mixed-case name differs from the rest of the class, and callers must spell it exactly
     * this way; 0x5c is 92 in decimal.
     */
    public static final int SKY_BROADCAST_KEY_PageUp = 0x0000005c;
    
    /**
     * The code 0x5d directly follows PageUp's 0x5c, so the two page keys are adjacent values.
     */
    public static final int SKY_BROADCAST_KEY_PageDown = 0x0000005d;
    
    /**
     * The code 0x43 is 67 in decimal and is shared with no other constant in this class.
     */
    public static final int SKY_BROADCAST_KEY_DEL = 0x00000043;
    
    /**
     * The code 0x75 pairs with META_RIGHT at 0x76, which is the next value.
     */
    public static final int SKY_BROADCAST_KEY_META_LEFT = 0x00000075;
    
    /**
     * The code 0x76 is one above META_LEFT, and no other constant in this class has this value.
     */
    public static final int SKY_BROADCAST_KEY_META_RIGHT = 0x00000076;
    
    /**
     * low power mode
     */
    public static final int SKY_BROADCAST_KEY_LOW_POWER = 0x0000008c;
    
    /**
     * 长按语音键
     */
    public static final int SKY_BROADCAST_KEY_COMMON_LONG_ENTER = 0x000002e8;
    
    /**
     * 电影家开机键
     */
    public static final int SKY_BROADCAST_KEY_COOCAA_TV = 0x000002f8;
    
    /**
     * The code 0x2f4 sits inside the 0x2e8 to 0x324 block among the long-press and shortcut keys,
     * and no other constant uses it.
     */
    public static final int SKY_BROADCAST_KEY_AD_TIME = 0x000002f4;
    
    /**
     *
     *열리개진입아동모드
     */
    public static final int SKY_BROADCAST_KEY_CHILD_LOCK = 0x00000100;
    /**
     *
     *나열리개退出아동모드
     */
    public static final int SKY_BROADCAST_KEY_CHILD_LOCK_ANDROID_L = 0x00000322;
    
    /**
     *
     * voice search
     */
    public static final int SKY_BROADCAST_KEY_VOICE_ANDROID_L = 0x000002e8;
    /**
     *
     * voice cancel
     */
    public static final int SKY_BROADCAST_KEY_VOICE_CANCEL = 0x000002f6;
    
    /**
     *
     * home page
     */
    public static final int SKY_BROADCAST_KEY_HOME_PAGE_ANDROID_L = 0x000002e9;
    
    /**
     *
     * share
     */
    public static final int SKY_BROADCAST_KEY_SHARE_ANDROID_L = 0x000002e9;
    
    /**
     *
     * display mode
     */
    public static final int SKY_BROADCAST_KEY_DISPLAY_MODE_ANDROID_L = 0x000002ed;
    
    /**
     *
     * image mode
     */
    public static final int SKY_BROADCAST_KEY_IMAGE_MODE_ANDROID_L = 0x000002eb;
    
    /**
     *
     * Audio MODE 
     */
    public static final int SKY_BROADCAST_KEY_SOUND_MODE_ANDROID_L = 0x000002ec;
    
    /**
     *
     * dtv guide
     */
    public static final int SKY_KEY_DTV_GUIDE_ANDROID_L = 0x000002ea;
    
    /**
     * 全选接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_ALL = 0x000000f7;
     
    /**
     *返回接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_BACK = 0x000000fa;
    
    /**
     * 确认接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_CONFIRM = 0x000000f9;
     
    /**
     * 菜单接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_MENU = 0x000000f8;
    
    /**
     *音量加接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_VOLUME_ADD = 0x000000fb;
    
    /**
     *音量减接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_VOLUME_REDUCE = 0x000000fc;
    
    /**
     *频道+接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_CHANNEL_ADD = 0x000000fd;
    
    /**
     *频道-接口
     */
     public static final int SKY_BROADCAST_KEY_SENSE_CHANNEL_REDUCE = 0x000000fe;
    
     /**
     *退出接口
     */
     public static final int SKY_BROADCAST_KEY_SENSE_LEAVE = 0x000000ff;
    
    /**
     *全选接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_ALL_ANDROID_L = 0x00000319;
     
    /**
     *返回接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_BACK_ANDROID_L = 0x0000031c;
    
    /**
     * 确认接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_CONFIRM_ANDROID_L = 0x0000031b;
     
    /**
     * 菜单接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_MENU_ANDROID_L = 0x0000031a;
    
    /**
     *音量加接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_VOLUME_ADD_ANDROID_L = 0x0000031d;
    
    /**
     *音量减接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_VOLUME_REDUCE_ANDROID_L = 0x0000031e;
    
    /**
     *频道+接口
     */
    public static final int SKY_BROADCAST_KEY_SENSE_CHANNEL_ADD_ANDROID_L = 0x0000031f;
    
    /**
     *频道-接口
     */
     public static final int SKY_BROADCAST_KEY_SENSE_CHANNEL_REDUCE_ANDROID_L = 0x00000320;
    
     /**
     *退出接口
     */
     public static final int SKY_BROADCAST_KEY_SENSE_LEAVE_ANDROID_L = 0x00000321;
    
    
   
     /**
      * 长按返回键
      */
    	
    public static final int SKY_BROADCAST_KEY_LONG_BACK = 0x000002fa;

    /**
     * 长按语音   唤醒语音 
     */
    public static final int SKY_BROADCAST_KEY_LONG_ENTER = 0x000002fb;
    
    /**
     * 长按home
     */
    public static final int SKY_BROADCAST_KEY_LONG_HOME = 0x000002f9;
    
    /**
     * 短按左快退
     */
    public static final int SKY_KEY_SHORT_SHUTTLE_LEFT = 0x000002fc;
    
    /**
     * 短按右快进
     */
    public static final int SKY_KEY_SHORT_SHUTTLE_RIGHT = 0x000002fd;

    
    /**
     * 播放历史
     */
    public static final int SKY_BROADCAST_KEY_MY_HISTORY = 0x00000302;
    /**
     * 本地媒体 
     */
    public static final int SKY_BROADCAST_KEY_LOCAL_MEDIA = 0x000002ff;
    
    /**
     * 搜索按键
     */
    public static final int SKY_BROADCAST_KEY_SEARCH = 0x00000300;
    
    /**
     * 设置按键
     */
    public static final int SKY_BROADCAST_KEY_SETTING = 0x00000301;
    
    /**
     * 设置页面 壁挂声音增强
     */
    public static final int SKY_BROADCAST_KEY_SOUNDBAR_MODE= 0x00000303;
 
    /**
     * 设置 图像模式
     */
    public static final int SKY_BROADCAST_KEY_TV_MODE = 0x00000304;
  
    /**
     * 机顶盒信号的按键值
     */
    public static final int SKY_BROADCAST_KEY_STB = 0x0000030c;
    
    //添加底部声道选择按键的按键值
    public static final int SKY_BROADCAST_KEY_SOUNDBAR_SWITCH = 0x00000314;
    
    
  //添加低音开关的按键值
    public static final int SKY_BROADCAST_KEY_BASS_SWITCH = 0x00000310;
  
    /**
     * user_custom_1 按键值
     */
    public static final int SKY_BROADCAST_KEY_USER_CUSTOM_1 = 0x00000311;

    /**
     * 功放按键
     */
    public static final int SKY_KEY_AUDIO_SETTING = 0x00000323;
    /**
     * 字幕按键
     */
    public static final int SKY_KEY_SUBTITLE_SETTING = 0x00000324;
    
   
    /**
     * Opens the factory block: 0x2bc is 700 in decimal, and the block runs to 0x2d9 (729). No
     * constant outside the factory group falls in that range, so factory codes never clash with
     * user keys.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_FACTORY_MODE = 0x000002bc;

    /**
     * The code is 0x2bd (701), the value directly after the factory-mode key.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_RESET = 0x000002bd;
    
    /**
     * SOURCE_ADD (0x2be) and SOURCE_REDUCE (0x2bf) are consecutive values, so the step keys for
     * the factory source sit side by side.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_ADD = 0x000002be;

    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_REDUCE = 0x000002bf;

    /**
     * The code 0x2c0 is 704 in decimal.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_OUTSET = 0x000002c0;

    /**
     * The code 0x2c1 is 705 in decimal.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_BUS_OFF = 0x000002c1;

    /**
     * The code 0x2c2 is 706 in decimal. No constant in this class uses 0x2c3, the value between
     * this key and SOURCE_AV1.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_AGING_MODE = 0x000002c2;

    /**
     * The direct-source factory keys use values that are not contiguous. AV1 takes 0x2c4, and
     * 0x2c5 is unused by this class.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_AV1 = 0x000002c4;

    /**
     * The code 0x2c6 is 710 in decimal. No constant here uses 0x2c7 or 0x2c8.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_AV2 = 0x000002c6;

    /**
     * The code 0x2c9 is 713 in decimal. No constant here uses 0x2ca, the value just before VGA.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_YUV = 0x000002c9;
     
    /**
     * The code 0x2cb is 715 in decimal and directly precedes the HDMI keys.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_VGA = 0x000002cb;

    /**
     * HDMI1 to HDMI3 take the consecutive values 0x2cc, 0x2cd and 0x2ce, so the port number plus
     * 0x2cb gives each code: for port 2, 2 + 0x2cb = 0x2cd.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_HDMI1 = 0x000002cc;
    
    /**
     * The code is 0x2cd, which is port 2 of that sequence.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_HDMI2 = 0x000002cd;
    
    /**
     * The code 0x2ce ends the HDMI run. No constant here uses 0x2cf.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SOURCE_HDMI3 = 0x000002ce;
    
    /**
     * The code 0x2d0 is 720 in decimal.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_UPLAYER = 0x000002d0;     //梦幻屏"Uplayer"

    /**
     * The code 0x2d1 is 721 in decimal, the value directly after UPLAYER.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_NET_TEST = 0x000002d1;
    
    /**
     * The code 0x2d2 is 722 in decimal. No constant here uses 0x2d3 to 0x2d5.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_DREAM_PANEL = 0x000002d2;

    /**
     * The code 0x2d6 is 726 in decimal.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_BARCODE = 0x000002d6;  //条形码

    /**
     * SEARCH_UP (0x2d7) and SEARCH_DOWN (0x2d8) are adjacent values.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SEARCH_UP = 0x000002d7;

    /**
     * The code 0x2d8 is 728 in decimal.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_SEARCH_DOWN = 0x000002d8;

    /**
     * The code 0x2d9 (729) is the highest value in the contiguous factory block.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_LOGCAT = 0x000002d9;
    
    /**
     * The code 0x30d (781) lies outside the factory block and next to SKY_BROADCAST_KEY_STB
     * (0x30c), but no other constant shares it.
     */
    public static final int SKY_BROADCAST_KEY_FACTORY_BLUETOOTH = 0x0000030d;
 
}
