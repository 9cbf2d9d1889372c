// Stand-in for the TikTok open SDK share client (not rebuilt here: the media goes to the TikTok app through a
// plain ACTION_SEND intent), only the members the app calls.
package share.sdk.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import share.sdk.client.api.ShareClient;
import share.sdk.model.request.ShareRequest;

public final class ShareManager {

    /** TikTok's international and regional app packages, tried in this order. */
    private static final String[] PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    public static ShareClient getClient(final Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new ShareClient() {
            private String installedPackage() {
                for (String p : PACKAGES) {
                    try {
                        app.getPackageManager().getPackageInfo(p, 0);
                        return p;
                    } catch (PackageManager.NameNotFoundException ignored) {
                        // try the next one
                    }
                }
                return null;
            }

            @Override
            public boolean isSupported() {
                return installedPackage() != null;
            }

            @Override
            public boolean share(ShareRequest request) {
                String pkg = installedPackage();
                if (pkg == null || request == null || request.params == null || request.params.source == null
                        || request.params.source.paths == null || request.params.source.paths.isEmpty()) {
                    return false;
                }
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : request.params.source.paths) {
                    uris.add(path.startsWith("content:") || path.startsWith("file:") ? Uri.parse(path) : Uri.fromFile(new File(path)));
                }
                Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
                intent.setPackage(pkg);
                intent.setType("image/*");
                if (uris.size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                if (request.tags != null && !request.tags.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_TEXT, android.text.TextUtils.join(" ", request.tags));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    app.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }
        };
    }
}
