// Stand-in for the support library's NotificationCompat (obfuscated name z; b_2 = BigPictureStyle, c_2 = BigTextStyle, d_2 = Builder):
// builds a real Notification with the framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public final class z {
    private z() {
    }

    public static class b_2 {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /** bigPicture */
        public b_2 a(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        /** setSummaryText */
        public b_2 a(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }
    }

    public static class c_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** bigText */
        public c_2 a(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    @SuppressWarnings("deprecation")
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** build */
        public Notification a() {
            return builder.build();
        }

        /** setSmallIcon */
        public d_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setLights */
        public d_2 a(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** setContentTitle */
        public d_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setGroup */
        public d_2 a(String group) {
            builder.setGroup(group);
            return this;
        }

        /** setContentIntent */
        public d_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setFullScreenIntent */
        public d_2 a(PendingIntent intent, boolean highPriority) {
            builder.setFullScreenIntent(intent, highPriority);
            return this;
        }

        /** setLargeIcon */
        public d_2 a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setSound */
        public d_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setVibrate */
        public d_2 a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** setOnlyAlertOnce */
        public d_2 a(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /** setStyle(BigPictureStyle) */
        public d_2 a(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setStyle(BigTextStyle) */
        public d_2 a(c_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setAutoCancel */
        public d_2 b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setPriority */
        public d_2 b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setContentText */
        public d_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setChannelId */
        public d_2 b(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** setColor */
        public d_2 c(int argb) {
            builder.setColor(argb);
            return this;
        }
    }
}
