package br.com.draderex.notifications;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  public static final class string {
    public static final int default_channel_description = 0x7f0b004c;
    public static final int default_channel_id = 0x7f0b004d;
    public static final int default_channel_name = 0x7f0b004e;
  }
}
