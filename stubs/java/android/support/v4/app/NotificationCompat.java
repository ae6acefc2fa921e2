// Stand-in for the support library's NotificationCompat (BigPictureStyle, BigTextStyle, Builder): builds a real Notification with the
// framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public final class NotificationCompat {
    private NotificationCompat() {
    }

    public static class BigPictureStyle {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /** bigPicture */
        public BigPictureStyle a(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        /** setSummaryText */
        public BigPictureStyle a(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }
    }

    public static class BigTextStyle {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** bigText */
        public BigTextStyle a(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    @SuppressWarnings("deprecation")
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** build */
        public Notification a() {
            return builder.build();
        }

        /** setSmallIcon */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setLights */
        public Builder a(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** setContentTitle */
        public Builder a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setGroup */
        public Builder a(String group) {
            builder.setGroup(group);
            return this;
        }

        /** setContentIntent */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setFullScreenIntent */
        public Builder a(PendingIntent intent, boolean highPriority) {
            builder.setFullScreenIntent(intent, highPriority);
            return this;
        }

        /** setLargeIcon */
        public Builder a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setSound */
        public Builder a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setVibrate */
        public Builder a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** setOnlyAlertOnce */
        public Builder a(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /** setStyle(BigPictureStyle) */
        public Builder a(BigPictureStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setStyle(BigTextStyle) */
        public Builder a(BigTextStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setAutoCancel */
        public Builder b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setPriority */
        public Builder b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setContentText */
        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setChannelId */
        public Builder b(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** setColor */
        public Builder c(int argb) {
            builder.setColor(argb);
            return this;
        }
    }
}
