/*
 * Declares a flat set of public string constants, grouped under banner comments by screen or
 * feature, whose names and inline notes tie them to page entries, button clicks, share results,
 * push messages, settings and error reports. There are no methods and no instance state, so other
 * code reads each constant directly. Most values are the field name turned into lower snake case,
 * so mainReadClick holds "main_read_click". Many groups pair a general string such as
 * errorReportDb with one or more ...Key strings that share its words. Only the strings leave this
 * class, so renaming a field keeps the data the same, while editing a literal changes the
 * identifier.
 */
package com.kk.yingyu100.stats;

/**
 * Holds only static final String fields set from literals, which Java treats as constant
 * expressions. javac therefore copies each value into every class that reads it, so all
 * referencing classes must be recompiled after a string changes. The constants can also serve as
 * case labels in a String switch.
 */
public class AnalyticsKeys {
	
	/********************************用户数据埋点统计**************************************/
	public static final String errorReportProvider = "error_report_provider";
	/**
	 * The _setting and _download variants below add a suffix to this exact string, so startsWith
	 * on this value matches all three, while equals tells them apart.
	 */
	public static final String errorProviderKey = "error_provider_key";
	public static final String errorProviderKeySetting = "error_provider_key_setting";
	public static final String errorProviderKeyDownload = "error_provider_key_download";
	
	/**
	 * Same layout as the provider group, with an error_report_ string followed by a shorter
	 * error_..._key string, but with a single key and no suffixed variants.
	 */
	public static final String errorReportService = "error_report_service";
	public static final String errorServiceKey = "error_service_key";
	
	public static final String errorReportActivity = "error_report_activity";
	public static final String errorActivityKey = "error_activity_key";
	/**
	 * Ends in _null like errorDbKeyBookNull and errorDbKeyNull further down; the suffix is part of
	 * the literal, so each is a separate string from its base key.
	 */
	public static final String errorActivityKeyNull = "error_activity_key_null";
	
	public static final String errorReportLogin = "error_report_login";
	public static final String errorLoginKey = "error_login_key";
	/**
	 * The snake-case rule keeps the suffix lowercase too, so errorLoginKeyException becomes
	 * "error_login_key_exception".
	 */
	public static final String errorLoginKeyException = "error_login_key_exception";
	
	/**
	 * Unlike the groups above, this report string is followed by four keys named by area (user,
	 * utils, view, page) rather than by one base key with suffixes.
	 */
	public static final String errorReportOther = "error_report_other";
	public static final String errorOtherUser = "error_other_user";
	public static final String errorOtherUtils = "error_other_utils";
	public static final String errorOtherView = "error_other_view";
	public static final String errorOtherPage = "error_other_page";
	
	/**
	 * Starts with the full text of errorReportOther, so a prefix test on "error_report_other" also
	 * takes in this push string; equals keeps the two apart.
	 */
	public static final String errorReportOtherPush = "error_report_other_push";
	
	public static final String errorReportThirdPart = "error_report_third_part";
	
	/**
	 * Leaves out the error_report_ form: the general string here is just "error_gson", paired with
	 * "error_gson_key" in the same way as the other groups.
	 */
	public static final String errorGson = "error_gson";
	public static final String errorGsonKey = "error_gson_key";
	
	/**
	 * Stands alone, with no matching key constant in this class.
	 */
	public static final String errorReportIo = "error_report_io";
	
	/**
	 * The trailing digit is joined to the word with no underscore, unlike errerKey1, whose value
	 * is "errer_key_1"; the digit is part of the literal and must be written exactly as shown.
	 */
	public static final String databaseCorruption3 = "database_corruption3";
	public static final String databaseCorruptionKey = "database_corruption_key";
	
	/**
	 * Push strings are split: these two sit in the error block, while the custom-message and
	 * pass-through push strings come later under the offline-push banner, so a search for "push"
	 * has to cover both places.
	 */
	public static final String umengPushNotificationTime = "umeng_push_notification_time";
	public static final String umengPushNotificationOpen = "umeng_push_notification_open";
	
