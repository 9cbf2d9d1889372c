/*
 * Fallback user info with uid 0 and a null account name.
 */
package app.jalvevan;

import androidx.annotation.Nullable;

public class DefaultUserInfoImpl implements UserInfoService {
    @Override
    public long getUid() {
        return 0L;
    }

    @Nullable
    @Override
    public String getAccountName() {
        return null;
    }
}
