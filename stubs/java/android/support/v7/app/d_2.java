// Stand-in for the support library's AlertDialog under its obfuscated name d_2 (Builder = d_2.a_2); shares the plain AlertDialog's code.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class d_2 extends AlertDialog {
    d_2(Context context) {
        super(context);
    }

    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }

        @Override
        AlertDialog newDialog(Context context) {
            return new d_2(context);
        }

        /** setTitle */
        public a_2 b(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** create */
        public d_2 b() {
            return (d_2) create();
        }
    }
}