	/**
	 * Same digit-without-underscore form as databaseCorruption3.
	 */
	public static final String packageSignature4 = "package_signature4";

	/********************************其他************************************************************/
	public static final String shareWxfriendCancel = "share_wxfriend_cancel";//分享微信好友取消
	/**
	 * Four strings share the share_sinaweibo prefix: the bare one and the _success, _faild and
	 * _cancel forms. String.equals compares character by character, so each suffix must be spelled
	 * exactly as shown.
	 */
	public static final String shareSinaweibo = "share_sinaweibo";//分享新浪微博
	public static final String shareSinaweiboSuccess = "share_sinaweibo_success";//分享新浪微博成功
	public static final String shareSinaweiboFaild = "share_sinaweibo_faild";//分享新浪微博失败
	public static final String shareSinaweiboCancel = "share_sinaweibo_cancel";//分享新浪微博取消
	
	/********************************电脑版埋点统计************************************************************/
	//欢迎页
	public static final String systemSettingResume = "system_setting_resume";//系统设置页，进入页面次数
	
	/**
	 * By name, the splash set splits into update strings, one Key (splashKeyResult) and several
	 * Value strings; nothing in this class links them to each other.
	 */
	public static final String splashResume = "splash_resume";//闪屏页，进入页面次数
	public static final String splashUpdateDatabase = "splash_update_database";//闪屏页更新库
	public static final String splashKeyResult = "splash_key_result";
	/**
	 * Keeps the short succ form, so its literal is "splash_value_succ" and not a _success ending
	 * like the share groups.
	 */
	public static final String splashValueSucc = "splash_value_succ";//更新库success成功
	/**
	 * Its literal starts with the full text of splashUpdateDatabase, so a prefix test on the
	 * shorter string also matches this one.
	 */
	public static final String splashUpdateDatabaseUpdate = "splash_update_database_update";//闪屏页更新库
	public static final String splashValueUpdateRepeatSucc = "splash_value_update_repeat_succ";//拷贝数据库重命名成功
	public static final String splashValueUpdateRepeatFailed = "splash_value_update_repeat_failed";//拷贝数据库重命名失败
	
	/**
	 * The value strings from here down to splashValueWithoutSdcardRemount all begin with
	 * "splash_value_", the same prefix as the success strings above.
	 */
	public static final String splashValueSdcardFull = "splash_value_sdcard_full";//sdcard空间不足
	public static final String splashValueUpdateDeleteError = "splash_value_update_delete_error";//删除临时文件失败
	public static final String splashValueUpdateException = "splash_value_update_exception";//更新数据库失败
	public static final String splashValueUpdateCrcError = "splash_value_update_crc_error";//更新数据库失败,crc_error
	public static final String splashValueWithoutSdcardRemount = "splash_value_without_sdcard_remount";//没有内存卡或者内存卡remounting
	
	//后台推荐书籍
	public static final String bookResume = "book_resume";//后台推荐书籍页，进入页面次数
	
	//选择年级页面
	public static final String chooseGradeDownloadYingyuClick = "choose_grade_download_yingyu_click";//下载次数
	/**
	 * Differs from the entry above only in the subject word, and from downloadYuwenClick lower
	 * down only by the choose_grade_ prefix, so the three are separate strings.
	 */
	public static final String chooseGradeDownloadYuwenClick = "choose_grade_download_yuwen_click";//下载次数
	
	//选择书本页面
	public static final String chooseBookPhotoClick = "choose_book_photo_click";//选择照片次数
	public static final String chooseBookCameraClick = "choose_book_camera_click";//拍照识别按钮点击次数
	
