/*
 * Carries what is needed to show a notification in the tray: the required body and
 * DataNotification payload, plus an optional title, sound, color, large-icon flag and LED setting.
 * All fields are set once in the constructor and never change. Only the body and data are marked
 * non-null, so callers should expect the other values to be null. The large-icon and LED getters
 * are visible only inside this package.
 */
package br.com.draderex.notifications;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;

public class TrayNotification
{
  private final List<Integer> color;
  private final List<Integer> notificationLed;
  /**
   * A boxed Boolean, so it can be null, unlike a primitive boolean.
   */
  private final Boolean useLargeIcon;
  @NonNull
  private final String body;
  private final Uri sound;
  private final String title;
  @NonNull
  private final DataNotification data;

  public TrayNotification( @NonNull DataNotification data,
                           String title,
                           @NonNull final String body,
                           Uri sound,
                           List<Integer> color,
                           Boolean useLargeIcon,
                           List<Integer> notificationLed )
  {
    this.data = data;
    this.title = title;
    this.body = body;
    this.sound = sound;
    this.color = color;
    this.useLargeIcon = useLargeIcon;
    this.notificationLed = notificationLed;
  }

  @NonNull
  public String getBody()
  {
    return body;
  }

  public Uri getSound()
  {
    return sound;
  }

  public List<Integer> getColor()
  {
    return color;
  }

  Boolean getUseLargeIcon() { return useLargeIcon; }

  List<Integer> getNotificationLed() {
    return notificationLed;
  }

  public String getTitle()
  {
    return title;
  }

  @NonNull
  public DataNotification getData() { return data; }
}
