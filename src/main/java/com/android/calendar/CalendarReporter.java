/*
 * Turns calendar UI actions into usage-statistics events. Each public report method picks a fixed
 * integer event id and, where it takes arguments, formats them with Locale.ENGLISH into a small
 * brace-delimited text message. It then hands the id and message to reportE, or hands a JSONObject
 * to reportEventByJson. Those two drop the event when Utils.getAppContext() is null or the id is
 * not positive, and otherwise run the send on CalendarThreadPool. On that thread, devices whose
 * BuildEx.VERSION.EMUI_SDK_INT is below EMUI_11_0_0 send through Reporter with the bare id, and
 * newer ones send through HiViewEx with the id offset by CALENDAR_HEAD, falling back to Reporter
 * when HiViewEx classes are missing at run time. The only mutable shared state is the pair of
 * static fields reportSelectDayEvents uses to suppress repeated identical reports.
 */
package com.android.calendar;

import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.BuildEx;
import com.huawei.bd.Reporter;
import com.huawei.calendar.fa.DateInfo;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Collect use data: statistics
 */
public class CalendarReporter {
    /** 进入日历 */
    public static final int CALENDAR_ENTER = 16;
    /** 点击日程菜单跳转农历开关 */
    public static final int CALENDAR_MENU_JUMPTO_LUNARSWITCH = 17;
    /** 日历横屏显示 */
    public static final int CALENDAR_LANDSCREEN_ENTER = 89;
    /** 进入新建界面，新建开始时间选择农历状态 */
    public static final int CALENDAR_NEWACTIVITY_STARTTIME_LUNARSWITCH = 67;
    /** 进入新建界面，新建结束时间选择农历状态 */
    public static final int CALENDAR_NEWACTIVITY_ENDTIME_LUNARSWITCH = 70;
    /** 使用日程新建，编辑时间提醒选择 */
    public static final int CALENDAR_ACTIVITY_ADDREMIND_TYPE = 74;
    /** 进入节假日 */
    public static final int USING_SUBSCRIPTION_HOLIDAYS = 2;
    /** 进入日程订阅 */
    public static final int USING_SUBSCRIPTION_CALENDARS = 3;
    /** 进入日历表 */
    public static final int CALENDAR_ACTIVITY = 21;
    /** 新建日程第一次点击保存 */
    public static final int ENTER_IN_NEW_EVENT = 6;
    /** 进入年视图 */
    public static final int ENTER_IN_YEAR_VIEW = 7;
    /** 进入月视图 */
    public static final int ENTER_IN_MONTH_VIEW = 8;
    /** 进入周视图 */
    public static final int ENTER_IN_WEEK_VIEW = 9;
    /** 进入日视图 */
    public static final int ENTER_IN_DAY_VIEW = 10;
    /** 日程点击“今日”按钮跳转上一级视图 */
    public static final int USING_FUNCTION_TODAY = 11;
    /** 日程搜索功能 */
    public static final int USING_FUNCTION_SEARCH = 12;
    /** 日程goto功能 */
    public static final int USING_FUNCTION_GOTO = 13;
    /** 进入日历设置 */
    public static final int ENTER_IN_SETTING = 15;
    /** 月视图改变月份时长按模式跳转上一级月份 */
    public static final int MONTH_VIEW_CHANGE_MONTH = 90;
    /** 月视图改变月份时长按模式跳转上一级周次 */
    public static final int MONTH_VIEW_CHANGE_WEEK = 91;
    /** 新建日程fragment时间选择点击“结束时间”输入框 */
    public static final int NEWACTIVITY_CLICK_END_TIME = 92;
    /** 日视图不显示全天事件 */
    public static final int DAY_VIEW_FOLD_ALLDAY_EVENT = 25;
    /** 日视图显示全天事件 */
    public static final int DAY_VIEW_SHOW_ALLDAY_EVENT = 24;
    /** 周视图不显示全天事件 */
    public static final int WEEK_VIEW_FOLD_ALLDAY_EVENT = 23;
    /** 周视图显示全天事件 */
    public static final int WEEK_VIEW_SHOW_ALLDAY_EVENT = 22;
    /** 编辑日程 */
    public static final int ACTIVITY_EDIT = 26;
    /** 日程转发 */
    public static final int ACTIVITY_SHARE = 27;
    /** 日程删除 */
    public static final int ACTIVITY_DELETE = 28;
    /** 日程添加提醒 */
    public static final int ACTIVITY_ADD_REMIND = 29;
    /** 日程移除提醒 */
    public static final int ACTIVITY_REMOVE_REMIND = 95;
    /** 设置(菜单键)里面修改默认提醒时间选项 */
    public static final int SETTINGS_DEFAULT_REMINDER_TYPE = 129;
    /** 设置(菜单键)里面修改全天的默认提醒选项 */
    public static final int SETTINGS_ALLDAY_EVENT_DEFAULT_REMINDER_TYPE = 130;
    /** 编辑日程界面默认的提醒选项 */
    public static final int SETTINGS_DEFAULT_REMINDER_TIME = 46;
    /** 设置(菜单键)里面全天的默认提醒时间 */
    public static final int SETTINGS_REMINDER_TIME = 47;
    /** 设置(菜单键)里面显示的节假日选项 */
    public static final int MENU_SHOW_GLOBAL_HOLIDAY_SWITCH = 33;
    /** 操作提醒通知 */
    public static final int EDIT_REMINDER_TIME = 30;
    /** 菜单键中取消全部手机日历日程开关 */
    public static final int MENU_SHOW_MOBILE_CALENDAR_SWITCH = 31;
    /** 菜单键中其他日历开关 */
    public static final int MENU_SHOW_OTHER_CALENDAR_SWITCH = 32;
    /** 设置(菜单键)->日程隐私 */
    public static final int SETTINGS_ENTER_PRIVACY = 48;
    /** 菜单键中“添加日程”进入填写界面 */
    public static final int MENU_SHOW_MENU_ADD_ACCOUNT = 34;
    /** 日视图快速新建日程，双击 */
    public static final int DAY_VIEW_DOUBLE_CLICK_NEW_ACTIVITY = 93;
    /** 周视图快速新建日程，双击 */
    public static final int WEEK_VIEW_DOBULE_CLICK_NEW_ACTIVITY = 94;
    /** 日视图长按新建日程 */
    public static final int DAY_VIEW_NEW_ACTIVITY = 50;
    /** 周视图长按新建日程 */
    public static final int WEEK_VIEW_NEW_ACTIVITY = 51;
    /** 日视图拖拽已有日程 */
    public static final int DAY_VIEW_DRAG_ACTIVITY = 52;
    /** 周视图拖拽已有日程 */
    public static final int WEEK_VIEW_DRAG_ACTIVITY = 53;
    /** 桌面点击44按钮 */
    public static final int WIDGET_ON_CLICK = 54;
    /** 周每日时间变换 */
    public static final int WEEK_CHANGE_DAY = 59;
    /** 周一滑周 */
    public static final int WEEK_CHANGE_WEEK = 58;
    /** 周下滑滑年 */
    public static final int WEEK_SLIDE_YEAR = 61;
    /** 周滑周 */
    public static final int WEEK_SLIDE_WEEK = 60;
    /** 月每日时间改变 */
    public static final int MONTH_CHANGE_DAY = 55;
    /** 月视图上滑 */
    public static final int MONTH_SLIDE_UP = 56;
    /** 月视图下滑 */
    public static final int MONTH_SLIDE_DOWN = 57;
    /** 点击保存 */
    public static final int NEWACTIVITY_SAVE = 62;
    /** 点击取消 */
    public static final int NEWACTIVITY_CANCEL = 63;
    /** 点击新建开始时间 */
    public static final int NEWACTIVITY_CLICK_START_TIME = 65;
    /** 全天开关 */
    public static final int NEWACTIVITY_ALLDAY_SWITCH = 64;
    /** 时区选择 */
    public static final int NEWACTIVITY_TIMEZONE_SHOWALL = 73;
    /** 点击日历账户 */
    public static final int NEWACTIVITY_ACCOUNT_ACCOUNT = 75;
    /** 新建或编辑日程选择日历账户类型 */
    public static final int NEWACTIVITY_ACCOUNT_CHOSE_ACCOUNT_TYPE = 76;
    /** 选择日程地点 */
    public static final int NEWACTIVITY_LOCATION = 77;
    /** 填写账户描述 */
    public static final int NEWACTIVITY_ACCOUNT_DESCRIPTION = 78;
    /** 长按 */
    public static final int LONG_PRESS = 79;
    /** 长按全选打开全选开关 */
    public static final int LONG_PRESS_SELECTALL = 80;
    /** 长按多选 */
    public static final int LONG_PRESS_MULTISELECT = 81;
    /** 长按删除 */
    public static final int LONG_PRESS_DELETE = 82;
    /** 长按删除确认删除 */
    public static final int LONG_PRESS_DELETE_OK = 83;
    /** 长按删除取消删除 */
    public static final int LONG_PRESS_DELETE_CANCEL = 84;
    /** 长按拖动 */
    public static final int VIEW_ACTION_LONG_PRESS_MOVED = 97;
    /** 缩放日视图 */
    public static final int SCALE_DAY_VIEW = 98;
    /** 缩放周视图 */
    public static final int SCALE_WEEK_VIEW = 99;
    /** 日历主页点击菜单 */
    public static final int CLICK_MAIN_ACTIVITY_MENU = 100;
    /** 同步手机日历 */
    public static final int SYNCEDCALENDAR_CLICK_SYNC_SWITCH = 128;
    /** 编辑或新建日程界面选择日程时区 */
    public static final int NEWACTIVITY_TIMEZONE = 72;
    /**
     * Settings ids reported, in this order, by reportSettingsUseHomeTimeZoneSwitch,
     * reportSettingsHomeTimeZoneOthers, reportSettingsWeekendOthers,
     * reportSettingsWeekStartDayOthers and reportSettingsShowWeekNumSwitch.
     */
    public static final int SETTINGS_USE_HOME_TIMEZONE_SWITCH = 40;
    public static final int SETTINGS_HOME_TIMEZONE = 41;
    public static final int SETTINGS_WEEKEND = 39;
    public static final int SETTINGS_WEEK_STARTDAY = 38;
    public static final int SETTINGS_SHOW_WEEK_NUM_SWITCH = 37;

    /** 新建日程-点击“添加参与者” */
    public static final int CREATE_EVENT_ADD_ATTENDEES = 131;
    /** 新建日程-点击“待办” */
    public static final int CREATE_EVENT_PRESENCE_STATUS = 133;
    /** 新建日程-点击“隐私选项” */
    public static final int CREATE_EVENT_VISIBILITY_ROW = 134;
    /** 新建日程-选择全天日程的默认提醒时间 */
    public static final int CREATE_EVENT_ALLDAY_REMINDER_CHOOSE_TYPE = 136;
    /** 新建日程-选择周期重复 */
    public static final int CREATE_EVENT_RECURRENCE_REPEAT_TYPE = 137;
    /** 新建日程-选择周期重复生效日期 */
    public static final int CREATE_EVENT_RECURRENCE_EFFECTIVE_DATE = 138;
    /** 新建日程时，选择添加参与人列表项 */
    public static final int SELECT_ADD_ATTENDEES_LIST_ITEM = 139;
    /** 华为账号登录的状态 */
    public static final int HW_ACCOUNT_LOGIN_STATUS = 140;
    /** 第三方应用创建日程 */
    public static final int NOTEPAD_CREATE_NEWEVENT = 141;
    /** 备忘录日历开关 */
    public static final int MENU_SHOW_NOTEPAD_CALENDAR_SWITCH = 142;
    /** 智能日历开关 */
    public static final int MENU_SHOW_INTELLIGENT_CALENDAR_SWITCH = 143;

    /** 中国(0),澳门(1),台湾(2),香港(3),其他(4) */
    private static final int ZONE_TYPE_CHINA = 0;

    /**
     * These codes are written as the type field by reportSettingsGlobalHolidaySwitch. Each matches
     * exactly one two-letter region string there, and every other non-empty region gets
     * ZONE_TYPE_DEFAULT.
     */
    private static final int ZONE_TYPE_MO = 1;

    private static final int ZONE_TYPE_TW = 2;

