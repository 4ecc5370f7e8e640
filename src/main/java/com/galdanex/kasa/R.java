package com.galdanex.kasa;

public final class R {
    public static final class drawable {
        public static final int launch_background=0x7f010000;
    }
    public static final class id {
        public static final int content=0x7f020000;
        public static final int footer=0x7f020001;
        public static final int footer_border=0x7f020002;
        public static final int header=0x7f020003;
        public static final int header_border=0x7f020004;
        public static final int item_name=0x7f020005;
        public static final int item_price=0x7f020006;
        public static final int item_total=0x7f020007;
    }
    public static final class layout {
        public static final int customer=0x7f030000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f040000;
        public static final int launch_image=0x7f040001;
        public static final int logo_horizontal=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int com_crashlytics_android_build_id=0x7f050001;
    }
    public static final class style {
        public static final int LaunchTheme=0x7f060000;
    }
    public static final class xml {
        public static final int device_filter=0x7f070000;
    }
}