	//主页面
	public static final String mainResume = "main_resume";//主页面进入页面次数
	/**
	 * Each main-screen click string here follows main_<target>_click; for example,
	 * mainWordCardClick gives "main_word_card_click".
	 */
	public static final String mainSwitchOtherBookClick = "main_switch_other_book_click";//主界面进入其他教材
	public static final String mainWordSearchClick = "main_word_search_click";
	public static final String mainBookClick = "main_book_click";
	public static final String mainWordCardClick = "main_word_card_click";
	public static final String mainListenClick = "main_listen_click";
	public static final String mainReadClick = "main_read_click";
	public static final String mainSettingClick = "main_setting_click";
	public static final String mainShareClick = "main_share_click";
	public static final String mainCameraClick = "main_camera_click";
	public static final String mainUnitCategoryClick = "main_unit_category_click";//单元模块点击次数
	public static final String mainUnitCardWordClick = "main_unit_card_word_click";//单元词卡点击次数
	public static final String mainSlidingMenuClick = "main_sliding_menu_click";//左侧滑出菜单点击次数
	
	public static final String mainUpResume = "main_up_resume";//uma界面查看升级按钮点击次数
	
	//搜索页面
	public static final String searchResume = "search_resume";//搜索页面进入页面次数
	public static final String searchInputClearClick = "search_input_clear_click";//输入框中的清空输入内容按钮点击次数
	public static final String searchClearHistoryClick = "search_clear_history_click";//清空历史按钮点击次数
	public static final String searchDetailShowCount = "search_detail_show_count";//在线词典查词页面显示次数
	
	//相机照相页面
	public static final String cameraResume = "camera_resume";//相机页面进入页面次数
	/**
	 * The page-view strings here have no _click ending, while the button strings below do, so
	 * "camera_cover" and "camera_cover_click" are two separate identifiers.
	 */
	public static final String cameraBarCode = "camera_bar_code";//条形码拍照页面次数
	public static final String cameraCover = "camera_cover";//封面拍照页面次数
	public static final String cameraPage = "camera_page";//页面拍照页面次数

	public static final String cameraBarCodeClick = "camera_bar_code_click";//条形码拍照按钮点击次数
	public static final String cameraCoverClick = "camera_cover_click";//封面拍照按钮点击次数
	public static final String cameraFlashClick = "camera_flash_click";//开关闪光灯点击次数
	
	//截屏编辑图片页面
	public static final String screenShotImageResume = "screen_shot_image_resume";//截屏编辑图片页面进入页面次数
	
	//课本单词列表页面
	public static final String bookWordResume = "book_word_resume";//进入课本列表页
	public static final String bookWordVoiceClick = "book_word_voice_click";//点击发音按钮次数
	public static final String bookWordItemClick = "book_word_item_click";//点击每一行音频播放按钮次数
	
	//推送消息离线统计
	public static final String xiaomiPushNotificationTime = "xiaomi_push_notification_time";
	public static final String xiaomiPushNotificationOpen = "xiaomi_push_notification_open";
	/**
	 * The four custom strings run arrive, time, open, cancel, matching stage for stage the four
	 * pass-through strings below, whose last one ends in _cannel, exactly as written.
	 */
	public static final String umengPushCustomArrive = "umeng_push_custom_arrive";
	public static final String umengPushCustomTime = "umeng_push_custom_time";
	public static final String umengPushCustomOpen = "umeng_push_custom_open";
	public static final String umengPushCustomCancel = "umeng_push_custom_cancel";
	
	//小米推送透传离线统计
	public static final String xiaomiPushPassThroughArrive = "xiaomi_push_pass_through_arrive";
	public static final String xiaomiPushPassThroughTime = "xiaomi_push_pass_through_time";
	public static final String xiaomiPushPassThroughOpen = "xiaomi_push_pass_through_open";
	public static final String xiaomiPushPassThroughCannel = "xiaomi_push_pass_through_cannel";
	
	//小米推送透传时间
	public static final String pushTimeKey = "push_time_key";
	
	/********************************第三方app分享************************************************************/
	public static final String shareQq = "share_qq";//分享qq
	/**
	 * Each share target follows share_<target> plus _success, _faild or _cancel; the qq, qqzone,
	 * wxzone and sinaweibo sets each have all four.
	 */
	public static final String shareQqSuccess = "share_qq_success";
	public static final String shareQqFaild = "share_qq_faild";
	public static final String shareQqCancel = "share_qq_cancel";
	
