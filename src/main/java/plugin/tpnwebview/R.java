package plugin.tpnwebview;

public final class R {

    public static final class drawable {

        public static final int btn_close = 2131099732;
    }

    public static final class string {

        public static final int default_channel_name = 2131427406;

        public static final int default_channel_description = 2131427404;

        public static final int default_channel_id = 2131427405;
    }
}
