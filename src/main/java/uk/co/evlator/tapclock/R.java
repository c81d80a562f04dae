package uk.co.evlator.tapclock;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int tapclock_icon=0x7f020000;
    }
    public static final class id {
        public static final int textCopyright=0x7f050003;
        public static final int textIntro=0x7f050000;
        public static final int textView1=0x7f050002;
        public static final int toggleBackground=0x7f050001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int help_text=0x7f040001;
        public static final int run_in_background=0x7f040002;
        public static final int sensitivity=0x7f040003;
    }
}