	/**
	 * Its literal "share_qqzone" begins with "share_qq", so a prefix test on the qq base string
	 * would also match every qzone string.
	 */
	public static final String shareQqzone = "share_qqzone";//分享qq空间
	public static final String shareQqzoneSuccess = "share_qqzone_success";
	public static final String shareQqzoneFaild = "share_qqzone_faild";
	public static final String shareQqzoneCancel = "share_qqzone_cancel";
	
	public static final String shareWxzone = "share_wxzone";//分享微信朋友圈
	public static final String shareWxzoneSuccess = "share_wxzone_success";
	public static final String shareWxzoneFaild = "share_wxzone_faild";
	public static final String shareWxzoneCancel = "share_wxzone_cancel";
	
	/**
	 * This set's cancel string is declared as shareWxfriendCancel under the earlier miscellaneous
	 * banner, so its four outcomes are split across two places.
	 */
	public static final String shareWxfriend = "share_wxfriend";//分享微信朋友
	public static final String shareWxfriendSuccess = "share_wxfriend_success";//分享微信好友成功
	public static final String shareWxfriendFaild = "share_wxfriend_faild";//分享微信好友失败
	
	/********************************设备信息************************************************************/
	public static final String packageInfo = "package_info";
	
	/********************************单词详情页**********************************************************/
	public static final String wordDetailResume = "word_detail_resume";//单词详情页面进入页面次数
	
	/********************************用户登录*************************************************************/
	public static final String loginResume = "login_resume";//登录页面进入页面次数
	
	/**
	 * Name-plus-key pair in the same form as the error groups: "login_type" and "login_type_key".
	 */
	public static final String loginType = "login_type";
	public static final String loginTypeKey = "login_type_key";
	public static final String kkcLoginResume = "kkc_login_resume";//种子登录页面进入页面次数
	public static final String kkcRegisterResume = "kkc_register_resume";//注册页面进入页面次数
	public static final String kkcResetpwdResume = "kkc_resetpwd_resume";//修改密码页面进入页面次数
	public static final String kkcSetpwdResume = "kkc_setpwd_resume";//设置密码页面进入页面次数
	public static final String kkcValidationResume = "kkc_validation_resume";//验证码页面进入页面次数
	
	/********************************语法知识页面**********************************************************/
	public static final String grammarResume = "grammar_resume";//语法页面进入页面次数
	public static final String grammarDetailResume = "grammar_detail_resume";//语法详情页面进入页面次数
	
	/********************************下载点读机资源页面****************************************************/
	public static final String downloadPageResume = "download_page_resume";//下载点读机资源页面进入页面次数
	/**
	 * Ends in _count rather than the _resume or _click endings around it, so grouping strings by
	 * ending would leave it out.
	 */
	public static final String downloadStoragePathUpdateCount = "download_storage_path_update_count";//用户更新SD卡路径的总次数
	
	/********************************下载资源书本*********************************************************/
	public static final String downloadBookResume = "download_book_resume";//进入下载书本页
	/**
	 * The three button strings differ only in the verb; the repeated word download in
	 * "download_book_download_click" is part of the literal.
	 */
	public static final String downloadBookDownloadClick = "download_book_download_click";//点击下载次数
	public static final String downloadBookUpdateClick = "download_book_update_click";//点击更新次数
	public static final String downloadBookDeleteClick = "download_book_delete_click";//点击删除按钮次数

	/********************************页面点读页***********************************************************/
	public static final String pageResume = "page_resume";//进入教材课本页面
	
	/*联读和翻译开启关闭功能*/
	public static final String pageDisableLianduClick = "page_disable_liandu_click";// 联读开启次数
	/**
	 * Each on/off pair on this page differs only by the un before disable, as with
	 * "page_disable_liandu_click" and "page_undisable_liandu_click"; the translate, gendu and
	 * sentence pairs follow the same form.
	 */
	public static final String pageUndisableLianduClick = "page_undisable_liandu_click";//联读关闭次数
	
