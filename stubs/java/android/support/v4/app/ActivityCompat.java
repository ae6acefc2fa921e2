// Stand-in for the support library's ActivityCompat; its permission check checkSelfPermission(Context, String) comes from ContextCompat.
package android.support.v4.app;

public class ActivityCompat extends android.support.v4.content.ContextCompat {
}
