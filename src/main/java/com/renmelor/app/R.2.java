package com.renmelor.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int bg = 2131034145;
        public static int bg2 = 2131034146;
        public static int card = 2131034157;
        public static int card2 = 2131034158;
        public static int faint = 2131034207;
        public static int gold = 2131034210;
        public static int green = 2131034211;
        public static int line = 2131034214;
        public static int muted = 2131034869;
        public static int nav_bar = 2131034870;
        public static int nav_icon = 2131034871;
        public static int nav_tint = 2131034872;
        public static int purple = 2131034883;
        public static int purple2 = 2131034884;
        public static int purple_press = 2131034885;
        public static int red = 2131034886;
        public static int skeleton = 2131034893;
        public static int splash = 2131034894;
        public static int status_bar = 2131034895;
        public static int surface = 2131034896;
        public static int text = 2131034903;
        public static int white = 2131034906;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_badge = 2131165305;
        public static int bg_banner = 2131165306;
        public static int bg_card = 2131165307;
        public static int bg_chip = 2131165308;
        public static int bg_chip_on = 2131165309;
        public static int bg_circle = 2131165310;
        public static int bg_green_circle = 2131165311;
        public static int bg_icon_btn = 2131165312;
        public static int bg_input = 2131165313;
        public static int bg_outline = 2131165314;
        public static int bg_pay_on = 2131165315;
        public static int bg_pay_row = 2131165316;
        public static int bg_plan = 2131165317;
        public static int bg_plan_on = 2131165318;
        public static int bg_qty = 2131165319;
        public static int bg_sale = 2131165320;
        public static int bg_search = 2131165321;
        public static int bg_sheet = 2131165322;
        public static int bg_skel = 2131165323;
        public static int bg_thumb = 2131165324;
        public static int ic_account = 2131165338;
        public static int ic_back = 2131165340;
        public static int ic_bell = 2131165341;
        public static int ic_box = 2131165342;
        public static int ic_cart = 2131165349;
        public static int ic_cat = 2131165350;
        public static int ic_check = 2131165351;
        public static int ic_chevron = 2131165352;
        public static int ic_close = 2131165355;
        public static int ic_copy = 2131165356;
        public static int ic_dot = 2131165357;
        public static int ic_empty_cart = 2131165358;
        public static int ic_empty_heart = 2131165359;
        public static int ic_empty_search = 2131165360;
        public static int ic_error = 2131165361;
        public static int ic_filter = 2131165362;
        public static int ic_google = 2131165363;
        public static int ic_heart = 2131165364;
        public static int ic_heart_off = 2131165365;
        public static int ic_home = 2131165366;
        public static int ic_lock = 2131165368;
        public static int ic_logout = 2131165369;
        public static int ic_mail = 2131165373;
        public static int ic_minus = 2131165374;
        public static int ic_orders = 2131165379;
        public static int ic_play = 2131165380;
        public static int ic_plus = 2131165381;
        public static int ic_search = 2131165382;
        public static int ic_settings = 2131165384;
        public static int ic_share = 2131165385;
        public static int ic_sort = 2131165386;
        public static int ic_star = 2131165387;
        public static int ic_support = 2131165388;
        public static int ic_wallet = 2131165389;
        public static int splash = 2131165463;
        public static int splash_logo = 2131165464;

        private drawable() {
        }
    }

    public static final class id {
        public static int about = 2131230734;
        public static int add = 2131230792;
        public static int alerts = 2131230794;
        public static int amount = 2131230799;
        public static int apply = 2131230804;
        public static int avatar = 2131230812;
        public static int back = 2131230814;
        public static int badge = 2131230815;
        public static int bal = 2131230816;
        public static int banner = 2131230817;
        public static int bannerCta = 2131230818;
        public static int bannerSub = 2131230819;
        public static int bannerTitle = 2131230820;
        public static int bell = 2131230825;
        public static int brand = 2131230834;
        public static int btn = 2131230835;
        public static int buy = 2131230837;
        public static int cart = 2131230842;
        public static int cats = 2131230843;
        public static int checkout = 2131230854;
        public static int clear = 2131230857;
        public static int clearRecent = 2131230858;
        public static int close = 2131230863;
        public static int copy = 2131230875;
        public static int count = 2131230877;
        public static int coupon = 2131230879;
        public static int couponMsg = 2131230880;
        public static int delivery = 2131230891;
        public static int discs = 2131230906;
        public static int dots = 2131230908;
        public static int email = 2131230926;
        public static int emailBox = 2131230927;
        public static int emoji = 2131230929;
        public static int empty = 2131230930;
        public static int emptyBtn = 2131230931;
        public static int emptyIcon = 2131230932;
        public static int emptySub = 2131230933;
        public static int emptyTitle = 2131230934;
        public static int failIcon = 2131230944;
        public static int filter = 2131230949;
        public static int flash = 2131230956;
        public static int foot = 2131230959;
        public static int get = 2131230964;
        public static int grid = 2131230971;
        public static int help = 2131230976;
        public static int hero = 2131230977;
        public static int icon = 2131230985;
        public static int instant = 2131230995;
        public static int items = 2131231001;
        public static int keys = 2131231004;
        public static int label = 2131231005;
        public static int list = 2131231014;
        public static int login = 2131231017;
        public static int mail = 2131231019;
        public static int meta = 2131231046;
        public static int methods = 2131231047;
        public static int minus = 2131231050;
        public static int msg = 2131231058;
        public static int name = 2131231083;
        public static int nav_account = 2131231084;
        public static int nav_cats = 2131231085;
        public static int nav_home = 2131231086;
        public static int nav_orders = 2131231087;
        public static int nav_search = 2131231088;
        public static int none = 2131231101;
        public static int old = 2131231108;
        public static int open = 2131231111;
        public static int openWa = 2131231112;
        public static int otp = 2131231127;
        public static int pager = 2131231132;
        public static int pay = 2131231141;
        public static int phone = 2131231144;
        public static int plans = 2131231146;
        public static int plus = 2131231147;
        public static int popular = 2131231149;
        public static int price = 2131231153;
        public static int prices = 2131231154;
        public static int pw = 2131231157;
        public static int q = 2131231158;
        public static int qty = 2131231159;
        public static int rating = 2131231161;
        public static int reason = 2131231163;
        public static int recents = 2131231164;
        public static int remove = 2131231166;
        public static int results = 2131231168;
        public static int retry = 2131231169;
        public static int rows = 2131231177;
        public static int sale = 2131231178;
        public static int scroll = 2131231184;
        public static int searchBar = 2131231189;
        public static int seeAll = 2131231200;
        public static int seeFlash = 2131231201;
        public static int sendEmail = 2131231205;
        public static int share = 2131231206;
        public static int shop = 2131231209;
        public static int skel = 2131231215;
        public static int sort = 2131231223;
        public static int spin = 2131231227;
        public static int status = 2131231244;
        public static int sub = 2131231247;
        public static int suggest = 2131231250;
        public static int swipe = 2131231252;
        public static int tabAbout = 2131231253;
        public static int tabAll = 2131231254;
        public static int tabDel = 2131231255;
        public static int tabDone = 2131231256;
        public static int tabEmail = 2131231257;
        public static int tabFeat = 2131231258;
        public static int tabProc = 2131231260;
        public static int tabWa = 2131231261;
        public static int tabs = 2131231262;
        public static int tg = 2131231292;
        public static int thumb = 2131231293;
        public static int title = 2131231295;
        public static int total = 2131231301;
        public static int tryAgain = 2131231314;
        public static int ver = 2131231320;
        public static int verifyEmail = 2131231321;
        public static int view = 2131231324;
        public static int wa = 2131231333;
        public static int waBox = 2131231334;
        public static int web = 2131231335;
        public static int welcome = 2131231336;
        public static int who = 2131231338;
        public static int wish = 2131231339;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_auth = 2131427356;
        public static int activity_cart = 2131427357;
        public static int activity_checkout = 2131427358;
        public static int activity_delivery = 2131427359;
        public static int activity_listing = 2131427360;
        public static int activity_main = 2131427361;
        public static int activity_notifications = 2131427362;
        public static int activity_onboarding = 2131427363;
        public static int activity_order = 2131427364;
        public static int activity_payment = 2131427365;
        public static int activity_payweb = 2131427366;
        public static int activity_processing = 2131427367;
        public static int activity_product = 2131427368;
        public static int activity_settings = 2131427369;
        public static int activity_splash = 2131427370;
        public static int activity_success = 2131427371;
        public static int activity_support = 2131427372;
        public static int activity_wallet = 2131427373;
        public static int activity_webdoc = 2131427374;
        public static int activity_wishlist = 2131427375;
        public static int fragment_account = 2131427392;
        public static int fragment_categories = 2131427393;
        public static int fragment_home = 2131427394;
        public static int fragment_orders = 2131427395;
        public static int fragment_search = 2131427396;
        public static int item_cart = 2131427399;
        public static int item_cat_chip = 2131427400;
        public static int item_cat_row = 2131427401;
        public static int item_notify = 2131427402;
        public static int item_onboard = 2131427403;
        public static int item_order = 2131427404;
        public static int item_product = 2131427405;
        public static int item_product_h = 2131427406;
        public static int item_txn = 2131427407;
        public static int layout_filter = 2131427408;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int appName = 2131755036;
        public static int app_name = 2131755037;
        public static int asset_statements = 2131755039;
        public static int auth_sub = 2131755040;
        public static int auth_title = 2131755041;
        public static int tagline = 2131755179;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_RenmeLor = 2131821172;
        public static int Theme_RenmeLor_Splash = 2131821173;
        public static int Widget_OTT_BottomNav = 2131821671;
        public static int Widget_OTT_Button = 2131821672;
        public static int Widget_OTT_NavIndicator = 2131821673;

        private style() {
        }
    }

    public static final class xml {
        public static int filepaths = 2131951616;

        private xml() {
        }
    }
}