	/**
	 * Declared in the opposite order to the liandu pair, with undisable first; declaration order
	 * has no effect on the values.
	 */
	public static final String pageUndisableTranslateClick = "page_undisable_translate_click";// 翻译关闭次数
	public static final String pageDisableTranslateClick = "page_disable_translate_click";//翻译开启次数
	
	/*跟读开启关闭功能*/
	public static final String pageUndisableGenduClick = "page_undisable_gendu_click";//跟读的关闭按钮次数
	public static final String pageDisableGenduClick = "page_disable_gendu_click";//跟读的打开按钮次数
	
	/*句句通开启关闭功能*/
	public static final String pageUndisableSentenceClick = "page_undisable_sentence_click";//句句通关闭按钮点击次数
	public static final String pageDisableSentenceClick = "page_disable_sentence_click";//句句通按钮点击次数
	
	/*统计图像模式*/
	public static final String pageImageModeClick = "page_image_mode_click";//图像模式按钮点击次数
	
	/*统计长按点读切换发音和自主学习次数*/
	public static final String pageReadPauseClick = "page_read_pause_click";//长按点读页面切换发音和自主学习次数
	/**
	 * Shares the _read_pause_click tail with pageReadPauseClick and differs only in the leading
	 * word.
	 */
	public static final String sentenceReadPauseClick = "sentence_read_pause_click";//长按句子切换发音和自主学习次数

	/*****************************点读页右上角扩展功能图标点击情况*******************************************************/
	public static final String pageZoomCount = "page_zoom_count";//图片放大倍数
	
	/********************************目录单元页*********************************************************/
	public static final String unitCatalogResume = "unit_catalog_resume";
	/**
	 * The catalog strings have no unit_ prefix, so a prefix search on "unit_catalog" finds only
	 * unitCatalogResume and unitCatalogHeightResume.
	 */
	public static final String catalogWordTableClick = "catalog_word_table_click";//进入单词卡和语法点击次数
	public static final String catalogGrammarClick = "catalog_grammar_click";
	public static final String catalogDownloadClick = "catalog_download_click";
	public static final String catalogUpdateClick = "catalog_update_click";
	
	public static final String unitCatalogHeightResume = "unit_catalog_height_resume";//目录单元页下面进入页面次数
	
	/*******************************启动创建资源文件失败的错误日志*********************************************************/
	public static final String debugErrer = "debug_errer";
	/**
	 * Paired with debugErrer in the name-plus-key form; its literal places an underscore before
	 * the digit.
	 */
	public static final String errerKey1 = "errer_key_1";//更新日志
	
	/********************************设置页面*********************************************************/
	public static final String settingResume = "setting_resume";//设置页面
	public static final String settingMobileVoice = "setting_mobile_voice";//2g/3g状态下的弹出提示框
	public static final String settingMobileVoiceKey = "setting_mobile_voice_key";//2g/3g状态下的弹出提示框
	/**
	 * Differs from settingCleanCacheClick only in clear versus clean, giving
	 * "setting_clear_cache_click" and "setting_clean_cache_click", two distinct strings that are
	 * easy to mix up.
	 */
	public static final String settingClearCacheClick = "setting_clear_cache_click";//清楚缓存按钮点击次数
	public static final String settingPushMessageClick = "setting_push_message_click";//消息推送按钮点击次数
	public static final String settingCleanCacheClick = "setting_clean_cache_click";//清理缓存
	/**
	 * switchBookClick in the sliding-menu section has the same note but holds "switch_book_click",
	 * a different string from this one.
	 */
	public static final String settingBookClick = "setting_book_click";//切换教材按钮点击次数
	public static final String settingFeedbackClick = "setting_feedback_click";//意见反馈按钮点击次数
	public static final String settingGuliClick = "setting_guli_click";//给力评论按钮点击次数
	public static final String settingShareClick = "setting_share_click";//分享按钮点击次数
	/**
	 * Sits among the setting_ strings, but its literal starts with mine_, so by prefix it belongs
	 * with the mine strings, not these.
	 */
	public static final String mineShareCodeClick = "mine_share_code_click";//二维码按钮点击次数
	
