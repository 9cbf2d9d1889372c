/*
 * Identity of the current user: a numeric uid and an optional account name.
 */
package app.jalvevan;

import androidx.annotation.Nullable;

public interface UserInfoService {
    long getUid();

    @Nullable
    String getAccountName();
}
