/*
 * Source-only int definition so lint checks annotated ints against LOCAL and REMOTE.
 */
package br.com.draderex.notifications;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.SOURCE )
@IntDef( { NotificationType.LOCAL, NotificationType.REMOTE } )
public @interface NotificationType
{
  int LOCAL = 0;
  int REMOTE = 1;
}
