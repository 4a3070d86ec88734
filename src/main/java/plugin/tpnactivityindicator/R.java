package plugin.tpnactivityindicator;

public final class R {
    public static final class layout {
        public static final int progressbar_dialogue = 0x7f09004c;
    }

    public static final class id {
        public static final int progressBar = 0x7f0700f4;
    }

    public static final class style {
        public static final int DialogueTheme = 0x7f0c00a2;
    }

    public static final class string {
        public static final int default_channel_description = 0x7f0b004c;
        public static final int default_channel_id = 0x7f0b004d;
        public static final int default_channel_name = 0x7f0b004e;
    }
}
