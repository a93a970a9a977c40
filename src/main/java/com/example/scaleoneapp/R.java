package com.example.scaleoneapp;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f050021;
        public static final int nav_item_color = 0x7f050238;
        public static final int nav_item_wa = 0x7f050239;
        public static final int purple_200 = 0x7f050244;
        public static final int purple_500 = 0x7f050245;
        public static final int purple_700 = 0x7f050246;
        public static final int so_bg = 0x7f05024e;
        public static final int so_blue = 0x7f05024f;
        public static final int so_blue_light = 0x7f050250;
        public static final int so_border = 0x7f050251;
        public static final int so_card = 0x7f050252;
        public static final int so_green = 0x7f050253;
        public static final int so_green_light = 0x7f050254;
        public static final int so_grey_light = 0x7f050255;
        public static final int so_input_bg = 0x7f050256;
        public static final int so_orange = 0x7f050257;
        public static final int so_orange_light = 0x7f050258;
        public static final int so_pink = 0x7f050259;
        public static final int so_pink_light = 0x7f05025a;
        public static final int so_primary = 0x7f05025b;
        public static final int so_primary_dark = 0x7f05025c;
        public static final int so_primary_light = 0x7f05025d;
        public static final int so_red = 0x7f05025e;
        public static final int so_red_light = 0x7f05025f;
        public static final int so_strip_bg = 0x7f050260;
        public static final int so_text = 0x7f050261;
        public static final int so_text_muted = 0x7f050262;
        public static final int teal_200 = 0x7f050269;
        public static final int teal_700 = 0x7f05026a;
        public static final int wa_accent = 0x7f050270;
        public static final int wa_avatar = 0x7f050271;
        public static final int wa_bg = 0x7f050272;
        public static final int wa_bubble_in = 0x7f050273;
        public static final int wa_bubble_out = 0x7f050274;
        public static final int wa_chat_bg = 0x7f050275;
        public static final int wa_chip = 0x7f050276;
        public static final int wa_file_chip = 0x7f050277;
        public static final int wa_header = 0x7f050278;
        public static final int wa_header_icon = 0x7f050279;
        public static final int wa_header_sub = 0x7f05027a;
        public static final int wa_header_text = 0x7f05027b;
        public static final int wa_icon = 0x7f05027c;
        public static final int wa_input_bg = 0x7f05027d;
        public static final int wa_media = 0x7f05027e;
        public static final int wa_muted = 0x7f05027f;
        public static final int wa_text = 0x7f050280;
        public static final int wa_tick_read = 0x7f050281;
        public static final int white = 0x7f050282;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_avatar_gradient = 0x7f070057;
        public static final int bg_avatar_wa = 0x7f070058;
        public static final int bg_btn_outline = 0x7f070059;
        public static final int bg_bubble_in = 0x7f07005a;
        public static final int bg_bubble_out = 0x7f07005b;
        public static final int bg_button_gradient = 0x7f07005c;
        public static final int bg_card = 0x7f07005d;
        public static final int bg_chat_input = 0x7f07005e;
        public static final int bg_chip_blue = 0x7f07005f;
        public static final int bg_chip_green = 0x7f070060;
        public static final int bg_chip_grey = 0x7f070061;
        public static final int bg_chip_orange = 0x7f070062;
        public static final int bg_chip_purple = 0x7f070063;
        public static final int bg_chip_red = 0x7f070064;
        public static final int bg_circle_blue = 0x7f070065;
        public static final int bg_circle_green = 0x7f070066;
        public static final int bg_circle_orange = 0x7f070067;
        public static final int bg_circle_pink = 0x7f070068;
        public static final int bg_circle_primary = 0x7f070069;
        public static final int bg_circle_purple = 0x7f07006a;
        public static final int bg_circle_red = 0x7f07006b;
        public static final int bg_empty_chip = 0x7f07006c;
        public static final int bg_file_chip_wa = 0x7f07006d;
        public static final int bg_filter_selected = 0x7f07006e;
        public static final int bg_filter_unselected = 0x7f07006f;
        public static final int bg_hero_gradient = 0x7f070070;
        public static final int bg_input = 0x7f070071;
        public static final int bg_media_round = 0x7f070072;
        public static final int bg_option_row = 0x7f070073;
        public static final int bg_pill_primary = 0x7f070074;
        public static final int bg_pill_surface = 0x7f070075;
        public static final int bg_pill_white = 0x7f070076;
        public static final int bg_sheet = 0x7f070077;
        public static final int bg_sheet_handle = 0x7f070078;
        public static final int bg_tile_blue = 0x7f070079;
        public static final int bg_tile_green = 0x7f07007a;
        public static final int bg_tile_purple = 0x7f07007b;
        public static final int bg_tile_red = 0x7f07007c;
        public static final int bg_unread_badge = 0x7f07007d;
        public static final int bg_upgrade_strip = 0x7f07007e;
        public static final int bg_wa_send = 0x7f07007f;
        public static final int ic_activity = 0x7f07008d;
        public static final int ic_add = 0x7f07008e;
        public static final int ic_arrow_back = 0x7f07008f;
        public static final int ic_arrow_right = 0x7f070090;
        public static final int ic_attach = 0x7f070091;
        public static final int ic_bell = 0x7f070092;
        public static final int ic_bot = 0x7f070093;
        public static final int ic_calendar = 0x7f070094;
        public static final int ic_campaign = 0x7f070095;
        public static final int ic_cancel = 0x7f070096;
        public static final int ic_chart = 0x7f070097;
        public static final int ic_chat = 0x7f070098;
        public static final int ic_check = 0x7f070099;
        public static final int ic_check_circle = 0x7f07009a;
        public static final int ic_clock = 0x7f07009b;
        public static final int ic_contacts = 0x7f07009d;
        public static final int ic_email = 0x7f07009e;
        public static final int ic_filter = 0x7f07009f;
        public static final int ic_home = 0x7f0700a0;
        public static final int ic_link = 0x7f0700a2;
        public static final int ic_lock = 0x7f0700a3;
        public static final int ic_logout = 0x7f0700a4;
        public static final int ic_megaphone = 0x7f0700a8;
        public static final int ic_more_vert = 0x7f0700a9;
        public static final int ic_person = 0x7f0700ae;
        public static final int ic_rocket = 0x7f0700af;
        public static final int ic_search = 0x7f0700b0;
        public static final int ic_send = 0x7f0700b1;
        public static final int ic_send_white = 0x7f0700b2;
        public static final int ic_sync = 0x7f0700b3;
        public static final int ic_tag = 0x7f0700b4;
        public static final int ic_template = 0x7f0700b5;
        public static final int ic_whatsapp = 0x7f0700b6;
        public static final int scaleone_logo = 0x7f0700e0;
    }

    public static final class id {
        private id() {}

        public static final int acAvatar = 0x7f08000e;
        public static final int acEmail = 0x7f08000f;
        public static final int acEmailRow = 0x7f080010;
        public static final int acMetaBilling = 0x7f080011;
        public static final int acName = 0x7f080012;
        public static final int acPhone = 0x7f080013;
        public static final int acPhoneRow = 0x7f080014;
        public static final int acPlan = 0x7f080015;
        public static final int acPlanDays = 0x7f080016;
        public static final int acPlanEnd = 0x7f080017;
        public static final int acPlanPrice = 0x7f080018;
        public static final int acPlanStart = 0x7f080019;
        public static final int acPlanStatus = 0x7f08001a;
        public static final int acPlanSub = 0x7f08001b;
        public static final int acRole = 0x7f08001c;
        public static final int acRoleChip = 0x7f08001d;
        public static final int acTodaySpend = 0x7f08001e;
        public static final int acTotalCredit = 0x7f08001f;
        public static final int acTotalDebit = 0x7f080020;
        public static final int acUserId = 0x7f080021;
        public static final int acWa = 0x7f080022;
        public static final int acWaQuality = 0x7f080023;
        public static final int acWaStatus = 0x7f080024;
        public static final int acWallet = 0x7f080025;
        public static final int actIcon = 0x7f080048;
        public static final int actStatus = 0x7f080049;
        public static final int actSub = 0x7f08004a;
        public static final int actTitle = 0x7f08004b;
        public static final int bottomNav = 0x7f08007a;
        public static final int btnAdd = 0x7f08007f;
        public static final int btnAllContacts = 0x7f080080;
        public static final int btnAttach = 0x7f080081;
        public static final int btnBack = 0x7f080082;
        public static final int btnBell = 0x7f080083;
        public static final int btnChangePassword = 0x7f080084;
        public static final int btnChooseFile = 0x7f080085;
        public static final int btnCreate = 0x7f080086;
        public static final int btnCreateCampaign = 0x7f080087;
        public static final int btnCreateGroup = 0x7f080088;
        public static final int btnDone = 0x7f080089;
        public static final int btnFilter = 0x7f08008a;
        public static final int btnGroups = 0x7f08008b;
        public static final int btnLoadMore = 0x7f08008c;
        public static final int btnLogin = 0x7f08008d;
        public static final int btnLogout = 0x7f08008e;
        public static final int btnMarkAll = 0x7f08008f;
        public static final int btnMore = 0x7f080090;
        public static final int btnNewCampaign = 0x7f080091;
        public static final int btnNewGroup = 0x7f080092;
        public static final int btnPickContacts = 0x7f080093;
        public static final int btnPickGroup = 0x7f080094;
        public static final int btnPickTemplate = 0x7f080095;
        public static final int btnPickTime = 0x7f080096;
        public static final int btnSend = 0x7f080097;
        public static final int btnSubmit = 0x7f080098;
        public static final int btnSync = 0x7f080099;
        public static final int btnTemplate = 0x7f08009a;
        public static final int btnViewPlans = 0x7f08009b;
        public static final int cAvatar = 0x7f08009d;
        public static final int cDate = 0x7f08009e;
        public static final int cDelivered = 0x7f08009f;
        public static final int cFailed = 0x7f0800a0;
        public static final int cIcon = 0x7f0800a1;
        public static final int cLastMsg = 0x7f0800a2;
        public static final int cMessage = 0x7f0800a3;
        public static final int cMore = 0x7f0800a4;
        public static final int cName = 0x7f0800a5;
        public static final int cStatus = 0x7f0800a6;
        public static final int cTick = 0x7f0800a7;
        public static final int cTime = 0x7f0800a8;
        public static final int cUnread = 0x7f0800a9;
        public static final int cView = 0x7f0800aa;
        public static final int catAuth = 0x7f0800af;
        public static final int catMarketing = 0x7f0800b0;
        public static final int catRow = 0x7f0800b1;
        public static final int catUtility = 0x7f0800b2;
        public static final int chipAll = 0x7f0800c1;
        public static final int chipCampaign = 0x7f0800c2;
        public static final int chipDate = 0x7f0800c3;
        public static final int chipDirect = 0x7f0800c4;
        public static final int chipToday = 0x7f0800c5;
        public static final int chipUnread = 0x7f0800c6;
        public static final int ctAvatar = 0x7f0800db;
        public static final int ctCheck = 0x7f0800dc;
        public static final int ctName = 0x7f0800dd;
        public static final int ctPhone = 0x7f0800de;
        public static final int ctTag = 0x7f0800df;
        public static final int dMessage = 0x7f0800e4;
        public static final int dName = 0x7f0800e5;
        public static final int dSchedule = 0x7f0800e6;
        public static final int dStatus = 0x7f0800e7;
        public static final int dTemplate = 0x7f0800e8;
        public static final int etBody = 0x7f080114;
        public static final int etConfirm = 0x7f080115;
        public static final int etCurrent = 0x7f080116;
        public static final int etEmail = 0x7f080117;
        public static final int etFooter = 0x7f080118;
        public static final int etGroupName = 0x7f080119;
        public static final int etHeader = 0x7f08011a;
        public static final int etMessage = 0x7f08011b;
        public static final int etName = 0x7f08011c;
        public static final int etNew = 0x7f08011d;
        public static final int etPassword = 0x7f08011e;
        public static final int etPhone = 0x7f08011f;
        public static final int etSamples = 0x7f080120;
        public static final int etSearch = 0x7f080121;
        public static final int etVars = 0x7f080122;
        public static final int fabSend = 0x7f080126;
        public static final int filterRow = 0x7f08012c;
        public static final int grAvatar = 0x7f08013d;
        public static final int grCheck = 0x7f08013e;
        public static final int grCount = 0x7f08013f;
        public static final int grName = 0x7f080140;
        public static final int groupList = 0x7f080143;
        public static final int imageView = 0x7f080154;
        public static final int linearLayout = 0x7f080166;
        public static final int mFileIcon = 0x7f080169;
        public static final int mFileName = 0x7f08016a;
        public static final int mFileRow = 0x7f08016b;
        public static final int mMedia = 0x7f08016c;
        public static final int mStatus = 0x7f08016d;
        public static final int mText = 0x7f08016e;
        public static final int mTime = 0x7f08016f;
        public static final int nAvatar = 0x7f0801a9;
        public static final int nMsg = 0x7f0801aa;
        public static final int nName = 0x7f0801ab;
        public static final int nTime = 0x7f0801ac;
        public static final int nUnread = 0x7f0801ad;
        public static final int nav_account = 0x7f0801ae;
        public static final int nav_campaigns = 0x7f0801af;
        public static final int nav_conversations = 0x7f0801b0;
        public static final int nav_dashboard = 0x7f0801b1;
        public static final int nav_templates = 0x7f0801b2;
        public static final int pAnnual = 0x7f0801cb;
        public static final int pBadge = 0x7f0801cc;
        public static final int pCurrent = 0x7f0801cd;
        public static final int pCycle = 0x7f0801ce;
        public static final int pDesc = 0x7f0801cf;
        public static final int pFeatures = 0x7f0801d0;
        public static final int pName = 0x7f0801d1;
        public static final int pPrice = 0x7f0801d2;
        public static final int paneBody = 0x7f0801d4;
        public static final int paneImport = 0x7f0801d5;
        public static final int paneNew = 0x7f0801d6;
        public static final int paneSingle = 0x7f0801d7;
        public static final int pickerBar = 0x7f0801e2;
        public static final int progress = 0x7f0801e6;
        public static final int progressBar = 0x7f0801e7;
        public static final int qaAutoReply = 0x7f0801ea;
        public static final int qaCampaign = 0x7f0801eb;
        public static final int qaContacts = 0x7f0801ec;
        public static final int qaIcon = 0x7f0801ed;
        public static final int qaSub = 0x7f0801ee;
        public static final int qaTemplates = 0x7f0801ef;
        public static final int qaTitle = 0x7f0801f0;
        public static final int rAvatar = 0x7f0801f1;
        public static final int rName = 0x7f0801f2;
        public static final int rPhone = 0x7f0801f3;
        public static final int rStatus = 0x7f0801f4;
        public static final int rvActivity = 0x7f0801ff;
        public static final int rvCampaigns = 0x7f080200;
        public static final int rvChat = 0x7f080201;
        public static final int rvContacts = 0x7f080202;
        public static final int rvConversations = 0x7f080203;
        public static final int rvNotifs = 0x7f080204;
        public static final int rvPlans = 0x7f080205;
        public static final int rvRecipients = 0x7f080206;
        public static final int rvTemplates = 0x7f080207;
        public static final int sDelivered = 0x7f080208;
        public static final int sFailed = 0x7f080209;
        public static final int sRecipients = 0x7f08020a;
        public static final int sSent = 0x7f08020b;
        public static final int sendProgress = 0x7f080223;
        public static final int stCampaigns = 0x7f08023e;
        public static final int stContacts = 0x7f08023f;
        public static final int stConversations = 0x7f080240;
        public static final int stDelivered = 0x7f080241;
        public static final int stFailed = 0x7f080242;
        public static final int stRead = 0x7f080243;
        public static final int stReceived = 0x7f080244;
        public static final int stSent = 0x7f080245;
        public static final int stTemplates = 0x7f080246;
        public static final int statCampaigns = 0x7f08024c;
        public static final int statDelivered = 0x7f08024d;
        public static final int statFailed = 0x7f08024e;
        public static final int statIcon = 0x7f08024f;
        public static final int statLabel = 0x7f080250;
        public static final int statSent = 0x7f080251;
        public static final int statTrend = 0x7f080252;
        public static final int statValue = 0x7f080253;
        public static final int swipeRefresh = 0x7f08025b;
        public static final int tBody = 0x7f08025c;
        public static final int tIcon = 0x7f08025d;
        public static final int tMeta = 0x7f08025e;
        public static final int tName = 0x7f08025f;
        public static final int tStatus = 0x7f080260;
        public static final int tVars = 0x7f080261;
        public static final int tabFile = 0x7f080262;
        public static final int tabJson = 0x7f080263;
        public static final int tabRow = 0x7f080265;
        public static final int tabSingle = 0x7f080266;
        public static final int textView = 0x7f08027f;
        public static final int textView2 = 0x7f080280;
        public static final int textView3 = 0x7f080281;
        public static final int tileDelivered = 0x7f08028b;
        public static final int tileFailed = 0x7f08028c;
        public static final int tileIcon = 0x7f08028d;
        public static final int tileLabel = 0x7f08028e;
        public static final int tileRecipients = 0x7f08028f;
        public static final int tileTotal = 0x7f080290;
        public static final int tileTrend = 0x7f080291;
        public static final int tileValue = 0x7f080292;
        public static final int tvAuthNote = 0x7f0802a3;
        public static final int tvAvatar = 0x7f0802a4;
        public static final int tvContacts = 0x7f0802a5;
        public static final int tvCurrent = 0x7f0802a6;
        public static final int tvEmpty = 0x7f0802a7;
        public static final int tvFileCount = 0x7f0802a8;
        public static final int tvFileName = 0x7f0802a9;
        public static final int tvGroup = 0x7f0802aa;
        public static final int tvImportHint = 0x7f0802ab;
        public static final int tvImportTitle = 0x7f0802ac;
        public static final int tvName = 0x7f0802ad;
        public static final int tvNoActivity = 0x7f0802ae;
        public static final int tvNoRecipients = 0x7f0802af;
        public static final int tvPhone = 0x7f0802b0;
        public static final int tvPlan = 0x7f0802b1;
        public static final int tvPlanSub = 0x7f0802b2;
        public static final int tvSchedule = 0x7f0802b3;
        public static final int tvSelCount = 0x7f0802b4;
        public static final int tvSelectAll = 0x7f0802b5;
        public static final int tvSub = 0x7f0802b6;
        public static final int tvTemplate = 0x7f0802b7;
        public static final int tvTitle = 0x7f0802b8;
        public static final int tvTplBody = 0x7f0802b9;
        public static final int tvViewAll = 0x7f0802ba;
        public static final int tvWallet = 0x7f0802bb;
        public static final int tvWelcome = 0x7f0802bc;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_account = 0x7f0b001c;
        public static final int activity_campaign_detail = 0x7f0b001d;
        public static final int activity_campaigns = 0x7f0b001e;
        public static final int activity_chat = 0x7f0b001f;
        public static final int activity_contacts = 0x7f0b0020;
        public static final int activity_conversations = 0x7f0b0021;
        public static final int activity_home = 0x7f0b0022;
        public static final int activity_main = 0x7f0b0023;
        public static final int activity_new_campaign = 0x7f0b0024;
        public static final int activity_notifications = 0x7f0b0025;
        public static final int activity_plans = 0x7f0b0026;
        public static final int activity_send_message = 0x7f0b0027;
        public static final int activity_splash = 0x7f0b0028;
        public static final int activity_templates = 0x7f0b0029;
        public static final int item_activity = 0x7f0b003a;
        public static final int item_campaign = 0x7f0b003b;
        public static final int item_campaign_tile = 0x7f0b003c;
        public static final int item_chat_in = 0x7f0b003d;
        public static final int item_chat_out = 0x7f0b003e;
        public static final int item_contact = 0x7f0b003f;
        public static final int item_conversation = 0x7f0b0040;
        public static final int item_group_row = 0x7f0b0041;
        public static final int item_notification = 0x7f0b0042;
        public static final int item_plan = 0x7f0b0043;
        public static final int item_quick_action = 0x7f0b0044;
        public static final int item_recipient = 0x7f0b0045;
        public static final int item_stat = 0x7f0b0046;
        public static final int item_template = 0x7f0b0047;
        public static final int sheet_add_contact = 0x7f0b0081;
        public static final int sheet_change_password = 0x7f0b0082;
        public static final int sheet_create_template = 0x7f0b0083;
        public static final int sheet_groups = 0x7f0b0084;
    }

    public static final class menu {
        private menu() {}

        public static final int bottom_nav_menu = 0x7f0c0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_foreground = 0x7f0d0001;
        public static final int ic_launcher_round = 0x7f0d0002;
    }

    public static final class string {
        private string() {}

        public static final int ScaleOne = 0x7f0f0000;
        public static final int app_name = 0x7f0f001d;
        public static final int email_address = 0x7f0f0026;
        public static final int enter_your_email = 0x7f0f0027;
        public static final int enter_your_password = 0x7f0f0028;
        public static final int login = 0x7f0f0031;
        public static final int password = 0x7f0f0079;
        public static final int todo = 0x7f0f0081;
        public static final int view_plans_home = 0x7f0f0082;
    }

    public static final class style {
        private style() {}

        public static final int ScaleOneBottomSheet = 0x7f100143;
        public static final int ScaleOneBottomSheet_Modal = 0x7f100144;
        public static final int SheetInput = 0x7f100177;
        public static final int SheetLabel = 0x7f100178;
        public static final int SheetOptionRow = 0x7f100179;
        public static final int SheetPrimaryButton = 0x7f10017a;
        public static final int SheetTab = 0x7f10017b;
        public static final int SoFilterChip = 0x7f10017c;
        public static final int Theme_ScaleoneApp = 0x7f100265;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
        public static final int network_security_config = 0x7f120002;
    }
}