	public static final String settingShareClickKey = "setting_share_click_key";
	
	public static final String settingAboutClick = "setting_about_click";//关于按钮点击次数
	public static final String settingAddQqgroupClick = "setting_add_qqgroup_click";//加入QQ讨论组按钮次数
	
	/**
	 * The bare "package_channel" string is declared further down as packageChannel; this one adds
	 * the _key suffix.
	 */
	public static final String packageChannelKey = "package_channel_key";
	
	//点读页面阅读设置
	public static final String pageReadSettingIntervalKey = "page_read_setting_interval_key";//点读页阅读设置间隔时间
	/**
	 * Shares the page_read_setting_ prefix with pageReadSetting and pageReadSettingSpeedKey, which
	 * are declared much further down under a repeated banner.
	 */
	public static final String pageReadSettingReadCountKey = "page_read_setting_read_count_key";//点读页阅读设置阅读次数
	
	//多记页面阅读设置
	public static final String bookwordReadSetting = "bookword_read_setting";//多记页阅读设置
	/**
	 * The two values right after this key are the only ones in the class with capital letters, and
	 * String.equals is case-sensitive, so "english" would not match the value of english.
	 */
	public static final String bookwordReadSettingFayinKey = "bookword_read_setting_fayin_key";//多记页发音方式
	public static final String english = "English";//英音
	/**
	 * Same capitalised, underscore-free form as english.
	 */
	public static final String america = "America";//美音
	/**
	 * These interval and read-count keys mirror the page_read_setting_ ones exactly and differ
	 * only in the leading word.
	 */
	public static final String bookwordReadSettingIntervalKey = "bookword_read_setting_interval_key";//多记页阅读设置间隔时间
	public static final String bookwordReadSettingReadCountKey = "bookword_read_setting_read_count_key";//多记页阅读设置阅读次数
	
	/****************************分享成功统计*******************************************************/
	//主界面点击分享成功率
	public static final String mainPageQqShareClick = "main_page_qq_share_click";
	/**
	 * The main_page_ share strings follow main_page_<target>_share_click and match the mine_
	 * strings below target for target; for example, "main_page_qzone_share_click" pairs with
	 * "mine_qzone_share_click".
	 */
	public static final String mainPageQzoneShareClick = "main_page_qzone_share_click";
	public static final String mainPageWeixinShareClick = "main_page_weixin_share_click";
	public static final String mainPageWeixinCycleShareClick = "main_page_weixin_cycle_share_click";
	public static final String mainPageSinaShareClick = "main_page_sina_share_click";
	public static final String mainPageFaceShareClick = "main_page_face_share_click";
	
	//我的界面点击分享成功率
	public static final String mineQqShareClick = "mine_qq_share_click";
	public static final String mineQzoneShareClick = "mine_qzone_share_click";
	public static final String mineWeixinShareClick = "mine_weixin_share_click";
	public static final String mineWeixinCycleShareClick = "mine_weixin_cycle_share_click";
	public static final String mineSinaShareClick = "mine_sina_share_click";
	public static final String mineFaceShareClick = "mine_face_share_click";
	
	
	/****************************初中出口*******************************************************/
	public static final String readListResume = "read_list_resume";
	public static final String readDetailResume = "read_detail_resume";
	
	public static final String adsMine = "ads_mine";
	public static final String adsWordList = "ads_word_list";
	public static final String apkInstall = "apk_install";
	/**
	 * pressLevelCamera and pressLevelChooseBook further down add a suffix to this literal, so a
	 * prefix test on it matches all three.
	 */
	public static final String pressLevel = "press_level";
	public static final String wordDetailAudioPlay = "word_detail_audio_play";
	
	/**
	 * Paired with currentBookKey, but its literal ends in _id, so the two do not share a base
	 * before the _key suffix.
	 */
	public static final String currentBookId = "current_book_id";
	public static final String currentBookKey = "current_book_key";
	
