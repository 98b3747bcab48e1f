package com.huawei.hms.baselegacyapi;

/**
 * Defines resource names used by the HMS clients.
 */
public final class R {

    private R() {
    }

    /**
     * Defines HMS client colors.
     */
    public static final class color {
        public static final int emui_color_gray_10 = 0x7f060089;

        public static final int emui_color_gray_7 = 0x7f06008a;

        public static final int emui_color_gray_1 = 0x7f060088;

        private color() {
        }
    }

    /**
     * Define HMS client id.
     */
    public static final class id {
        /**
         * enable_service text id.
         */
        public static final int enable_service_text = 0x7f090145;

        private id() {
        }
    }

    /**
     * Define HMS client layout resources id.
     */
    public static final class layout {
        /**
         * enable_service layout id.
         */
        public static final int activity_endisable_service = 0x7f0c001d;

        private layout() {
        }
    }

    /**
     * Define HMS client strings.
     */
    public static final class string {
        /**
         * Confirm (string).
         */
        public static final int hms_confirm = 0x7f1101e3;

        /**
         * Prompt message of HMS that has not been installed.
         */
        public static final int hms_apk_not_installed_hints = 0x7f1101e0;

        /**
         * Prompt title of HMS bind failure.
         */
        public static final int hms_bindfaildlg_title = 0x7f1101e2;

        /**
         * Prompt information for HMS bind failure.
         */
        public static final int hms_bindfaildlg_message = 0x7f1101e1;

        /**
         * hms_is_spoof (string)
         */
        public static final int hms_is_spoof = 0x7f1101e4;

        /**
         * hms_spoof_hints (string)
         */
        public static final int hms_spoof_hints = 0x7f1101e6;

        private string() {
        }
    }

    /**
     * Define HMS client styles.
     */
    public static final class style {
        /**
         * Semi-transparent (theme).
         */
        public static final int Base_Translucent = 0x7f12011a;

        private style() {
        }
    }
}