    private static final int ZONE_TYPE_HK = 3;

    private static final int ZONE_TYPE_DEFAULT = 4;

    /** 移除参与人 */
    public static final int CALENDAR_REMOVE_INVITESS = 151;
    /**
     * 从“日程”，第一次点进任何的日程查看
     * (除去从搜索、全年视图、通知、其他应用 调用日历的详情界面进而查看插入到日程的日程
     * ，包括查看受邀日程、订阅日程、手机日程、进入日历个人账户后查看的所有日程)
     */
    public static final int FROM_AGENDA_VIEW_TO_EVENT_DETAIL = 152;

    /** 进入“日历”-日程 */
    public static final int ENTER_IN_AGENDA_VIEW = 153;
    /** 日历后台访问互联网的情况 */
    public static final int CALENDAR_INTERNET_ACCESS = 154;
    /** 日历启动全球节假日订阅列表界面 */
    public static final int GOTO_GLOBAL_MONTH_VIEW = 155;
    /** 报告从月视图跳转到日视图的事件 */
    public static final int ENTER_DAY_VIEW_FROM_MONTH_VIEW = 156;
    /** 日历编辑账户颜色事件 */
    public static final int EDIT_ACCOUNT_COLOR = 157;
    /** 点击周视图日期，顶部跳回日期上一级的事件 */
    public static final int CLICK_WEEK_VIEW_DATE_AREA = 158;
    /** 编辑重复日程 */
    public static final int EDIT_REPEAT_EVENT_ALL = 159;
    /** 编辑重复日程(当前周期和后续) */
    public static final int EDIT_REPEAT_EVENT_THIS_AND_FUTURE = 161;
    /** 删除重复日程(全部) */
    public static final int DELETE_REPEAT_EVENT_ALL = 162;
    /** 删除重复日程(当前周期和后续) */
    public static final int DELETE_REPEAT_EVENT_THIS_AND_FUTURE = 163;
    /** 删除重复日程时，对话框选择 不再弹出选项 */
    public static final int NOTIFY_NO_LONGER_REMINDED = 164;
    /** 点击月视图的某个日期 */
    public static final int CLICK_DATE_IN_FULL_MONTH_VIEW = 165;

    /** 系统分享日程，携带日程标题和日程id */
    public static final int SEND_EMAIL_EVENT_INFO = 145;
    // 接收邀请
    public static final int REPLY_MEETING_INVITATION_YES = 146;
    // 拒绝邀请
    public static final int REPLY_MEETING_INVITATION_NO = 147;
    // 待定
    public static final int REPLY_MEETING_INVITATION_MAYBE = 148;
    /**
     * Ids 117, 118 and 120 are sent by reportYearViewClickDate, reportWidgetSwitchMonth and
     * reportWidgetClick23 respectively.
     */
    public static final int YEAR_VIEW_CLICK_DATE = 117;
    public static final int WIDGET_ON_SWITCH_MONTH = 118;
    public static final int WIDGET_ON_23_CLICK = 120;
    public static final String WIDGET_ON_23_CLICK_DATE_STRING = "widget_click_date";
    public static final String WIDGET_ON_23_CLICK_EVENT_STRING = "widget_click_event";
    /** 日程详情页面更新提醒 */
    public static final int EVENT_DETAIL_UPDATE_REMINDER = 121;
    /** 日程详情页面点击地址按钮 */
    public static final int EVENT_DETAIL_CLICK_LOCATION = 122;
    /** 点击日历的notification进入日历 */
    public static final int NOTIFICATION_CLICK_TO_CALENDAR = 123;
    /** 点击日历的notification中的稍后提醒 */
    public static final int NOTIFICATION_CLICK_SNOOZE_ALARM = 124;
    /** 从search界面跳转到事件详情 */
    public static final int FROM_SEARCH_VIEW_TO_EVENT_DETAIL = 125;
    /** 点击datepickerview的切换按钮 */
    public static final int GOTO_DATE_PICKER_SWITCH_DATE = 126;

    /** 详情页面地图 */
    private static final int EVENT_INFO_CLICK_MAPVIEW = 186;

    /** 显示参与人 */
    private static final int EVENT_INFO_SHOW_INVITERS = 187;

    /**
     * Like every id in this class, the value reaches Reporter unchanged, or reaches HiViewEx after
     * CALENDAR_HEAD is added. Renumbering a constant therefore changes the event it is recorded
     * under.
     */
    private static final int EVENT_INFO_INVITERS_UNFOLD = 188;

    private static final int EVENT_INFO_INVITERS_CLICKONE = 189;

    private static final int EVENT_INFO_INVITERS_NEWCONTACT = 190;

    private static final int EVENT_INFO_INVITERS_SAVEEXIST = 191;

    private static final int EVENT_INFO_INVITERS_SENDEMAIL = 192;

    /**
     * Sent with an empty message by reportNewEventStartTimeUpdateWeather. The location-page ids
     * below it are sent the same way by the reportNewEventLocation* methods.
     */
    private static final int NEW_EVENT_STARTTIME_UPDATE_WEATHER = 193;

    private static final int NEW_EVENT_LOCATIONPAGE_EDITADDRESS = 196;

    private static final int NEW_EVENT_LOCATIONPAGE_CURRENT_LOCATION = 197;

    private static final int NEW_EVENT_LOCATIONPAGE_SEARCH_ADDRESS = 198;

    private static final int NEW_EVENT_LOCATIONPAGE_ACTIONBAR_OK = 199;

    private static final int NEW_EVENT_LOCATIONPAGE_ACTIONBAR_BACK = 200;

    private static final int NEW_EVENT_LOCATIONPAGE_MAPVIEW_BUTTON = 201;

    /**
     * Id 202 is sent by reportFromWeekViewToEventDetail with no payload. Id 203 is sent by
     * reportFromDayViewToEventDetail, which adds a 1 or 0 status.
     */
    private static final int FROM_WEEK_VIEW_TO_EVENT_DETAIL = 202;

    private static final int FROM_DAY_VIEW_TO_EVENT_DETAIL = 203;

    /**
     * Sent by reportSetWeatherForecastSwitch, whose int argument picks between the two fixed
     * SWITCH_STATUS strings.
     */
    private static final int SET_WEATHER_FORECAST_SWITCH = 204;

    private static final int FROM_PROGRAME_TO_WEATHER_DETAIL = 205;

    private static final int CLEAR_RECENT_HISTORY = 206;

    private static final int NEW_PROGRAME_TO_MAPLOCATION_SELECT_RESULT = 207;

    private static final int NEW_PROGRAME_TO_MAPLOCATION_MAPSELECT_POINT = 208;

    private static final int NEARBY_OR_HISTORY_POINT = 209;

    private static final int OPEN_AFFILIATED_PERSION = 210;

    private static final int OPEN_AFFILIATED_PERSION_CLICK_ONE = 211;

    private static final int OPEN_AFFILIATED_PERSION_CLICK_SEARCH = 212;

    /**
     * Sent by reportShowCalendarAccountNumber, which attaches no count, only the occurrence.
     */
    private static final int SHOW_CALENDAR_MANAGE_ACCOUNT = 214;

    /**
     * Ids 215 to 221 each belong to one boolean switch method (reportCalendarAccountPhoneSwitch
     * and the reportEditAccount*Switch group). Each sends {status:1} or {status:0}.
     */
    private static final int MENU_SHOW_ACCOUNT_CALENDAR_PHONE_SWITCH = 215;

    private static final int MENU_SHOW_ACCOUNT_CALENDAR_LOCAL_PROGRAM_SWITCH = 216;

    private static final int MENU_SHOW_ACCOUNT_CALENDAR_CONTECT_BIRTHDAY_SWITCH = 217;

    private static final int MENU_SHOW_ACCOUNT_CALENDAR_MEORANDUM_SWITCH = 218;

    private static final int MENU_SHOW_ACCOUNT_CALENDAR_WISE_HELPER_SWITCH = 219;

    private static final int MENU_SHOW_ACCOUNT_CALENDAR_EMAIL_PARENT_SWITCH = 220;

    private static final int MENU_SHOW_ACCOUNT_CALENDAR_EMAIL_CHILD_SWITCH = 221;

    private static final int EDIT_ORGANIZER_TO_CONTENT_TETAIL = 222;

    private static final int SETTING_SHOW_WORK_AND_REST_INFO = 223;

    private static final int SETTING_NOTIFICATION = 224;

    private static final int CREATE_CALENDAR_FROM_HIVOICE = 225;

    private static final int QUERY_CALENDAR_FROM_HIVOICE = 226;

    private static final int READ_CALENDAR_FROM_HIVOICE = 227;

    private static final int DESCRIPTION_EXPAND_OR_COLLAPSE = 228;

    // 子页面创建键盘子页面入口开关状态
    private static final int CALENDAR_SUBTAB_STATUS = 240;
    // 用户不同意隐私声明
    private static final int DISAGREE_PRIVACY_STATEMENT = 241;
    // 在地图上查找地点
    private static final int FIND_LOCATION_ON_MAP = 242;
    // 视图移动到上方时，触发
    private static final int MONTH_VIEW_TO_UP_STATUS = 244;
    // 使用日历的日程提醒的，使用次数
    private static final int AGENDA_REMIND = 245;
    // 临近位置上下滑动多少次
    private static final int NEARBY_LOCATION_SCROLL = 246;
    // 选择天的日程数量
    private static final int SELECT_DAY_EVENT_NUM = 247;
    // 上报所有帐号数
    private static final int GET_ALL_ACCOUNT_NUM = 248;
    // 上报是否登录成功
    private static final int HAS_LOGIN_SUCCESS = 249;
    // 使用日程Intelligent的日程编辑次数
    private static final int EVENT_FROM_INTELLIGENT = 250;
    // 桌面快捷添加日程, 点击右下角加号
    private static final int WIDGET_CLICK_ADD_EVENT = 251;
    // 进入tv版日历
    public static final int TV_ENTER_CALENDAR = 252;
    // 日期切换，上一日/下一日
    public static final int TV_CHANGE_DATE = 253;
    // 当前月切换，上个月/下个月
    public static final int TV_CHANGE_MONTH = 254;
    // 切换到今天
    public static final int TV_BACK_TO_TODAY = 255;
    // 点击转到日期
    public static final int TV_DATE_PICKER = 256;
    // 推荐订阅卡片曝光
    public static final int RECOMMEND_SUBSCRIPTION_CARD_EXPOSE = 257;
    // 关闭对话框中点击查看更多
    public static final int CLICK_MORE_DETAIL_IN_CLOSE_DIALOG = 258;
    // 关闭卡片按钮点击
    public static final int CLOSE_CARD_CLICK_BUTTON = 259;
    // 点击推荐卡片订阅按钮
    public static final int CLICK_RECOMMEND_CARD_SUBSCRIBE_BUTTON = 260;
    // 点击订阅管理
    public static final int CLICK_SUBSCRIPTION_MANAGEMENT = 261;
    // 关闭推荐卡片对话框曝光
    public static final int CLOSE_RECOMMEND_CARD_DIALOG_EXPOSE = 262;
    // 网络错误界面曝光
    public static final int EXPOSE_NETWORK_ERROR_VIEW = 263;

    public static final int CLICK_RECOMMEND_CARD_TO_JUMP = 264;

    public static final int BROWSER_LOAD_H5 = 265;
    // 3方日历：订阅服务日历
    public static final int SUBSCRIPTION_SERVICE_CARD_EXPOSE = 266;
    // 3方H5接口-查询
    public static final int THIRD_PARTY_H5_EXPOSE = 267;
    // 点击服务卡片跳转
    public static final int CLICK_SERVICE_CARD_TO_JUMP = 268;
    // 外部应用调用3方H5的URL
    public static final int OUTER_APP_LOAD_URL = 269;
    // 接口调用
    public static final int INTERFACE_CALL = 270;
    // 下载模板
    public static final int DOWNLOAD_TEMPLATE = 271;

    //订阅日程打开web页面耗时监控
    public static final int WEB_VIEW_LOAD_H5_MONITOR = 272;