	//词卡界面来源统计
	public static final String wordCardResume = "word_card_resume";
	public static final String wordCardAudioPlay = "word_card_audio_play";
	public static final String wordCardLookDetail = "word_card_look_detail";
	public static final String wordCardCatalogClikc = "word_card_catalog_clikc";
	
	
	public static final String displayModeAnimationResume = "display_mode_animation_resume";
	
	/********************************听力模块********************************************************/
	public static final String listenListResume = "listen_list_resume";
	public static final String listenListDownloadClick = "listen_list_download_click";
	public static final String listenListDownloadSuccess = "listen_list_download_success";
	/**
	 * The outcome words here are success and failed, not the _faild ending used by the share sets.
	 */
	public static final String listenListDownloadFailed = "listen_list_download_failed";
	/**
	 * These four level strings share listen_list_ with the download strings, so prefix matching on
	 * "listen_list_" catches both kinds.
	 */
	public static final String listenListChuyi = "listen_list_chuyi";
	public static final String listenListChuer = "listen_list_chuer";
	public static final String listenListChusan = "listen_list_chusan";
	public static final String listenListHigh = "listen_list_high";
	
	public static final String listenDetailResume = "listen_detail_resume";
	public static final String listenDetailGenduClick = "listen_detail_gendu_click";
	/**
	 * The open and close strings use those words, not the disable/undisable form of the page
	 * translate pair.
	 */
	public static final String listenDetailTranslateOpen = "listen_detail_translate_open";
	public static final String listenDetailTranslateClose = "listen_detail_translate_close";
	
	public static final String listenManagerResume = "listen_manager_resume";
	public static final String listenManagerCancelClick = "listen_manager_cancel_click";
	public static final String listenManagerEditClick = "listen_manager_edit_click";
	public static final String listenManagerDeleteClick = "listen_manager_delete_click";
	
	//点读页面阅读设置
	public static final String pageReadSetting = "page_read_setting";//点读页面阅读设置
	/**
	 * Together with pageReadSetting and the interval and read-count keys declared earlier, this
	 * key shares the page_read_setting prefix.
	 */
	public static final String pageReadSettingSpeedKey = "page_read_setting_speed_key";//点读页面阅读设置速度
	
	/**
	 * The five level_ strings after this one share its leading word but not its _key ending.
	 */
	public static final String levelKey = "level_key";
	public static final String levelCatalogItem = "level_catalog_item";
	public static final String levelCatalogDownload = "level_catalog_download";
	public static final String levelCatalogWordTable = "level_catalog_word_table";
	public static final String levelDownloadPage = "level_download_page";
	public static final String levelMianWord = "level_mian_word";
	
	public static final String pressLevelCamera = "press_level_camera";
	public static final String pressLevelChooseBook = "press_level_choose_book";
	
	/**
	 * Base form of packageChannelKey from the settings section.
	 */
	public static final String packageChannel = "package_channel";
	public static final String qqgroupNum = "qqgroup_num";
	
	public static final String settingPushResume = "setting_push_resume";
	public static final String aboutResume = "about_resume";
	public static final String updateDialogResume = "update_dialog_resume";
	/**
	 * The only entry among these bannerless strings that does not end in _resume.
	 */
	public static final String updateDialogConfirm = "update_dialog_confirm";
	public static final String userProtocolResume = "user_protocol_resume";
	
	/********************************我的界面********************************************/
	public static final String mineResume = "mine_resume";//我的界面浏览次数
	public static final String mineLoginClick = "mine_login_click";//登录按钮点击次数
	public static final String mineDownloadClick = "mine_download_click";//离线包下载按钮点击次数
	public static final String mineSettingClick = "mine_setting_click";//设置按钮点击次数
	public static final String mineOtherAppClick = "mine_other_app_click";//其他应用按钮点击次数
	/**
	 * Listed under the mine banner, but its literal starts with user_info_, not mine_.
	 */
	public static final String userInfoResume = "user_info_resume";//个人信息VC页面页面浏览次数
	
	/********************************精品书活动界面********************************************/
	public static final String tradePageResume = "trade_page_resume";//交易界面页面浏览次数
	public static final String tradeItemClick = "trade_item_click";//交易按钮点击次数
	public static final String openYuwenClick = "open_yuwen_click";//打开语文按钮点击次数
	public static final String downloadYuwenClick = "download_yuwen_click";//下载语文按钮点击次数
	
