package ee.draderex.regio2025;

public final class R {
    private R() {}
    public static final class string {
        public static int app_name = 2131689500;
        public static int logo = 2131689527;
        public static int toast_location_permission_fail = 2131689640;
        public static int toast_location_permission_ok = 2131689641;
        private string() {}
    }
    public static final class color {
        public static int black = 2131034145;
        public static int yellow = 2131034886;
        private color() {}
    }
    public static final class id {
        public static int webview = 2131231216;
        public static int webview_logo = 2131231217;
        private id() {}
    }
    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int network_security_config = 2131886082;
        private xml() {}
    }
    public static final class style {
        public static int Theme_RegioKaartAndroid = 2131755636;
        private style() {}
    }
    public static final class layout {
        public static int activity_main = 2131427356;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_monochrome = 2131558403;
        private mipmap() {}
    }
}
