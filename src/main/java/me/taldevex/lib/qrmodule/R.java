package me.taldevex.lib.qrmodule;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int possible_result_points = 0x7f05009e;

        public static final int result_view = 0x7f0500a8;

        public static final int viewfinder_frame = 0x7f0500b7;

        public static final int viewfinder_laser = 0x7f0500b8;

        public static final int viewfinder_mask = 0x7f0500b9;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_arrow_back_white_36dp = 0x7f070082;

        public static final int ic_flash_off_white_36dp = 0x7f07009b;

        public static final int ic_flash_on_white_36dp = 0x7f07009c;
    }

    public static final class id {
        private id() {
        }

        public static final int back_btn = 0x7f080033;

        public static final int capture_flash = 0x7f08005b;

        public static final int flash_btn = 0x7f0800cd;

        public static final int preview_view = 0x7f08016c;

        public static final int viewfinder_view = 0x7f080228;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_qr_scanner = 0x7f0a002c;
    }

    public static final class menu {
        private menu() {
        }

        public static final int capture_menu = 0x7f0b0000;
    }

    public static final class raw {
        private raw() {
        }

        public static final int beep = 0x7f0d0000;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0e0027;

        public static final int flash_light = 0x7f0e003e;

        public static final int scan_hint = 0x7f0e009e;
    }
}
