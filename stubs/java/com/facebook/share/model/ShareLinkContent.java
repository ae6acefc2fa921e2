// Stand-in for the Facebook SDK's ShareLinkContent (only its class is used, to ask ShareDialog.canShow).
package com.facebook.share.model;

public final class ShareLinkContent {
}
