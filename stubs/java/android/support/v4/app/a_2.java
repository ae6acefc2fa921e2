// Stand-in for the support library's ActivityCompat (obfuscated name a_2); its permission check b(Context, String) comes from ContextCompat.
package android.support.v4.app;

public class a_2 extends android.support.v4.content.b_2 {
}