    /** 归属人姓名查看详情 */
    private static final int OPEN_ORGANIZER_PERSION_CLICK_ONE = 295;
    /** 添加按钮 */
    private static final int CLICK_ADD_ACCOUNT = 300;
    /** H5界面中点击事件卡片上的服务按钮 */
    private static final int CLICK_HW_EXTEND_EVENT_BUTTON = 302;
    /** 月视图界面中点击日程出现的任务中的“查看任务”按钮 */
    private static final int CLICK_TASK_AT_MONTH_VIEW = 303;
    /** 设置中同步待办的开关状态 */
    private static final int CLICK_SYNC_TASK_SWITCH = 304;
    /** 事件卡片中插入添加日程按钮 */
    private static final int INSERT_HW_EXTEND_EVENT = 305;

    /** 新建或编辑重要日 */
    private static final int NEW_EDIT_IMPORTANT_DAY = 321;
    /** 编辑重要日卡片 */
    private static final int NEW_EDIT_IMPORTANT_DAY_CARD = 322;
    /**重要日节假日个数 */
    private static final int IMPORTANT_DAY_COUNT = 323;
    /** 从提示新建重要日 */
    private static final int NEW_IMPORTANT_DAY_FROM_TIPS = 324;
    /** 重要日卡片点击开关状态变化 */
    private static final int CLICK_IMPORTANT_DAY_SWITCH = 331;
    /** 关闭卡片提示框点击量(重要日和日程订阅) */
    private static final int ADD_CARD_TO_DESKTOP_SWITCH_OFF = 332;
    /** 添加卡片到桌面的结果(重要日和日程订阅) */
    private static final int ADD_CARD_TO_DESKTOP_RESULT = 333;
    /** 点击日历卡片"more"按钮，跳转到新建重要日设置页面链接量 */
    private static final int USER_FROM_EDIT_CARD_TO_NEW_IMPORTANT_VIEW = 334;
    /** 点击日历卡片"华为帐号登录" */
    private static final int USER_CLICK_HW_ID_LOGIN = 335;
    /** 用户分享日程的次数 */
    private static final int USER_SHARE_EVENTS = 336;
    /** 用户接收日程的次数(无论是否添加了日历到日历,该指标进行统计) */
    private static final int USER_START_RECEICE_EVENTS = 337;
    /** 接收日程数超过一千 */
    private static final int USER_RECEICED_EVENTS_MORE_THAN_ONE_THOUSAND = 338;
    /** 用户拒绝接收分享的日程 */
    private static final int USER_REFUSED_RECEIVE_SHARE_EVENTS = 339;
    /** 点击订阅日程开关的使用量上报 */
    private static final int CLICK_SUBSCRIPTION_SERVICES_SWITCH = 340;
    /** 通过标题快捷输入创建日程 */
    private static final int USER_CREATE_EVENT_QUICKLY = 341;
    /** 分享日程的方式 */
    private static final int USER_SHARE_EVENT_TYPE = 342;
    /** 用户选择所有账户 */
    private static final int USER_SELECT_ALL_ACCOUNT = 343;
    /** 用户点击一周圆圈内的日程数 */
    private static final int USER_CLICK_AGENDA_NUMBER = 346;
    /** 云端提醒开关状态 */
    private static final int CLOUD_REMINDER_STATUS = 347;
    /** 打印功能点击情况 */
    private static final int USER_CLICK_PRINT = 348;
    /** 归档开关 */
    private static final int ARCHIVE_SWITCH_STATUS = 349;
    /** 执行归档操作 */
    private static final int ARCHIVE_DELETE = 350;
    /** 归档的Dialog出现率 */
    private static final int ARCHIVE_DIALOG_SWITCH = 351;
    /** 归档季度点击量 */
    private static final int ARCHIVE_QUARTER_DETAIL = 352;

    /**
     * The inclusive limits used by reportEditReminderTime are REMINDER_TIME_AT_TIME (1) and
     * REMINDER_TIME_1_WEEK (10). NO_REMIND_TIME (0) falls outside them and is never sent by that
     * method.
     */
    private static final int NO_REMIND_TIME = 0;

    private static final int REMINDER_TIME_AT_TIME = 1;

    private static final int REMINDER_TIME_5_MINUTES = 2;

    private static final int REMINDER_TIME_10_MINUTES = 3;

    private static final int REMINDER_TIME_15_MINUTES = 4;

    private static final int REMINDER_TIME_30_MINUTES = 5;

    private static final int REMINDER_TIME_1_HOUR = 6;

    private static final int REMINDER_TIME_2_HOURS = 7;

    private static final int REMINDER_TIME_24_HOURS = 8;

    private static final int REMINDER_TIME_2_DAYS = 9;

    private static final int REMINDER_TIME_1_WEEK = 10;

    private static final int REMINDER_TYPE_REPEAT_ONE_TIME = 0;

    private static final int REMINDER_TYPE_REPEAT_DAILY = 1;

    private static final int REMINDER_TYPE_REPEAT_WEEKLY = 2;

    private static final int REMINDER_TYPE_REPEAT_MONTHLY = 3;

    private static final int REMINDER_TYPE_REPEAT_YEARLY = 4;

    private static final int REMINDER_TYPE_REPEAT_LUNAR_YEARLY = 5;

    private static final int REMINDER_TYPE_REPEAT_CUSTOM = 6;

    /** 开关开 */
    private static final String SWITCH_STATUS_OPEN = "{status:1}";

    /** 开关关 */
    private static final String SWITCH_STATUS_CLOSE = "{status:0}";

    /**
     * Input indexes accepted by reportCreateEventAllDayReminderType. Each maps to the ALL_DAY_*
     * code of the same value, so index 3 comes out as {day:3}.
     */
    private static final int ALLDAY_NONE = 0;

    private static final int ALLDAY_CURRENT_INDEX = 1;

    private static final int ALLDAY_ONE_DAY_INDEX = 2;

    private static final int ALLDAY_TOW_DAYS_INDEX = 3;

    private static final int ALLDAY_THREE_DAYS_INDEX = 4;

    private static final int ALLDAY_ONE_WEEK_INDEX = 5;

    /**
     * Codes written as day by reportCreateEventAllDayReminderType. They use the same 0 to 5 range
     * that reportSettingsAllDayEventDefaultReminderType derives from minute strings.
     */
    private static final int ALL_DAY_NONE = 0;

    private static final int ALL_DAY_CURRENT_DAY = 1;

    private static final int ALL_DAY_ONE_DAY_BEFORE = 2;

    private static final int ALL_DAY_TWO_DAYS_BEFORE = 3;

    private static final int ALL_DAY_THREE_DAYS_BEFORE = 4;

    private static final int ALL_DAY_ONE_WEEK_BEFORE = 5;

    /**
     * Written as cardDim by reportImportantDayCardEdit. The value is 3 when getCardType() equals
     * importantDay2x4 and 2 for any other card type.
     */
    private static final int CARD_TYPE_2X2 = 2; // 2x2重要日卡片

    private static final int CARD_TYPE_2X4 = 3; // 2x4重要日卡片

    /**
     * Inclusive bounds checked by reportUsingFunctionToday. A view type of 0 or 5 is dropped,
     * while 1 through 4 is sent.
     */
    private static final int VIEW_TYPE_MIN = 1;

    private static final int VIEW_TYPE_MAX = 4;

    /**
     * Option codes matched in reportCalenderActivityAddremindType. They share values with
     * REMINDER_TIME_*: 2 is five minutes, 5 is thirty minutes and 6 is one hour. Code 1 for the
     * start time is START_TIME further down.
     */
    private static final int ONE_WEEK_BEFORE = 10;

    private static final int TWO_DAYS_BEFORE = 9;

    private static final int TWENTY_FOUR_HOURS_BEFORE = 8;

    private static final int TWO_HOURS_BEFORE = 7;

    private static final int ONE_HOUR_BEFORE = 6;

    private static final int FIFTEEN_MINUTES_BEFORE = 4;

    private static final int THIRTY_MINUTES_BEFORE = 5;

    private static final int TEN_MINUTES_BEFORE = 3;

    /**
     * Compared with BuildEx.VERSION.EMUI_SDK_INT in reportE and reportEventByJson. Values below 25
     * send through Reporter, and 25 or higher send through the HiViewEx helpers.
     */
    private static final int EMUI_11_0_0 = 25;

    private static final int FIVE_MINUTES_BEFORE = 2;

    /**
     * Offset added to the event id on the HiViewEx path only. For example, CALENDAR_ENTER (16)
     * goes out as 990730016 there. The Reporter branches, including both NoClassDefFoundError
     * fallbacks, send the bare 16.
     */
    private static final int CALENDAR_HEAD = 990730000;

    /**
     * Date key of the last event sent by reportSelectDayEvents. The key built there always
     * contains two hyphens, so it can never equal this initial value, and the first call always
     * reports.
     */
    private static String sSelectedDate = "";

    /**
     * Event count paired with sSelectedDate. A report is skipped only when both the key and this
     * count match the new call.
     */
    private static int sSelectedDayEventNum = 0;
    /**
     * Code 1 in reportCalenderActivityAddremindType, the first case of its switch. It passes
     * through as {status:1}.
     */
    private static final int START_TIME = 1;
    private static final String IMPORTANCE_HIGH = "High";
    private static final String IMPORTANCE_NORMAL = "Normal";
    private static final String IMPORTANCE_LOW = "Low";
    private static final String LOCAL_ACCOUNT_NAME = "Phone";

    /**
     * Private so the class is never instantiated. Every member is static and is reached through
     * the class name.
     */
    private CalendarReporter() {}

    /**
     * H5界面中点击事件卡片上的服务按钮
     *
     * @param appName 应用名
     * @param clickResult 点击结果
     * @param clickType 点击类型
     * @param serviceType 服务类型
     */
    public static void reportHwExtendEventButtonClick(String appName, int clickResult, int clickType,
        String serviceType) {
        // appName and serviceType go in through %s without quotes, so a null string prints as the
        // text null. The two ints are written as given.
        String msg = String.format(Locale.ENGLISH,
            "{app_name:%s, click_result:%d, click_type:%d, service_type:%s}", appName, clickResult, clickType,
            serviceType);
        reportE(CLICK_HW_EXTEND_EVENT_BUTTON, msg);
    }

    /**
     * 事件卡片中插入日程
     *
     * @param appName 应用名
     * @param insertResult 插入结果
     */
    public static void reportInsertHwExtendEvent(String appName, int insertResult) {
        // insertResult is written unchanged. No mapping or range check is done on either argument.
        String msg = String.format(Locale.ENGLISH, "{app_name:%s,insert_result:%d}", appName, insertResult);
        reportE(INSERT_HW_EXTEND_EVENT, msg);
    }

    /**
     * 日历用户创建重要日设置信息
     *
     * @param way 保存方式
     * @param importantType 重要日类型
     * @param rept 农历周年重复
     */
    public static void reportNewEditImportantDay(int way, int importantType, int rept) {
        // way, importantType and rept are written as given. For example, 1, 2 and 0 produce
        // {saveType:1,importantType:2,lunarYearlyRepeat:0}.
        String arg = String.format(Locale.ENGLISH, "{saveType:%d,importantType:%d,lunarYearlyRepeat:%d}", way,
            importantType, rept);
        reportE(NEW_EDIT_IMPORTANT_DAY, arg);
    }

    /**
     * 通过标题快捷输入创建日程
     *
     * @param viewType 视图类型
     * @param duration 时长
     */
    public static void reportCreateEventQuickly(int viewType, int duration) {
        // Both ints go in unchanged. duration is not converted to any unit here.
        String msg = String.format(Locale.ENGLISH, "{viewType:%d,duration:%d}", viewType, duration);
        reportE(USER_CREATE_EVENT_QUICKLY, msg);
    }

    /**
     * 打印功能点击情况
     *
     * @param printMode 打印模式
     * @param isFromHiLink 是否来自HiLink
     */
    public static void reportCalendarPrint(int printMode, boolean isFromHiLink) {
        // The boolean is reduced to 1 or 0 so the message holds digits only. For example, mode 2
        // from HiLink gives {printMode:2,isFromHiLink:1}.
        String msg = String.format(Locale.ENGLISH, "{printMode:%d,isFromHiLink:%d}", printMode,
            isFromHiLink ? 1 : 0);
        reportE(USER_CLICK_PRINT, msg);
    }

