// Stand-in for Google Mobile Ads' RewardItem (obfuscated name b_2); no reward is ever handed out.
package com.google.android.gms.ads.reward;

public interface b_2 {
}