	//左侧拉页埋点统计
	public static final String switchBookClick = "switch_book_click";//切换教材按钮点击次数
	public static final String slidingMenuLoginClick = "sliding_menu_login_click";//左侧拉页登录按钮点击次数
	/**
	 * Holds "sliding_mine_click", without the _menu_ of slidingMenuLoginClick; the strings in this
	 * group share nothing beyond "sliding_".
	 */
	public static final String slidingMineClick = "sliding_mine_click";//点击我的按钮
	public static final String slidingBookCategoryClick = "sliding_book_category_click";//左侧拉页同类教材按钮点击次数
	public static final String slidingCurrentUnitClick = "sliding_current_unit_click";//左侧拉页当前单元按钮点击次数
	public static final String slidingGrammarClick = "sliding_grammar_click";//左侧拉页语法按钮点击次数
	public static final String slidingSettingClick = "sliding_setting_click";//左侧拉页设置按钮点击次数
	public static final String slidingDisplayModeClick = "sliding_display_mode_click";//左侧拉页全屏模式按钮点击次数
	public static final String slidingOthersAppClick = "sliding_others_app_click";//左侧拉页其他应用按钮点击次数
	public static final String slidingYuwen100Click = "sliding_yuwen100_click";//左侧拉页语文100分按钮点击次数
	
	/**************************************网络统计*****************************************************/
	public static final String networkType = "network_type";
	public static final String networkTypeKey = "network_type_key";
	
	public static final String networkRequest = "network_request";
	/**
	 * Paired with a trade-named key rather than with a network_request_key string, unlike the type
	 * pairs around it.
	 */
	public static final String networkRequestTradeKey = "network_request_trade_key";
	
	/**
	 * Its literal begins "network_mobile", not "network_type", so a prefix test on networkType's
	 * value does not match it.
	 */
	public static final String networkMobileType = "network_mobile_type";
	public static final String networkMobileTypeKey = "network_mobile_type_key";
	
	/**************************************硬件统计*****************************************************/
	public static final String machineCpu = "machine_cpu";
	public static final String machineCpuKey = "machine_cpu_key";
	
	/**************************************页面统计*****************************************************/
	public static final String activityResume = "activity_resume";
	/**
	 * Its literal "true_activity_resume" does not start with "activity_", so prefix matching on
	 * the plain resume and pause strings leaves it out.
	 */
	public static final String trueActivityResume = "true_activity_resume";
	public static final String activityPause = "activity_pause";
	
	/**************************************第三方页面统计*****************************************************/
	
	public static final String bbsLoginError = "bbs_login_error";
	
	/*******************************数据库错误统计*********************************************************/
	public static final String errorReportDb = "error_report_db";
	/**
	 * Each key below adds a suffix to "error_db_key", so startsWith on this value matches the base
	 * and all six variants.
	 */
	public static final String errorDbKey = "error_db_key";
	public static final String errorDbKeyMaterial = "error_db_key_material";
	public static final String errorDbKeyVoice = "error_db_key_voice";
	public static final String errorDbKeyBook = "error_db_key_book";
	/**
	 * Also starts with the full text of errorDbKeyBook, so a prefix test for the book key alone
	 * would include this case too.
	 */
	public static final String errorDbKeyBookNull = "error_db_key_book_null";
	public static final String errorDbKeyDict = "error_db_key_dict";
	/**
	 * Ends in _null directly after the base, while errorDbKeyBookNull has book in between, so the
	 * two literals are different strings.
	 */
	public static final String errorDbKeyNull = "error_db_key_null";
	
	/************下载*********************************/
	public static final String errorReportDownload = "error_report_download";
	/**
	 * Same word order as the provider and service groups at the top, and a different string from
	 * errorProviderKeyDownload, which holds "error_provider_key_download".
	 */
	public static final String errorDownloadKey = "error_download_key";
}
