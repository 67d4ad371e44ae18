/*
 * Builds an Android NotificationChannel directly from the given ID, display name and importance
 * level.
 */
package app.notify;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
   public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
      return new NotificationChannel(channelId, name, importance);
   }
}