    /**
     * 归档开关
     *
     * @param isOpen 开关的状态
     */
    public static void reportSwitchArchive(boolean isOpen) {
        // The two fixed strings are the same text that {status:%d} produces for 1 and 0, so this
        // matches the formatted switch reports elsewhere.
        reportE(ARCHIVE_SWITCH_STATUS, isOpen ? SWITCH_STATUS_OPEN : SWITCH_STATUS_CLOSE);
    }

    /**
     * 执行归档操作
     *
     * @param deleteStamp 删除时间
     * @param fromStamp 开始时间
     * @param endStamp 结束时间
     */
    public static void reportDeleteArchived(long deleteStamp, long fromStamp, long endStamp) {
        // The three longs are written with %d exactly as passed. No time unit conversion or
        // ordering check is done.
        String msg = String.format(Locale.ENGLISH, "{deleteStamp:%d,fromStamp:%d,endStamp:%d}", deleteStamp,
            fromStamp, endStamp);
        reportE(ARCHIVE_DELETE, msg);
    }

    /**
     * 归档的Dialog
     *
     * @param isOpen 状态
     */
    public static void reportArchiveDialog(boolean isOpen) {
        // Sends the same open or closed status strings as reportSwitchArchive, but under the
        // dialog id.
        reportE(ARCHIVE_DIALOG_SWITCH, isOpen ? SWITCH_STATUS_OPEN : SWITCH_STATUS_CLOSE);
    }

    /**
     * 归档季度点击
     *
     * @param quarterStamp 季度时间
     * @param eventsCount 日程数
     */
    public static void reportArchiveDetail(long quarterStamp, int eventsCount) {
        // quarterStamp is written unchanged as a long, and eventsCount as an int. A zero count is
        // still reported.
        String msg = String.format(Locale.ENGLISH, "{quarterStamp:%d,eventsCount:%d}", quarterStamp, eventsCount);
        reportE(ARCHIVE_QUARTER_DETAIL, msg);
    }

    /**
     * 分享日程的方式
     *
     * @param shareType 分享方式
     */
    public static void reportShareEventType(int shareType) {
        // shareType is not range-checked, so any int, including a negative one, is sent.
        String msg = String.format(Locale.ENGLISH, "{share_type:%d}", shareType);
        reportE(USER_SHARE_EVENT_TYPE, msg);
    }

    /**
     * 用户是否选择所有账户
     *
     * @param isSelectAll 是否全选
     */
    public static void reportIsUserSelectAllAccount(boolean isSelectAll) {
        // true becomes 1 and false becomes 0, so the payload is {status:1} or {status:0}.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", isSelectAll ? 1 : 0);
        reportE(USER_SELECT_ALL_ACCOUNT, msg);
    }

