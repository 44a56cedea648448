package com.eltaza.cashier;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int cashier_icon = 0x7f040000;
        public static int cashier_icon_foreground = 0x7f040001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class color {
        private color() {}

        public static int cashier_icon_background = 0x7f020004;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f090001;
    }

    public static final class style {
        private style() {}

        public static int CashierThemeBase = 0x7f0a0000;
        public static int Theme_Cashier = 0x7f0a0009;
    }
}
