// Stand-in for Firebase JobDispatcher's JobParameters (obfuscated name n).
package com.firebase.jobdispatcher;

public interface n {
}
