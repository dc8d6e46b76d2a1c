package com.renmelor.app;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_splash = 2131427370;
        public static int activity_onboarding = 2131427363;
        public static int activity_main = 2131427361;
        public static int activity_auth = 2131427356;
        public static int activity_product = 2131427368;
        public static int activity_cart = 2131427357;
        public static int activity_checkout = 2131427358;
        public static int activity_processing = 2131427367;
        public static int activity_success = 2131427371;
        public static int activity_payweb = 2131427366;
        public static int activity_payment = 2131427365;
        public static int activity_delivery = 2131427359;
        public static int activity_order = 2131427364;
        public static int activity_listing = 2131427360;
        public static int activity_notifications = 2131427362;
        public static int activity_settings = 2131427369;
        public static int activity_support = 2131427372;
        public static int activity_wallet = 2131427373;
        public static int activity_webdoc = 2131427374;
        public static int activity_wishlist = 2131427375;
        public static int dialog_update = 2131427392;
        public static int fragment_home = 2131427395;
        public static int fragment_categories = 2131427394;
        public static int fragment_search = 2131427397;
        public static int fragment_orders = 2131427396;
        public static int fragment_account = 2131427393;
        public static int item_product = 2131427407;
        public static int item_product_h = 2131427408;
        public static int item_cart = 2131427400;
        public static int item_order = 2131427406;
        public static int item_notify = 2131427404;
        public static int item_txn = 2131427409;
        public static int item_cat_row = 2131427402;
        public static int item_cat_chip = 2131427401;
        public static int item_onboard = 2131427405;
        public static int item_checkout = 2131427403;
        public static int layout_filter = 2131427410;

        private layout() {}
    }

    public static final class id {
        public static int splashGlow = 2131231278;
        public static int splashLogo = 2131231279;
        public static int splashName = 2131231280;
        public static int splashRule = 2131231281;
        public static int splashTag = 2131231282;
        public static int pager = 2131231154;
        public static int dots = 2131230915;
        public static int btn = 2131230840;
        public static int hero = 2131230990;
        public static int discs = 2131230913;
        public static int waitCard = 2131231395;
        public static int flash = 2131230969;
        public static int brand = 2131230839;
        public static int title = 2131231348;
        public static int sub = 2131231303;
        public static int bullets = 2131230841;
        public static int label = 2131231018;
        public static int welcome = 2131231400;
        public static int authKicker = 2131230809;
        public static int authSub = 2131230810;
        public static int errBox = 2131230947;
        public static int errMsg = 2131230948;
        public static int loginWithPassword = 2131231032;
        public static int loadBox = 2131231030;
        public static int spin = 2131231277;
        public static int emailBox = 2131230934;
        public static int email = 2131230933;
        public static int msg = 2131231076;
        public static int reviewPassword = 2131231220;
        public static int emailPwHint = 2131230935;
        public static int phone = 2131231193;
        public static int otp = 2131231149;
        public static int sendEmail = 2131231255;
        public static int login = 2131231031;
        public static int modeLogin = 2131231067;
        public static int modeSignup = 2131231068;
        public static int who = 2131231402;
        public static int tg = 2131231345;
        public static int openWa = 2131231134;
        public static int foot = 2131230972;
        public static int nav_home = 2131231104;
        public static int nav_cats = 2131231103;
        public static int nav_search = 2131231106;
        public static int nav_orders = 2131231105;
        public static int nav_account = 2131231102;
        public static int shop = 2131231259;
        public static int cart = 2131230848;
        public static int count = 2131230884;
        public static int bell = 2131230830;
        public static int suggest = 2131231306;
        public static int scroll = 2131231234;
        public static int banner = 2131230822;
        public static int bannerTitle = 2131230825;
        public static int bannerSub = 2131230824;
        public static int bannerCta = 2131230823;
        public static int badge = 2131230818;
        public static int cats = 2131230849;
        public static int seeAll = 2131231250;
        public static int popular = 2131231198;
        public static int thumb = 2131231346;
        public static int emoji = 2131230937;
        public static int ver = 2131231380;
        public static int badgeInstant = 2131230819;
        public static int badgeWarranty = 2131230820;
        public static int name = 2131231101;
        public static int rating = 2131231210;
        public static int price = 2131231202;
        public static int old = 2131231130;
        public static int buy = 2131230843;
        public static int sale = 2131231228;
        public static int q = 2131231207;
        public static int clear = 2131230864;
        public static int sort = 2131231273;
        public static int filter = 2131230962;
        public static int recents = 2131231213;
        public static int clearRecent = 2131230865;
        public static int results = 2131231217;
        public static int wish = 2131231403;
        public static int tabs = 2131231315;
        public static int tabAll = 2131231309;
        public static int tabProc = 2131231313;
        public static int tabDone = 2131231310;
        public static int tabEmail = 2131231311;
        public static int tabWa = 2131231314;
        public static int tabAbout = 2131231404;
        public static int tabDel = 2131231405;
        public static int tabFeat = 2131231312;
        public static int list = 2131231027;
        public static int swipe = 2131231308;
        public static int avatar = 2131230815;
        public static int coupon = 2131230886;
        public static int help = 2131230989;
        public static int about = 2131230734;
        public static int items = 2131231014;
        public static int total = 2131231354;
        public static int meta = 2131231061;
        public static int rows = 2131231227;
        public static int seeFlash = 2131231251;
        public static int keys = 2131231017;
        public static int methods = 2131231063;
        public static int ccChip = 2131230850;
        public static int copy = 2131230882;
        public static int couponMsg = 2131230887;
        public static int status = 2131231299;
        public static int tryAgain = 2131231367;
        public static int instant = 2131231008;
        public static int delivery = 2131230898;
        public static int view = 2131231384;
        public static int share = 2131231256;
        public static int icon = 2131230998;
        public static int noticeIcon = 2131231124;
        public static int noticeTitle = 2131231125;
        public static int noticeBody = 2131231123;
        public static int payUtrGo = 2131231176;
        public static int payUtrHelp = 2131231177;
        public static int phist = 2131231182;
        public static int phistFrom = 2131231188;
        public static int phist1 = 2131231183;
        public static int phist3 = 2131231184;
        public static int phist6 = 2131231185;
        public static int phistChart = 2131231187;
        public static int phistLow = 2131231190;
        public static int phistAvg = 2131231186;
        public static int phistHigh = 2131231189;
        public static int phistNote = 2131231191;
        public static int qty = 2131231208;
        public static int add = 2131230792;
        public static int addrRow = 2131230793;
        public static int alerts = 2131230795;
        public static int amount = 2131230800;
        public static int apply = 2131230805;
        public static int back = 2131230817;
        public static int bal = 2131230821;
        public static int checkout = 2131230861;
        public static int close = 2131230870;
        public static int empty = 2131230938;
        public static int emptyBtn = 2131230939;
        public static int emptyIcon = 2131230940;
        public static int emptySub = 2131230941;
        public static int emptyTitle = 2131230942;
        public static int failIcon = 2131230954;
        public static int featWIcon = 2131230955;
        public static int featWSub = 2131230956;
        public static int featWTitle = 2131230957;
        public static int get = 2131230977;
        public static int grid = 2131230984;
        public static int mail = 2131231034;
        public static int methodList = 2131231062;
        public static int minus = 2131231066;
        public static int none = 2131231119;
        public static int notice = 2131231122;
        public static int open = 2131231133;
        public static int pay = 2131231163;
        public static int payAddr = 2131231164;
        public static int payAmt = 2131231165;
        public static int payBox = 2131231166;
        public static int payCancel = 2131231167;
        public static int payChip = 2131231168;
        public static int payCopy = 2131231169;
        public static int payPaid = 2131231170;
        public static int payQr = 2131231171;
        public static int paySecure = 2131231172;
        public static int payStatus = 2131231173;
        public static int payTo = 2131231174;
        public static int payUtr = 2131231175;
        public static int payUtrHelpBody = 2131231178;
        public static int payUtrMsg = 2131231179;
        public static int phistNow = 2131231192;
        public static int plans = 2131231195;
        public static int plus = 2131231196;
        public static int prices = 2131231203;
        public static int pw = 2131231206;
        public static int reason = 2131231212;
        public static int remove = 2131231215;
        public static int retry = 2131231218;
        public static int searchBar = 2131231239;
        public static int skel = 2131231265;
        public static int statusRow = 2131231300;
        public static int updBody = 2131231372;
        public static int updDownload = 2131231373;
        public static int updLater = 2131231374;
        public static int updRoot = 2131231375;
        public static int updScroll = 2131231376;
        public static int updTitle = 2131231377;
        public static int utrBox = 2131231379;
        public static int verifyEmail = 2131231381;
        public static int wa = 2131231393;
        public static int waBox = 2131231394;
        public static int waitSpin = 2131231396;
        public static int waitText = 2131231397;
        public static int waitTitle = 2131231398;
        public static int web = 2131231399;

        private id() {}
    }

    public static final class color {
        public static int bg = 2131034145;
        public static int bg2 = 2131034146;
        public static int card = 2131034157;
        public static int card2 = 2131034158;
        public static int line = 2131034217;
        public static int line2 = 2131034218;
        public static int text = 2131034907;
        public static int muted = 2131034873;
        public static int faint = 2131034209;
        public static int purple = 2131034887;
        public static int purple2 = 2131034888;
        public static int purple_press = 2131034889;
        public static int gold = 2131034212;
        public static int gold_ink = 2131034213;
        public static int green = 2131034214;
        public static int red = 2131034890;
        public static int wa_green = 2131034910;
        public static int wa_green_dark = 2131034911;
        public static int skeleton = 2131034897;
        public static int well = 2131034912;
        public static int surface = 2131034900;
        public static int nav_bar = 2131034874;
        public static int nav_icon = 2131034875;
        public static int nav_tint = 2131034876;
        public static int cta_top = 2131034164;
        public static int cta_bottom = 2131034163;
        public static int splash = 2131034898;
        public static int status_bar = 2131034899;
        public static int white = 2131034913;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131755037;
        public static int tagline = 2131755179;
        public static int appName = 2131755036;
        public static int asset_statements = 2131755039;
        public static int auth_title = 2131755041;
        public static int auth_sub = 2131755040;

        private string() {}
    }

    public static final class style {
        public static int Theme_RenmeLor = 2131821172;
        public static int Theme_RenmeLor_Splash = 2131821173;
        public static int Widget_OTT_BottomNav = 2131821671;
        public static int Widget_OTT_Button = 2131821672;
        public static int Widget_OTT_Button_TextGold = 2131821673;
        public static int Widget_OTT_NavIndicator = 2131821674;

        private style() {}
    }

    public static final class xml {
        public static int filepaths = 2131951616;

        private xml() {}
    }

    public static final class drawable {
        public static int bg_chip = 2131165315;
        public static int bg_chip_on = 2131165316;
        public static int bg_card = 2131165310;
        public static int bg_input = 2131165327;
        public static int bg_outline = 2131165331;
        public static int bg_circle = 2131165317;
        public static int bg_search = 2131165342;
        public static int bg_sale = 2131165341;
        public static int bg_qty = 2131165340;
        public static int bg_banner = 2131165309;
        public static int bg_badge = 2131165306;
        public static int bg_time_chip = 2131165349;
        public static int bg_notice = 2131165329;
        public static int bg_notice_nw = 2131165330;
        public static int bg_dialog_card = 2131165319;
        public static int bg_phist = 2131165334;
        public static int bg_phist_on = 2131165335;
        public static int bg_phist_track = 2131165336;
        public static int bg_plan = 2131165337;
        public static int bg_plan_on = 2131165338;
        public static int bg_pay_row = 2131165333;
        public static int bg_pay_on = 2131165332;
        public static int bg_segment = 2131165343;
        public static int bg_segment_on = 2131165344;
        public static int bg_cc_chip = 2131165311;
        public static int bg_checkout_card = 2131165312;
        public static int bg_wait_card = 2131165350;
        public static int bg_skel = 2131165346;
        public static int bg_sheet = 2131165345;
        public static int bg_splash_glow = 2131165347;
        public static int bg_qr_card = 2131165339;
        public static int bg_gold_dot = 2131165322;
        public static int bg_gold_rule = 2131165323;
        public static int bg_badge_ok = 2131165308;
        public static int bg_icon_disc = 2131165326;
        public static int bg_green_circle = 2131165324;
        public static int bg_badge_nw = 2131165307;
        public static int bg_checkout_thumb = 2131165313;
        public static int bg_checkout_thumb_inner = 2131165314;
        public static int bg_key_btn = 2131165328;
        public static int bg_auth_panel = 2131165305;
        public static int bg_feat_ic = 2131165321;
        public static int bg_feat = 2131165320;
        public static int bg_icon_btn = 2131165325;
        public static int bg_thumb = 2131165348;
        public static int bg_console_field = 2131165318;
        // vector icons
        public static int ic_home = 2131165392;
        public static int ic_cat = 2131165376;
        public static int ic_search = 2131165408;
        public static int ic_orders = 2131165405;
        public static int ic_account = 2131165364;
        public static int ic_lock = 2131165394;
        public static int ic_mail = 2131165399;
        public static int ic_play = 2131165406;
        public static int ic_whatsapp = 2131165419;
        public static int ic_bell = 2131165367;
        public static int ic_settings = 2131165410;
        public static int ic_wallet = 2131165417;
        public static int ic_support = 2131165415;
        public static int ic_logout = 2131165395;
        public static int ic_filter = 2131165388;
        public static int ic_sort = 2131165413;
        public static int ic_heart = 2131165390;
        public static int ic_heart_off = 2131165391;
        public static int ic_cart = 2131165375;
        public static int ic_share = 2131165411;
        public static int ic_box = 2131165368;
        public static int ic_ticket = 2131165416;
        public static int ic_chevron = 2131165378;
        public static int ic_check = 2131165377;
        public static int ic_warn = 2131165418;
        public static int ic_shield = 2131165412;
        public static int ic_copy = 2131165382;
        public static int ic_dot = 2131165383;
        public static int ic_close = 2131165381;
        public static int ic_back = 2131165366;
        public static int ic_plus = 2131165407;
        public static int ic_minus = 2131165400;
        public static int ic_empty_cart = 2131165384;
        public static int ic_empty_search = 2131165386;
        public static int ic_empty_heart = 2131165385;
        public static int ic_error = 2131165387;
        public static int ic_star = 2131165414;
        public static int ic_google = 2131165389;
        public static int splash = 2131165493;
        public static int splash_logo = 2131165494;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class menu {
        public static int bottom_nav = 2131558400;

        private menu() {}
    }
}