    /**
     * 用户是否点击日程数
     *
     * @param isClicked 是否点击
     */
    public static void reportIsUserClickAgendaNumber(boolean isClicked) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", isClicked ? 1 : 0);
        reportE(USER_CLICK_AGENDA_NUMBER, msg);
    }

    /**
     * 云端提醒开关状态
     *
     * @param status 开关的状态
     */
    public static void reportCloudReminderClickStatus(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(CLOUD_REMINDER_STATUS, msg);
    }

    /**
     * 重要日个数
     *
     * @param date 日期
     * @param count 重要日个数
     */
    public static void reportImportantDayCount(String date, int count) {
        // date goes in raw through %s, with no trimming or quoting, unlike
        // reportImportantDayCardEdit, which strips spaces.
        String msg = String.format(Locale.ENGLISH, "{date:%s,importantDayCount:%d}", date, count);
        reportE(IMPORTANT_DAY_COUNT, msg);
    }

    /** 从提示新建重要日 */
    public static void reportNewImportantDayFromTips() {
        // The message is empty. On the HiViewEx path an empty message stays empty, and on the
        // older path the empty string is passed to Reporter.e as is.
        reportE(NEW_IMPORTANT_DAY_FROM_TIPS, "");
    }

    /**
     * 日历用户编辑重要日卡片
     * @param way 保存方式
     * @param dateInfo 当前卡片内容
     */
    public static void reportImportantDayCardEdit(int way, DateInfo dateInfo) {
        int type;
        // Only the exact string importantDay2x4 selects CARD_TYPE_2X4. Any other value, including
        // different casing, is reported as the 2x2 code.
        if (dateInfo.getCardType().equals("importantDay2x4")) {
            type = CARD_TYPE_2X4;
        } else {
            type = CARD_TYPE_2X2;
        }
        String date = dateInfo.getSpecificDay();
        // All spaces are removed so the date sits in the message as one token. A null or empty
        // date becomes empty, which leaves the date key followed directly by a comma.
        if (!TextUtils.isEmpty(date)) {
            date = date.replaceAll(" ", "");
        } else {
            date = "";
        }

        // recentFestival is 1 only when getRepeatType() returns 3. Every other repeat type gives
        // 0.
        int isUpdate = (dateInfo.getRepeatType() == 3 ? 1 : 0);
        String textStyle = dateInfo.getLayoutStyle();
        int background = dateInfo.getBackgroundIndex();
        int color = dateInfo.getColorIndex();
        int gradient = dateInfo.getGradientsIndex();
        int texture = dateInfo.getTextureIndex();
        // Unlike the other messages in this class, the keys are quoted here, while date and
        // textStyle go in unquoted through %s. For example, way 1 on a 2x4 card begins
        // {"saveType":1,"cardDim":3.
        String arg = String.format(Locale.ENGLISH, "{\"saveType\":%d,\"cardDim\":%d,\"date\":%s,\"background\":%d,\"color\":%d,"
            + "\"gradients\":%d,\"texture\":%d,\"textStyle\":%s,\"recentFestival\":%d}", way, type, date,
            background, color, gradient, texture, textStyle, isUpdate);
        reportE(NEW_EDIT_IMPORTANT_DAY_CARD, arg);
    }

    /**
     * 点击桌面四个字符串
     * @param click click
     */
    public static void reportWidgetClick23(String click) {
        // A null or empty click is dropped before any formatting, so no event is queued.
        if (TextUtils.isEmpty(click)) {
            return;
        }
        // The click text is inserted raw. Any braces or commas it contains end up in the message
        // unchanged.
        String arg = String.format(Locale.ENGLISH, "{click:%s}", click);
        reportE(WIDGET_ON_23_CLICK, arg);
    }

    /** 进入桌面左右点击切换月份 */
    public static void reportWidgetSwitchMonth() {
        reportE(WIDGET_ON_SWITCH_MONTH, "");
    }

    /** 年视图点击date */
    public static void reportYearViewClickDate() {
        reportE(YEAR_VIEW_CLICK_DATE, "");
    }

    /**
     * 打开地图选点的使用率
     *
     */
    public static void reportNewEventLocationMapViewButton() {
        reportE(NEW_EVENT_LOCATIONPAGE_MAPVIEW_BUTTON, "");
    }

    /** 用户点击日历的notification进入日历 */
    public static void reportNotificationClickToCalendar() {
        reportE(NOTIFICATION_CLICK_TO_CALENDAR, "");
    }

    /** 日程详情页面更新提醒 */
    public static void reportEventDetailUpdateReminder() {
        reportE(EVENT_DETAIL_UPDATE_REMINDER, "");
    }

    /** 点击事件详情页面中的位置按钮进入地图 */
    public static void reportEventDetailClickLocation() {
        reportE(EVENT_DETAIL_CLICK_LOCATION, "");
    }

    /** 点击日历的notification中的稍后提醒 */
    public static void reportNotificationClickSnoozeAlarm() {
        reportE(NOTIFICATION_CLICK_SNOOZE_ALARM, "");
    }

    /** 从search界面跳转到事件详情 */
    public static void reportFromSearchViewToEventDetail() {
        reportE(FROM_SEARCH_VIEW_TO_EVENT_DETAIL, "");
    }

    /** 点击datepickerview的切换按钮 */
    public static void reportGotoDatePickerSwitchDate() {
        reportE(GOTO_DATE_PICKER_SWITCH_DATE, "");
    }

    /** 日历里面每次enter_calender的时候，设置-》添加帐号有多少个帐号 */
    public static void reportShowCalendarAccountNumber() {
        // Only the occurrence is sent. The message is empty and carries no account count.
        reportE(SHOW_CALENDAR_MANAGE_ACCOUNT, "");
    }

    /**
     * set-->"同步手机日历"并启用同步开关
     *
     * @param enable true is to startSync, otherwise stop
     */
    public static void reportSyncedCalendarClickSyncSwitch(boolean enable) {
        int arg = enable ? 1 : 0;
        // The key contains spaces, so the message reads {sync switch status:1} or {sync switch
        // status:0}.
        String message = String.format(Locale.ENGLISH, "{sync switch status:%d}", arg);
        reportE(SYNCEDCALENDAR_CLICK_SYNC_SWITCH, message);
    }

    /**
     * 设置(菜单键)里面修改默认提醒时间选项:1.无 2.日程发生时 3.5分钟 4.10分钟 5.15分钟， 6.30分钟 7.1小时
     * 8.2小时 9.24小时 10.2天 11.1周
     *
     * @param reminderTime 提醒时间
     */
    public static void reportSettingsDefaultReminderType(String reminderTime) {
        // A null or empty string is dropped here, because switch on a null String would throw.
        if (TextUtils.isEmpty(reminderTime)) {
            return;
        }

        int arg;
        // Maps a minute count given as a string to a 0-based code whose values line up with the
        // REMINDER_TIME_* constants: -1 gives 0, 0 gives 1, and so on up to 10080, which gives 10.
        // For example, "60" becomes {time:6}. Matching is on exact text, so "060" does not match.
        switch (reminderTime) {
            case "-1":
                arg = 0;
                break;
            case "0":
                arg = 1;
                break;
            case "5":
                arg = 2;
                break;
            case "10":
                arg = 3;
                break;
            case "15":
                arg = 4;
                break;
            case "30":
                arg = 5;
                break;
            case "60":
                arg = 6;
                break;
            case "120":
                arg = 7;
                break;
            case "1440":
                arg = 8;
                break;
            case "2880":
                arg = 9;
                break;
            case "10080":
                arg = 10;
                break;
            // Any string outside the eleven listed ones, such as "45", returns without reporting
            // anything.
            default:
                return;
        }
        String message = String.format(Locale.ENGLISH, "{time:%d}", arg);
        reportE(SETTINGS_DEFAULT_REMINDER_TYPE, message);
    }

    /**
     * 设置(菜单键)里面修改全天的默认提醒选项:1.无 2.当天 3.前一天 4.前两天 5.前三天 6.前一周
     *
     * @param day 全天的默认提醒选项
     */
    public static void reportSettingsAllDayEventDefaultReminderType(String day) {
        // Null or empty input is dropped before the switch, which would otherwise throw on null.
        if (TextUtils.isEmpty(day)) {
            return;
        }
        int arg;
        // Maps minutes before an all-day event to codes 0 to 5. For example, "2880" becomes
        // {day:3} and "4320" becomes {day:4}.
        switch (day) {
            case "-1":
                arg = 0;
                break;
            case "0":
                arg = 1;
                break;
            case "1440":
                arg = 2;
                break;
            case "2880":
                arg = 3;
                break;
            case "4320":
                arg = 4;
                break;
            case "10080":
                arg = 5;
                break;
            // Unrecognised strings are dropped here, whereas reportCreateEventAllDayReminderType
            // reports unknown input as 0.
            default:
                return;
        }
        String message = String.format(Locale.ENGLISH, "{day:%d}", arg);

        reportE(SETTINGS_ALLDAY_EVENT_DEFAULT_REMINDER_TYPE, message);
    }

    /** 新建日程-点击“添加参与者” */
    public static void reportCreateEventAddAttendees() {
        reportE(CREATE_EVENT_ADD_ATTENDEES, "");
    }

    /** 新建日程-点击“待办” */
    public static void reportCreateEventPresenceStatus() {
        reportE(CREATE_EVENT_PRESENCE_STATUS, "");
    }

    /** 新建日程-点击“隐私选项” */
    public static void reportCreateEventVisibilityRow() {
        reportE(CREATE_EVENT_VISIBILITY_ROW, "");
    }

    /**
     * 新建日程-选择全天日程的” 默认提醒时间”
     *
     * @param index 时间index
     */
    public static void reportCreateEventAllDayReminderType(int index) {
        int arg;
        // Every known index maps to the ALL_DAY_* code of the same value, so the switch only
        // decides what happens to values outside 0 to 5.
        switch (index) {
            case ALLDAY_NONE:
                arg = ALL_DAY_NONE;
                break;
            case ALLDAY_CURRENT_INDEX:
                arg = ALL_DAY_CURRENT_DAY;
                break;
            case ALLDAY_ONE_DAY_INDEX:
                arg = ALL_DAY_ONE_DAY_BEFORE;
                break;
            case ALLDAY_TOW_DAYS_INDEX:
                arg = ALL_DAY_TWO_DAYS_BEFORE;
                break;
            case ALLDAY_THREE_DAYS_INDEX:
                arg = ALL_DAY_THREE_DAYS_BEFORE;
                break;
            case ALLDAY_ONE_WEEK_INDEX:
                arg = ALL_DAY_ONE_WEEK_BEFORE;
                break;
            // Unknown indexes are still reported, as 0, the same code as ALLDAY_NONE. For example,
            // index 7 sends {day:0}, so it cannot be told apart from none.
            default:
                arg = 0;
                break;
        }
        // The format key is day even though the argument is an index code, which matches the key
        // used by the settings all-day reminder report.
        String day = String.format(Locale.ENGLISH, "{day:%d}", arg);
        reportE(CREATE_EVENT_ALLDAY_REMINDER_CHOOSE_TYPE, day);
    }

    /**
     *  新建日程-选择日程的” 周期重复“ 单日周期无;每天;每周;每月;每年;
     *
     * @param type type:周期重复
     */
    public static void reportCreateEventRecurrenceRepeatType(int type) {
        // type is sent unchecked, so any int reaches the report, not only the listed recurrence
        // kinds.
        String arg = String.format(Locale.ENGLISH, "{type:%d}", type);
        reportE(CREATE_EVENT_RECURRENCE_REPEAT_TYPE, arg);
    }

    /** 新建日程-选择” 周期重复生效日期” */
    public static void reportCreateEventRecurrenceEffectiveDate(int type) {
        // Same unchecked {type:%d} shape as the recurrence type report, but under the
        // effective-date id 138.
        String arg = String.format(Locale.ENGLISH, "{type:%d}", type);
        reportE(CREATE_EVENT_RECURRENCE_EFFECTIVE_DATE, arg);
    }

    /** 新建日程时，选择”添加参与人列表项” */
    public static void reportSelectAddAttendeesListItem() {
        reportE(SELECT_ADD_ATTENDEES_LIST_ITEM, "");
    }

    /** 月视图改变月份时，长按模式下由上到下跳转到上一级周次 */
    public static void reportMonthViewChangeWeek() {
        reportE(MONTH_VIEW_CHANGE_WEEK, "");
    }

    /** 月视图改变月份时，长按模式下由左到右跳转到上一级月份 */
    public static void reportMonthViewChangeMonth() {
        reportE(MONTH_VIEW_CHANGE_MONTH, "");
    }

    /** 新建日程fragment时间选择点击“结束时间”输入框 */
    public static void reportNewActivityClickEndTime() {
        reportE(NEWACTIVITY_CLICK_END_TIME, "");
    }

    /** 日视图不显示全天事件 */
    public static void reportDayViewFoldAllDayEvent() {
        reportE(DAY_VIEW_FOLD_ALLDAY_EVENT, "");
    }

    /** 日视图显示全天事件 */
    public static void reportDayViewShowAllDayEvent() {
        reportE(DAY_VIEW_SHOW_ALLDAY_EVENT, "");
    }

    /** 周视图不显示全天事件 */
    public static void reportWeekViewFoldAllDayEvent() {
        reportE(WEEK_VIEW_FOLD_ALLDAY_EVENT, "");
    }

    /** 周视图显示全天事件 */
    public static void reportWeekViewShowAllDayEvent() {
        reportE(WEEK_VIEW_SHOW_ALLDAY_EVENT, "");
    }

    /** 编辑日程 */
    public static void reportEventEdit() {
        reportE(ACTIVITY_EDIT, "");
    }

    /** 日程添加提醒 */
    public static void reportEventAddRemind() {
        reportE(ACTIVITY_ADD_REMIND, "");
    }

    /** 日程删除 */
    public static void reportEventDelete() {
        reportE(ACTIVITY_DELETE, "");
    }

    /** 日程转发 */
    public static void reportEventShare() {
        reportE(ACTIVITY_SHARE, "");
    }

    /**
     * 移除提醒
     */
    public static void reportEventRemoveRemind() {
        reportE(ACTIVITY_REMOVE_REMIND, "");
    }

    /**
     * 菜单键中其他日历开关
     *
     * @param status 0 or 1
     */
    public static void reportMenuShowOtherCalendarSwitch(boolean status) {
        // true gives {status:1} and false gives {status:0}, under id 32.
        int arg = status ? 1 : 0;
        String message = String.format(Locale.ENGLISH, "{status:%d}", arg);
        reportE(MENU_SHOW_OTHER_CALENDAR_SWITCH, message);
    }

    /**
     * 菜单键中手机日历开关
     *
     * @param status 0 or 1
     */
    public static void reportMenuShowMobileCalendarSwitch(boolean status) {
        // Same 1 or 0 status shape as the other-calendar switch, but sent under id 31.
        int arg = status ? 1 : 0;
        String message = String.format(Locale.ENGLISH, "{status:%d}", arg);
        reportE(MENU_SHOW_MOBILE_CALENDAR_SWITCH, message);
    }

    /** 设置(菜单键)->日程隐私 */
    public static void reportSettingsEnterPrivacyStatement() {
        reportE(SETTINGS_ENTER_PRIVACY, "");
    }

    /** 设置(菜单键)里面-》全天的默认提醒时间 */
    public static void reportSettingsAllDayDefaultReminderTime() {
        reportE(SETTINGS_REMINDER_TIME, "");
    }

    /** 编辑日程界面默认的提醒选项 */
    public static void reportSettingsDefaultReminderTime() {
        reportE(SETTINGS_DEFAULT_REMINDER_TIME, "");
    }

    /**
     * 设置(菜单键)里面显示的节假日选项
     *
     * @param status 开关
     * @param zone 区域
     */
    public static void reportSettingsGlobalHolidaySwitch(boolean status, String zone) {
        // A null or empty zone is dropped before the switch, so no holiday-switch event is sent
        // even though status is known.
        if (TextUtils.isEmpty(zone)) {
            return;
        }

        int type;
        // Matching is exact and case-sensitive. "HK" gives 3, while "hk" or any other region code
        // falls to ZONE_TYPE_DEFAULT, which is 4.
        switch (zone) {
            case "CN":
                type = ZONE_TYPE_CHINA;
                break;
            case "MO":
                type = ZONE_TYPE_MO;
                break;
            case "TW":
                type = ZONE_TYPE_TW;
                break;
            case "HK":
                type = ZONE_TYPE_HK;
                break;
            default:
                type = ZONE_TYPE_DEFAULT;
                break;
        }
        // For example, status true with "TW" sends {status:1, type:2}. The space after the comma
        // is part of the message.
        String message = String.format(Locale.ENGLISH, "{status:%d, type:%d}", status ? 1 : 0, type);

        reportE(MENU_SHOW_GLOBAL_HOLIDAY_SWITCH, message);
    }

    /**
     * 菜单键中“添加日程”进入填写界面
     *
     * @param fromWhere 从哪里点击进入填写界面,1-从右上角的“+”；2-从左边侧滑菜单的“添加日历”
     */
    public static void reportClickMenuAddAccount(int fromWhere) {
        // fromWhere is written unchanged. Values other than the 1 and 2 described in the doc are
        // not filtered.
        String message = String.format(Locale.ENGLISH, "{type:%d}", fromWhere);
        reportE(MENU_SHOW_MENU_ADD_ACCOUNT, message);
    }

    /** 设置(菜单键)-》周末—点击”其它” */
    public static void reportSettingsWeekendOthers() {
        reportE(SETTINGS_WEEKEND, "");
    }

    /** 设置(菜单键)-》一周的开始日—点击”其它” */
    public static void reportSettingsWeekStartDayOthers() {
        reportE(SETTINGS_WEEK_STARTDAY, "");
    }

    /**
     * 设置(菜单键)-》显示界面-》显示周数选择
     *
     * @param status 显示周数开关
     */
    public static void reportSettingsShowWeekNumSwitch(boolean status) {
        // Status becomes 1 or 0 under the show-week-number id 37.
        String message = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(SETTINGS_SHOW_WEEK_NUM_SWITCH, message);
    }

    /**
     * 设置(菜单键)—》显示界面”始终显示所在时区的时间”
     *
     * @param status 始终显示所在时区的时间开关
     */
    public static void reportSettingsUseHomeTimeZoneSwitch(boolean status) {
        String message = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(SETTINGS_USE_HOME_TIMEZONE_SWITCH, message);
    }

    /**
     * 设置(菜单键)—》显示界面 ”所在时区”
     *
     * @param timezone 所在时区
     */
    public static void reportSettingsHomeTimeZoneOthers(String timezone) {
        // An empty or null time zone is dropped, so only a named zone is ever reported.
        if (TextUtils.isEmpty(timezone)) {
            return;
        }
        // The zone id is inserted raw through %s. An id containing a slash or colon appears
        // unchanged inside the braces.
        String message = String.format(Locale.ENGLISH, "{timezone:%s}", timezone);
        reportE(SETTINGS_HOME_TIMEZONE, message);
    }

    /** 月视图始终到上一个月时间改变 */
    public static void reportMonthViewSlideDown() {
        reportE(MONTH_SLIDE_DOWN, "");
    }

    /** 月视图始终到下一个月时间改变 */
    public static void reportMonthViewSlideUp() {
        reportE(MONTH_SLIDE_UP, "");
    }

    /** 月视图切换日期 */
    public static void reportMonthViewChangeDay() {
        reportE(MONTH_CHANGE_DAY, "");
    }

    /** 日视图长按新建日程 */
    public static void reportDayViewLongPressNewEvent() {
        reportE(DAY_VIEW_NEW_ACTIVITY, "");
    }

    /** 周视图长按新建日程 */
    public static void reportWeekViewLongPressNewEvent() {
        reportE(WEEK_VIEW_NEW_ACTIVITY, "");
    }

    /** 日视图拖拽已有日程 */
    public static void reportDayViewDragEvent() {
        reportE(DAY_VIEW_DRAG_ACTIVITY, "");
    }

    /** 周视图拖拽已有日程 */
    public static void reportWeekViewDragEvent() {
        reportE(WEEK_VIEW_DRAG_ACTIVITY, "");
    }

    /** 桌面点击44按钮查看今日 */
    public static void reportWidgetClick44() {
        reportE(WIDGET_ON_CLICK, "");
    }

    /** 周下滑滑年 */
    public static void reportWeekSlideYear() {
        reportE(WEEK_SLIDE_YEAR, "");
    }

    /** 周滑周 */
    public static void reportWeekSlideWeek() {
        reportE(WEEK_SLIDE_WEEK, "");
    }

    /** 周每日时间变换 */
    public static void reportDayChangeDay() {
        reportE(WEEK_CHANGE_DAY, "");
    }

    /** 周一滑周 */
    public static void reportDayChangeWeek() {
        reportE(WEEK_CHANGE_WEEK, "");
    }

    /** 新建界面点击保存 */
    public static void reportNewActivitySave() {
        reportE(NEWACTIVITY_SAVE, "");
    }

    /** 新建界面点击取消 */
    public static void reportNewActivityCancel() {
        reportE(NEWACTIVITY_CANCEL, "");
    }

    /** 点击新建开始时间 */
    public static void reportNewActivityClickStartTime() {
        reportE(NEWACTIVITY_CLICK_START_TIME, "");
    }

    /**
     * 全天开关
     *
     * @param status 全天开关
     */
    public static void reportNewActivityAllDaySwitch(boolean status) {
        String message = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(NEWACTIVITY_ALLDAY_SWITCH, message);
    }

    /** 点击时区 */
    public static void reportNewActivityTimeZone() {
        reportE(NEWACTIVITY_TIMEZONE, "");
    }

    /** 时区选择 */
    public static void reportNewActivityTimeZoneShowAll() {
        reportE(NEWACTIVITY_TIMEZONE_SHOWALL, "");
    }

    /** 点击日历账户 */
    public static void reportNewActivityClickAccount() {
        reportE(NEWACTIVITY_ACCOUNT_ACCOUNT, "");
    }

    /** 配置账户类型 */
    public static void reportNewActivityChoseAccountType() {
        reportE(NEWACTIVITY_ACCOUNT_CHOSE_ACCOUNT_TYPE, "");
    }

    /** 选择日程地点 */
    public static void reportNewActivityLocation() {
        reportE(NEWACTIVITY_LOCATION, "");
    }

    /** 填写账户描述 */
    public static void reportNewActivityAccountDescription() {
        reportE(NEWACTIVITY_ACCOUNT_DESCRIPTION, "");
    }

    /** 长按 */
    public static void reportLongPress() {
        reportE(LONG_PRESS, "");
    }

    /** 点击全选开关 */
    public static void reportLongPressSelectAll(boolean status) {
        String message = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(LONG_PRESS_SELECTALL, message);
    }

    /** 长按多选 */
    public static void reportLongPressMultiSelect() {
        reportE(LONG_PRESS_MULTISELECT, "");
    }

    /** 长按删除 */
    public static void reportLongPressDelete() {
        reportE(LONG_PRESS_DELETE, "");
    }

    /** 长按删除取消删除 */
    public static void reportLongPressDeleteCancel() {
        reportE(LONG_PRESS_DELETE_CANCEL, "");
    }

    /** 长按删除确认删除 */
    public static void reportLongPressDeleteOK() {
        reportE(LONG_PRESS_DELETE_OK, "");
    }

    /** 进入日历 */
    public static void reportCalenderEnter() {
        // Sends id 16 with an empty message. On the HiViewEx path it goes out as 990730016, and on
        // the Reporter path as 16.
        reportE(CALENDAR_ENTER, "");
    }

    /**
     * 菜单键点击跳转农历状态
     *
     * @param status 开关状态
     */
    public static void reportCalenderMenuJumpToLunarSwitch(boolean status) {
        // true gives {status:1} under id 17. This is one of many boolean reports that share this
        // exact format.
        String message = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(CALENDAR_MENU_JUMPTO_LUNARSWITCH, message);
    }

    /** 日历横屏显示多少次 */
    public static void reportCalenderLandScreenEnter() {
        reportE(CALENDAR_LANDSCREEN_ENTER, "");
    }

    /**
     * 进入新建界面，新建开始时间选择农历状态
     *
     * @param status 开关
     */
    public static void reportStartLunarStatus(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(CALENDAR_NEWACTIVITY_STARTTIME_LUNARSWITCH, msg);
    }

    /**
     * 进入新建界面，新建结束时间选择农历状态
     *
     * @param status 开关
     */
    public static void reportEndLunarStatus(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(CALENDAR_NEWACTIVITY_ENDTIME_LUNARSWITCH, msg);
    }

    /** 调用日历 */
    public static void reportCalenderActivity() {
        reportE(CALENDAR_ACTIVITY, "");
    }

    /**
     * 使用日程新建，编辑时间提醒选择
     *
     * @param type 提醒时间类型，1到6，其他上报0
     * @param isYearly 是否是周期重复
     */
    public static void reportCalenderActivityAddremindType(int type, boolean isYearly) {
        int arg;
        // Codes 1 to 4 pass through unchanged, and ONE_HOUR_BEFORE (6) gives 6. For
        // THIRTY_MINUTES_BEFORE (5), isYearly picks 5 or 6, so with isYearly false the
        // thirty-minute and one-hour choices both produce 6.
        switch (type) {
            case START_TIME:
                arg = 1;
                break;
            case FIVE_MINUTES_BEFORE:
                arg = 2;
                break;
            case TEN_MINUTES_BEFORE:
                arg = 3;
                break;
            case FIFTEEN_MINUTES_BEFORE:
                arg = 4;
                break;
            case THIRTY_MINUTES_BEFORE:
                arg = isYearly ? 5 : 6;  // arg值5是农历周期重复
                break;
            case ONE_HOUR_BEFORE:
                arg = 6;
                break;
            // Everything else, including TWO_HOURS_BEFORE (7) and longer options, is reported as 0
            // rather than dropped.
            default:
                arg = 0;
                break;
        }

        // The key is status even though the value is a reminder code. For example, a one-hour
        // choice sends {status:6}.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", arg);
        reportE(CALENDAR_ACTIVITY_ADDREMIND_TYPE, msg);
    }

    /** 使用节假日订阅 */
    public static void reportUsingSubscriptionHolidays() {
        reportE(USING_SUBSCRIPTION_HOLIDAYS, "");
    }

    /**
     * 使用日程订阅
     *
     * @param status 订阅开关状态
     */
    public static void reportUsingSubscriptionCalendars(boolean status) {
        // The subscription switch state becomes 1 or 0 under USING_SUBSCRIPTION_CALENDARS (3).
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(USING_SUBSCRIPTION_CALENDARS, msg);
    }

    /** 进入新建日程界面保存 */
    public static void reportEnterInNewEvent() {
        reportE(ENTER_IN_NEW_EVENT, "");
    }

    /** 进入年视图 */
    public static void reportEnterInYearView() {
        reportE(ENTER_IN_YEAR_VIEW, "");
    }

    /** 进入月视图 */
    public static void reportEnterInMonthView() {
        reportE(ENTER_IN_MONTH_VIEW, "");
    }

    /** 进入周视图 */
    public static void reportEnterInWeekView() {
        reportE(ENTER_IN_WEEK_VIEW, "");
    }

    /** 进入日视图 */
    public static void reportEnterInDayView() {
        reportE(ENTER_IN_DAY_VIEW, "");
    }

    /**
     * 点击“今日”返回上级视图
     *
     * @param viewType 当前所在的视图：1-月视图，2-周视图，3-日视图，4-年视图
     */
    public static void reportUsingFunctionToday(int viewType) {
        // View types outside 1 to 4 are dropped silently. For example, 0 sends nothing and 2 sends
        // {viewType:2}.
        if (viewType < VIEW_TYPE_MIN || viewType > VIEW_TYPE_MAX) {
            return;
        }
        // Only reached for in-range values, so the payload always holds a digit from 1 to 4.
        String msg = String.format(Locale.ENGLISH, "{viewType:%d}", viewType);
        reportE(USING_FUNCTION_TODAY, msg);
    }

    /** 使用搜索 */
    public static void reportUsingFunctionSearch() {
        reportE(USING_FUNCTION_SEARCH, "");
    }

    /** 使用goto */
    public static void reportUsingFunctionGoto() {
        reportE(USING_FUNCTION_GOTO, "");
    }

    /** 进入设置 */
    public static void reportEnterInSetting() {
        reportE(ENTER_IN_SETTING, "");
    }

    /** 日视图双击新建日程 */
    public static void reportDayViewDoubleClickNewEvent() {
        reportE(DAY_VIEW_DOUBLE_CLICK_NEW_ACTIVITY, "");
    }

    /** 周视图双击新建日程 */
    public static void reportWeekViewDoubleClickNewEvent() {
        reportE(WEEK_VIEW_DOBULE_CLICK_NEW_ACTIVITY, "");
    }

    /**
     * 停留在 某次 某个view 多久
     *
     * @param  duration 时长
     */
    public static void reportViewActionLongPressMoved(String duration) {
        // A null or empty duration is dropped. Any other text, numeric or not, is accepted.
        if (TextUtils.isEmpty(duration)) {
            return;
        }

        // duration goes in as text through %s, so its format is whatever the caller built.
        String msg = String.format(Locale.ENGLISH, "{duration:%s}", duration);
        reportE(VIEW_ACTION_LONG_PRESS_MOVED, msg);
    }

    /**
     * 缩放日视图cellHeight 大小改变
     * @param cellHeight cellHeight
     */
    public static void reportScaleDayView(int cellHeight) {
        // cellHeight is written as given. No scaling or range check happens here, so a zero or
        // negative height is still sent.
        String msg = String.format(Locale.ENGLISH, "{cellHeight:%d}", cellHeight);
        reportE(SCALE_DAY_VIEW, msg);
    }

    /**
     * 缩放周视图cellHeight大小改变
     * @param cellHeight cellHeight
     */
    public static void reportScaleWeekView(int cellHeight) {
        // Same shape as the day-view scale report, but under SCALE_WEEK_VIEW (99).
        String msg = String.format(Locale.ENGLISH, "{cellHeight:%d}", cellHeight);
        reportE(SCALE_WEEK_VIEW, msg);
    }

    /**
     *  日历主页点击三个点菜单图标
     */
    public static void reportMainActivityMenuClick() {
        reportE(CLICK_MAIN_ACTIVITY_MENU, "");
    }

    /**
     *  华为账号登录H5登录的状态
     */
    public static void reportHWAccountLoginStatus(boolean status) {
        // The login outcome becomes 1 or 0 in {status:%d} under id 140.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(HW_ACCOUNT_LOGIN_STATUS, msg);
    }

    /**
     *  第三方应用创建日程结束时收集点击保存的创建日程使用情况
     */
    public static void reportOthersCreateNewEvent() {
        reportE(NOTEPAD_CREATE_NEWEVENT, "");
    }

    /**
     *  手机备忘录日历开关的状态
     */
    public static void reportMenuShowNotepadCalendarSwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_NOTEPAD_CALENDAR_SWITCH, msg);
    }

    /**
     *  手机端智能日历开关的状态
     */
    public static void reportMenuShowIntelligentCalendarSwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_INTELLIGENT_CALENDAR_SWITCH, msg);
    }

    /**
     *  系统分享日程，携带日程标题和日程id
     */
    public static void reportEventInfoSendEmail() {
        reportE(SEND_EMAIL_EVENT_INFO, "");
    }

    /**
     *  接受邀请
     */
    public static void reportYesMeetingInvitation() {
        reportE(REPLY_MEETING_INVITATION_YES, "");
    }

    /**
     *  待定
     */
    public static void reportMayBeMeetingInvitation() {
        reportE(REPLY_MEETING_INVITATION_MAYBE, "");
    }

    /**
     * 拒绝邀请
     */
    public static void reportNoMeetingInvitation() {
        reportE(REPLY_MEETING_INVITATION_NO, "");
    }

    /**
     * 移除参与人
     */
    public static void reportRemoveInvitees() {
        reportE(CALENDAR_REMOVE_INVITESS, "");
    }

    /**
     * 子页签状态
     * @param status 开关的状态
     */
    public static void reportSubTabStatus(boolean status) {
        // The sub-tab switch state becomes {status:1} or {status:0} under id 240.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(CALENDAR_SUBTAB_STATUS, msg);
    }

    /**
     *  从“日程”，第一次点进任何的日程查看
     * (除去从搜索、全年视图、通知、其他应用 调用日历的详情界面进而查看插入到日程的日程 ，包括查看受邀日程、订阅日程、手机日程、进入日历个人账户后查看的所有日程)
     */
    public static void reportFromAgendaViewToEventDetail() {
        reportE(FROM_AGENDA_VIEW_TO_EVENT_DETAIL, "");
    }

    /**
     * 进入“日历”-日程
     */
    public static void reportEnterInAgendaView() {
        reportE(ENTER_IN_AGENDA_VIEW, "");
    }

    /**
     * 统计日历后台访问互联网的情况
     *
     * @param  status 是否访问互联网
     */
    public static void reportInternetAccess(boolean status) {
        // The true or false of network access becomes 1 or 0. The event is queued like any other,
        // so it is only sent when the app context is present.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(CALENDAR_INTERNET_ACCESS, msg);
    }

    /**
     * 启动全球节假日订阅列表界面
     */
    public static void reportGotoGlobalMonthView() {
        reportE(GOTO_GLOBAL_MONTH_VIEW, "");
    }

    /**
     * 从月视图跳转到日视图
     */
    public static void reportEnterDayViewFromMonthView() {
        reportE(ENTER_DAY_VIEW_FROM_MONTH_VIEW, "");
    }

    /**
     * 编辑账户颜色
     */
    public static void reportEditAccountColor() {
        reportE(EDIT_ACCOUNT_COLOR, "");
    }


    /**
     * 更新提醒
     * 更改提醒用个整数来标识:1-"准时";2-"5分钟";3-"10分钟";4-"15分钟";5-"30分钟";6-"1小时";7-"2小时";
     * 8-"24小时";9-"2天";10-"1周"
     *
     * @param index 如上，超出范围不上报
     */
    public static void reportEditReminderTime(int index) {
        // Only indexes 1 to 10 are sent, unchanged. 0 and anything above 10 are dropped. For
        // example, 4 sends {time:4} and 11 sends nothing.
        if (index >= REMINDER_TIME_AT_TIME && index <= REMINDER_TIME_1_WEEK) {
            String msg = String.format(Locale.ENGLISH, "{time:%d}", index);
            reportE(EDIT_REMINDER_TIME, msg);
        }
    }

    /**
     * 点击周视图日期，顶部跳回日期上一级的事件
     */
    public static void reportClickWeekViewDateArea() {
        reportE(CLICK_WEEK_VIEW_DATE_AREA, "");
    }

    /**
     * "编辑重复日程(全部)"
     */
    public static void reportEditRepeatEventAll() {
        reportE(EDIT_REPEAT_EVENT_ALL, "");
    }

    /**
     * "编辑重复日程(当前周期和后续)"
     */
    public static void reportEditRepeatEventThisAndFuture() {
        reportE(EDIT_REPEAT_EVENT_THIS_AND_FUTURE, "");
    }

    /**
     * "删除重复日程(全部)"
     */
    public static void reportdeleteRepeatEventAll() {
        reportE(DELETE_REPEAT_EVENT_ALL, "");
    }

    /**
     * "删除重复日程(当前周期和后续)"
     */
    public static void reportDeleteRepeatEventThisAndFuture() {
        reportE(DELETE_REPEAT_EVENT_THIS_AND_FUTURE, "");
    }

    /**
     *  删除重复日程时，对话框选择 不再弹出选项
     */
    public static void reportNotifyNoLongerReminded() {
        reportE(NOTIFY_NO_LONGER_REMINDED, "");
    }

    /**
     * "点击某一天的日期"
     */
    public static void reportClickDateInFullMonthView() {
        reportE(CLICK_DATE_IN_FULL_MONTH_VIEW, "");
    }

    /**
     * Reports the user end situation.
     *
     * @param eventId event id
     * @param msg msg
     */
    private static void reportE(int eventId, String msg) {
        // With no application context or a non-positive id, nothing is queued. This is the only
        // check applied to the ids callers pass through reportSubscribeEvents.
        if (Utils.getAppContext() == null || eventId <= 0) {
            return;
        }

        // The send runs on CalendarThreadPool. eventId and msg are captured by the Runnable, and
        // Utils.getAppContext() is called again on the pool thread instead of reusing the value
        // checked above.
        CalendarThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Below the EMUI_11_0_0 threshold, Reporter.e receives the bare id and the
                // message, possibly empty.
                if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_11_0_0) {
                    Reporter.e(Utils.getAppContext(), eventId, msg);
                } else {
                    // At or above the threshold, reportHiEventByContext applies CALENDAR_HEAD and
                    // handles the missing-class fallback.
                    reportHiEventByContext(eventId, msg);
                }
            }
        });
    }

    /**
     * reportHiEventByContext
     *
     * @param eventId event id
     * @param msg msg
     */
    private static void reportHiEventByContext(int eventId, String msg) {
        // Checked again because this runs later on the pool thread, and the context is fetched
        // anew for the HiViewEx call.
        if (Utils.getAppContext() == null) {
            return;
        }
        // TextUtils.isEmpty is true for null as well as empty, so a null message is turned into an
        // empty one before it reaches HiViewEx.byContent.
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        // Offsets the id into the HiViewEx range. For example, SELECT_DAY_EVENT_NUM (247) becomes
        // 990730247.
        int id = CALENDAR_HEAD + eventId;
        try {
            // byContent builds the event from the offset id, the context and the message, and
            // report sends it.
            HiViewEx.report(HiViewEx.byContent(id, Utils.getAppContext(), msg));
        } catch (NoClassDefFoundError errMsg) {
            // Reached when HiViewEx classes cannot be loaded. The event still goes out through
            // Reporter.e, with the original un-offset id.
            Reporter.e(Utils.getAppContext(), eventId, msg);
        }
    }

    /**
     * 编辑地址上报(折叠界面)
     * 点击编辑地址按钮
     */
    public static void reportNewEventLocationEditAddress() {
        reportE(NEW_EVENT_LOCATIONPAGE_EDITADDRESS, "");
    }

    /** 当前位置上报(折叠界面) */
    public static void reportNewEventLocationGetCurrent() {
        reportE(NEW_EVENT_LOCATIONPAGE_CURRENT_LOCATION, "");
    }

    /** 地址搜索第一个上报(折叠界面) */
    public static void reportNewEventLocationSelectSearchOne() {
        reportE(NEW_EVENT_LOCATIONPAGE_SEARCH_ADDRESS, "");
    }

    /**
     * 按钮OK上报(折叠界面)
     */
    public static void reportNewEventLocationActionBarOK() {
        reportE(NEW_EVENT_LOCATIONPAGE_ACTIONBAR_OK, "");
    }

    /**
     * 按钮back上报(折叠界面)
     */
    public static void reportNewEventLocationActionBarBack() {
        reportE(NEW_EVENT_LOCATIONPAGE_ACTIONBAR_BACK, "");
    }

    /**
     *  地址地图按钮上报(折叠界面)
     */
    public static void reportEventInfoClickMapView() {
        reportE(EVENT_INFO_CLICK_MAPVIEW, "");
    }

    /**
     * 新建日程的StartTime设置,更新天气接收器
     */
    public static void reportNewEventStartTimeUpdateWeather() {
        reportE(NEW_EVENT_STARTTIME_UPDATE_WEATHER, "");
    }

    /**
     * 从写日视图跳转到详情界面
     * @param whetherTransform 跳转成功与否的标志
     */
    public static void reportFromDayViewToEventDetail(boolean whetherTransform) {
        // 1 or 0 records whether the jump to the detail view took place, per the flag the caller
        // passes.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", whetherTransform ? 1 : 0);
        reportE(FROM_DAY_VIEW_TO_EVENT_DETAIL, msg);
    }


    /**
     * 从周视图跳转到事件详细界面
     */
    public static void reportFromWeekViewToEventDetail() {
        reportE(FROM_WEEK_VIEW_TO_EVENT_DETAIL, "");
    }

    /**
     * 开启或关闭天气预报的开关
     */
    public static void reportSetWeatherForecastSwitch(int status) {
        // Only an int equal to 1 counts as open. 0, 2 or any other value sends
        // SWITCH_STATUS_CLOSE.
        String msg = status == 1 ? SWITCH_STATUS_OPEN : SWITCH_STATUS_CLOSE;
        reportE(SET_WEATHER_FORECAST_SWITCH, msg);
    }

    /**
     *  从日程地点界面到天气界面的跳转数
     */
    public static void reportProgrammeToWeatherDetail() {
        reportE(FROM_PROGRAME_TO_WEATHER_DETAIL, "");
    }

    /**
     * 清空历史记录点击次数
     */
    public static void reportClearRecentHistory() {
        reportE(CLEAR_RECENT_HISTORY, "");
    }

    /**
     * 地图选点结果
     */
    public static void reportNewProLocaMapLocaSelectResult() {
        reportE(NEW_PROGRAME_TO_MAPLOCATION_SELECT_RESULT, "");
    }

    /**
     * 地图选点
     */
    public static void reportNewProgrLocaMapLocaMapSelectPoint() {
        reportE(NEW_PROGRAME_TO_MAPLOCATION_MAPSELECT_POINT, "");
    }

    /**
     * 跟近期/历史最近记录相关
     */
    public static void reportNearByOrHistoryItem() {
        reportE(NEARBY_OR_HISTORY_POINT, "");
    }

    /**
     * 打开参加人员详情
     */
    public static void reportOpenAffiliatedPerson() {
        reportE(OPEN_AFFILIATED_PERSION, "");
    }

    /**
     * 查看参加人员详情打开后的点击事件（一次）
     */
    public static void reportOpenAffiliatedPersonClickOne() {
        reportE(OPEN_AFFILIATED_PERSION_CLICK_ONE, "");
    }

    /**
     * 查看归属人员详情打开后的点击事件（一次）
     */
    public static void reportOpenOrganizerPersonClickOne() {
        reportE(OPEN_ORGANIZER_PERSION_CLICK_ONE, "");
    }

    /**
     * 点击查看参与人界面的搜索键
     */
    public static void reportOpenAffiliatedPersonClickSearch() {
        reportE(OPEN_AFFILIATED_PERSION_CLICK_SEARCH, "");
    }

    /**
     *  菜单键中取消手机日历日程开关
     * @param status 开关的状态
     */
    public static void reportCalendarAccountPhoneSwitch(boolean status) {
        // Phone calendar switch state becomes 1 or 0 under id 215. The edit-account switch methods
        // below use the same shape with ids 216 to 221.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_ACCOUNT_CALENDAR_PHONE_SWITCH, msg);
    }

    /**
     * 添加和编辑帐户界面的Local Program开关
     * @param status 开关的状态
     */
    public static void reportEditAccountLocalProgrameSwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_ACCOUNT_CALENDAR_LOCAL_PROGRAM_SWITCH, msg);
    }

    /**
     * 添加和编辑帐户界面的Contect Birthday开关
     * @param status 开关的状态
     */
    public static void reportEditAccountContectBirthdaySwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_ACCOUNT_CALENDAR_CONTECT_BIRTHDAY_SWITCH, msg);
    }

    /**
     * 添加和编辑帐户界面的Memorandum开关
     * @param status 开关的状态
     */
    public static void reportEditAccountMemorandumSwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_ACCOUNT_CALENDAR_MEORANDUM_SWITCH, msg);
    }

    /**
     * 添加和编辑帐户界面的Wise Helper开关
     * @param status 开关的状态
     */
    public static void reportEditAccountWiseHelperSwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_ACCOUNT_CALENDAR_WISE_HELPER_SWITCH, msg);
    }

    /**
     * 添加和编辑帐户界面的Inner Email Reminder开关
     * @param status 开关的状态
     */
    public static void reportEditAccountEmailParentSwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_ACCOUNT_CALENDAR_EMAIL_PARENT_SWITCH, msg);
    }

    /**
     * 添加和编辑帐户界面的Email Reminder
     * @param status 开关的状态
     */
    public static void reportEditAccountEmailChildSwitch(boolean status) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(MENU_SHOW_ACCOUNT_CALENDAR_EMAIL_CHILD_SWITCH, msg);
    }

    /**
     * 点击联系人归属人姓名
     */
    public static void reportEditOrganizerContainer() {
        reportE(EDIT_ORGANIZER_TO_CONTENT_TETAIL, "");
    }

    /**
     * 工作日和周末
     * @param status 开关的状态
     */
    public static void reportSettingShowWorkAndRestInfo(boolean status) {
        // The work-and-rest display setting becomes {status:1} or {status:0} under id 223.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(SETTING_SHOW_WORK_AND_REST_INFO, msg);
    }

    /**
     * 通知提醒
     */
    public static void reportSettingNotification() {
        reportE(SETTING_NOTIFICATION, "");
    }

    /**
     * hi voice创建上报
     */
    public static void reportCreateCalendarFromHiVoice() {
        reportE(CREATE_CALENDAR_FROM_HIVOICE, "");
    }

    /**
     * hi voice 查询日程上报
     */
    public static void reportQueryCalendarFromHiVoice() {
        reportE(QUERY_CALENDAR_FROM_HIVOICE, "");
    }

    /**
     * hi voice 读日程上报
     */
    public static void reportReadCalendarFromHiVoice() {
        reportE(READ_CALENDAR_FROM_HIVOICE, "");
    }

    /**
     * 描述展开或折叠统计
     * @param status 折叠或者展开
     */
    public static void reportDescriptionExpandOrCollapse(boolean status) {
        // 1 and 0 stand for the two description states passed in by the caller, under id 228.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(DESCRIPTION_EXPAND_OR_COLLAPSE, msg);
    }

    /**
     *  隐私声明点击“不同意”
     */
    public static void reportDisagreePrivacyStatement() {
        reportE(DISAGREE_PRIVACY_STATEMENT, "");
    }

    /**
     *  在地址上地图上选点统计
     */
    public static void reportFindLocationOnMap() {
        reportE(FIND_LOCATION_ON_MAP, "");
    }

    /**
     *  视图滑动上方
     */
    public static void reportMonthViewToUpStatus() {
        reportE(MONTH_VIEW_TO_UP_STATUS, "");
    }

    /**
     *  日历的日程提醒
     */
    public static void reportAgendaRemind() {
        reportE(AGENDA_REMIND, "");
    }

    /** 附近地点列表滑动 */
    public static void reportNearbyLocationScroll() {
        reportE(NEARBY_LOCATION_SCROLL, "");
    }

    /**
     *  桌面快捷添加日程, 点击右下角加号
     */
    public static void reportWidgetClickAddEvent() {
        reportE(WIDGET_CLICK_ADD_EVENT, "");
    }

    /**
     * 上报选择天的日程数
     *
     * @param dayEventNum 数值
     * @param year 年
     * @param month 月
     * @param day 天
     */
    public static void reportSelectDayEvents(int dayEventNum, int year, int month, int day) {
        // Key for duplicate detection, built from the raw arguments. For example, year Y, month 0
        // and day D give Y-0-D.
        String date = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
        // Skips only when both the date key and the count match the previous report. Re-selecting
        // the same day with a different event count sends again.
        if (sSelectedDate.equals(date) && sSelectedDayEventNum == dayEventNum) {
            return;
        }
        // The month is printed plus one, so a month argument of 0 appears as 1 in the message,
        // while the key above keeps 0. Both are built from the same arguments, so the comparison
        // is unaffected.
        String msg = String.format(Locale.ENGLISH, "{date:%d-%d-%d, number:%d}", year, month + 1, day, dayEventNum);
        reportE(SELECT_DAY_EVENT_NUM, msg);
        // The state is updated after reportE even when reportE dropped the event for lack of
        // context, so a dropped report still suppresses an identical next call.
        sSelectedDate = date;
        sSelectedDayEventNum = dayEventNum;
    }

    /**
     * 上报所有账户数
     */
    public static void reportAllAccountNumber(int accountNum) {
        // accountNum is written unchanged. A zero count is still reported.
        String msg = String.format(Locale.ENGLISH, "{number:%d}", accountNum);
        reportE(GET_ALL_ACCOUNT_NUM, msg);
    }

    /**
     *  上报是否登录成功
     */
    public static void reportHasLoginSuccess() {
        reportE(HAS_LOGIN_SUCCESS, "");
    }

    /**
     *  使用日程Intelligent的日程编辑次数
     */
    public static void reportEventFromIntelligent(boolean status) {
        // The flag from the intelligent-event path becomes 1 or 0 under id 250.
        String msg = String.format(Locale.ENGLISH, "{status:%d}", status ? 1 : 0);
        reportE(EVENT_FROM_INTELLIGENT, msg);
    }

    /**
     *  点击添加账户按钮
     */
    public static void reportClickAddAccount() {
        reportE(CLICK_ADD_ACCOUNT, "");
    }

    /**
     * 上报进入子任务界面
     */
    public static void reportClickTaskAtMonthView() {
        reportE(CLICK_TASK_AT_MONTH_VIEW, "");
    }

    /**
     * 上报设置界面同步代办的开关信息
     * @param isChanged 点击开关信息是否有改变 true-->变成开启状态 false-->变成关闭状态
     */
    public static void reportClickSyncTaskSwitch(boolean isChanged) {
        // The key is switch_change rather than status. true gives {switch_change:1}, reporting a
        // change to the enabled state.
        String msg = String.format(Locale.ENGLISH, "{switch_change:%d}", isChanged ? 1 : 0);
        reportE(CLICK_SYNC_TASK_SWITCH, msg);
    }

    /**
     * 点击重要日卡片中的开关按钮
     * @param isChanged 点击开关信息是否有改变 true-->变成开启状态 false-->变成关闭状态
     */
    public static void reportClickImportantDaySwitch(boolean isChanged) {
        String msg = String.format(Locale.ENGLISH, "{switch_change:%d}", isChanged ? 1 : 0);
        reportE(CLICK_IMPORTANT_DAY_SWITCH, msg);
    }

    /**
     *  点击订阅日程中的开关按钮
     * @param isChanged 点击开关信息是否有改变 true-->变成开启状态 false-->变成关闭状态
     */
    public static void reportClickSubscriptionSwitch(boolean isChanged) {
        String msg = String.format(Locale.ENGLISH, "{switch_change:%d}", isChanged ? 1 : 0);
        reportE(CLICK_SUBSCRIPTION_SERVICES_SWITCH, msg);
    }

    /**
     * 点击提示框中的"关闭"按钮(重要日和日程订阅)
     * @param isChanged 点击开关信息是否有改变 true-->变成开启状态 false-->变成关闭状态
     */
    public static void reportAddCardToDesktopSwitchOff(boolean isChanged) {
        String msg = String.format(Locale.ENGLISH, "{switch_change:%d}", isChanged ? 1 : 0);
        reportE(ADD_CARD_TO_DESKTOP_SWITCH_OFF, msg);
    }

    /**
     * 添加卡片到桌面的结果(重要日和日程订阅)
     * @param isSuccess 是否添加成功
     */
    public static void reportAddCardToDesktopResult(boolean isSuccess) {
        // Uses the key operResult. A successful add gives {operResult:1} and a failed one gives
        // {operResult:0}.
        String msg = String.format(Locale.ENGLISH, "{operResult:%d}", isSuccess ? 1 : 0);
        reportE(ADD_CARD_TO_DESKTOP_RESULT, msg);
    }

    /**
     * 点击日历卡片"more"按钮,设置页面链接量
     * @param isClickMore true-->from more after more false not
     */
    public static void reportUserFromEditCardToNewImportantView(boolean isClickMore) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", isClickMore ? 1 : 0);
        reportE(USER_FROM_EDIT_CARD_TO_NEW_IMPORTANT_VIEW, msg);
    }

    /**
     * 点击日历卡片"华为帐号登录"
     * @param isClickHwId true 点击华为帐号登录
     */
    public static void reportUserClickHwIdLogin(boolean isClickHwId) {
        String msg = String.format(Locale.ENGLISH, "{status:%d}", isClickHwId ? 1 : 0);
        reportE(USER_CLICK_HW_ID_LOGIN, msg);
    }

    /**
     * 分享日程
     *(1)	是否有登录华为账号（登录的上传1，没有登录的上传0）
     *(2)	分享次数
     */
    public static void reportUserShareEvents(boolean hasId, int number) {
        // hasId becomes account 1 or 0. number is the share count as passed, so for example true
        // with 3 sends {account:1, number:3}.
        String msg = String.format(Locale.ENGLISH, "{account:%d, number:%d}", hasId ? 1 : 0, number);
        reportE(USER_SHARE_EVENTS, msg);
    }

    /**
     * 开始接收分享的日程
     * (1)	是否有登录华为账号（登录的上传1，没有登录的上传0）
     * (2)	接收数量
     */
    public static void reportUserStartReceiveEvents(boolean hasId, int number) {
        // Same account and number shape as the share report, but under the receive id 337.
        String msg = String.format(Locale.ENGLISH, "{account:%d, number:%d}", hasId ? 1 : 0, number);
        reportE(USER_START_RECEICE_EVENTS, msg);
    }

    /**
     * 接收日程数大于1000
     * (1)	是否有登录华为账号（登录的上传1，没有登录的上传0）
     * (2)	接收数
     * (3)	时间
     * @param time 时间
     */
    public static void reportUserReceivedEventsMoreThanOneThousand(boolean hasId, int number, long time) {
        // time is a long written with %d, after the same account flag and number fields.
        String msg = String.format(Locale.ENGLISH, "{account:%d, number:%d, time:%d}",
                hasId ? 1 : 0, number, time);
        reportE(USER_RECEICED_EVENTS_MORE_THAN_ONE_THOUSAND, msg);
    }

    /**
     * 用户拒绝接收分享的日程
     * (1)	是否有登录华为账号（登录的上传1，没有登录的上传0）
     * (2)	日程数
     */
    public static void reportUserRefusedReceiveShareEvents(boolean hasId, int number) {
        // Same two-field shape again, under the refusal id 339.
        String msg = String.format(Locale.ENGLISH, "{account:%d, number:%d}", hasId ? 1 : 0, number);
        reportE(USER_REFUSED_RECEIVE_SHARE_EVENTS, msg);
    }

    /**
     * 上报订阅日程相关事件
     *
     * @param index 事件id
     * @param switchStatus 上报内容
     */
    public static void reportSubscribeEvents(int index, String switchStatus) {
        // Passes the caller's id and message straight to reportE with no mapping. Ids of 0 or
        // below are dropped there, and any positive id is sent.
        reportE(index, switchStatus);
    }

    /**
     * 进入tv版日历
     */
    public static void reportEnterTvCalendar() {
        reportE(TV_ENTER_CALENDAR, "");
    }

    /**
     * 日期切换，上一日/下一日
     */
    public static void reportTvChangeDate() {
        reportE(TV_CHANGE_DATE, "");
    }

    /**
     * 当前月切换，上个月/下个月
     */
    public static void reportTvChangeMonth() {
        reportE(TV_CHANGE_MONTH, "");
    }

    /**
     * 切换到今天
     */
    public static void reportTvBackToToday() {
        reportE(TV_BACK_TO_TODAY, "");
    }

    /**
     * 点击转到日期
     */
    public static void reportTvDatePicker() {
        reportE(TV_DATE_PICKER, "");
    }

    /**
     * 订阅日程H5打开的H5耗时上报
     * @param index 事件id
     * @param map 上报内容
     */
    public static void reportSubscribeJson(int index, JSONObject map) {

        // Thin public entry point. All checks happen in reportEventByJson.
        reportEventByJson(index, map);
    }

    /**
     * JSON counterpart of reportE. It has the same context and id guard and the same thread hop,
     * but sends a JSONObject instead of a formatted string.
     */
    private static void reportEventByJson(int event, JSONObject map) {
        // Same early exit as reportE. A null map is not checked here, only later on the HiViewEx
        // branch.
        if (Utils.getAppContext() == null || event <= 0) {
            return;
        }

        // The send runs on CalendarThreadPool, and the SDK check happens on that thread.
        CalendarThreadPool.getInstance().execute(() -> {
            // Older devices pass the bare id and the map to Reporter.j as given.
            if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_11_0_0) {
                Reporter.j(Utils.getAppContext(), event, map);
            } else {
                // Newer devices go through reportHiEventByJson, which applies CALENDAR_HEAD.
                reportHiEventByJson(event, map);
            }
        });
    }

    /**
     * JSON counterpart of reportHiEventByContext. It offsets the id, sends through
     * HiViewEx.byJson, and falls back to Reporter.j.
     */
    private static void reportHiEventByJson(int id, JSONObject jsonObject) {
        // Only on this branch is a null JSONObject dropped. The older branch hands map to
        // Reporter.j without this check.
        if (Utils.getAppContext() == null || jsonObject == null) {
            return;
        }
        // For example, WEB_VIEW_LOAD_H5_MONITOR (272) becomes 990730272 here.
        int eventId = CALENDAR_HEAD + id;
        try {
            // Unlike byContent, which takes the context as an argument, the context is attached
            // afterwards through putAppInfo.
            HiViewEx.report(HiViewEx.byJson(eventId, jsonObject).putAppInfo(Utils.getAppContext()));
        } catch (NoClassDefFoundError errMsg) {
            // When HiViewEx classes are missing, the JSON goes to Reporter.j with the original
            // un-offset id.
            Reporter.j(Utils.getAppContext(), id, jsonObject);
        }
    }
}
