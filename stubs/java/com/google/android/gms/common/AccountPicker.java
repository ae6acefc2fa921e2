// Stand-in for Play services' AccountPicker: hands over to the framework's account chooser.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;

public final class AccountPicker {
    public static Intent newChooseAccountIntent(Account selected, ArrayList<Account> allowable, String[] accountTypes, boolean alwaysPrompt,
                                                String description, String authTokenType, String[] features, Bundle options) {
        // Ignores alwaysPrompt, which the real AccountPicker honours.
        return AccountManager.newChooseAccountIntent(selected, allowable, accountTypes, description, authTokenType, features, options);
    }
}
