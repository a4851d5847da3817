package com.raldazo.kq;

public final class R {

    public static final class color {
        public static final int colorAccent = 2130968614;
        public static final int colorPrimary = 2130968615;
        public static final int colorPrimaryDark = 2130968616;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034187;
        public static final int activity_vertical_margin = 2131034188;
        public static final int fab_margin = 2131034198;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131099733;
        public static final int ic_launcher_foreground = 2131099734;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_settings = 2131165206;
        public static final int btnbeacon = 2131165218;
        public static final int btnclearid = 2131165219;
        public static final int btnget = 2131165220;
        public static final int btnnetget = 2131165221;
        public static final int btnopen = 2131165222;
        public static final int btntest = 2131165223;
        public static final int buttonclear = 2131165225;
        public static final int chkmac = 2131165230;
        public static final int device_address = 2131165241;
        public static final int device_beacon_uuid = 2131165242;
        public static final int device_major_minor = 2131165243;
        public static final int device_name = 2131165244;
        public static final int device_txPower_rssi = 2131165245;
        public static final int edtMsg = 2131165248;
        public static final int edtaccount = 2131165249;
        public static final int edtaddata = 2131165250;
        public static final int edtmac = 2131165251;
        public static final int edtmid = 2131165252;
        public static final int edtuuid = 2131165253;
        public static final int lvnet = 2131165275;
        public static final int osandroid = 2131165285;
        public static final int osios = 2131165286;
        public static final int progress_bar = 2131165288;
        public static final int rbcustom = 2131165292;
        public static final int rbpicc = 2131165293;
        public static final int rbtk = 2131165294;
        public static final int rgtkos = 2131165295;
        public static final int rgtype = 2131165296;
        public static final int tvmsg = 2131165341;
        public static final int tvonline = 2131165342;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_netdata = 2131296284;
        public static final int listitem_device = 2131296285;
        public static final int main = 2131296286;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_demo = 2131361792;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131427328;
        public static final int ic_launcher__ = 2131427329;
        public static final int ic_launcher_round = 2131427330;
        public static final int ic_launcher_round__ = 2131427331;
        public static final int icon_update = 2131427332;
        public static final int udisk = 2131427333;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131492903;
        public static final int app_name = 2131492904;
        public static final int ble_not_supported = 2131492905;
        public static final int error_bluetooth_not_supported = 2131492906;
        public static final int unknown_device = 2131492909;

        private string() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131689472;
        public static final int data_extraction_rules = 2131689473;
        public static final int device_filter = 2131689474;
        public static final int network_security_config = 2131689475;

        private xml() {
        }
    }

    private R() {
    }
}
