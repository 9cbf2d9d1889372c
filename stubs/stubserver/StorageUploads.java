package stubserver;

import com.ai.fly.base.wup.VF.UserId;
import com.dralavo.common.ZCOMM.STSReq;
import com.dralavo.common.ZCOMM.STSRsp;
import com.dralavo.common.ZCOMM.StorageTokenReq;
import com.dralavo.common.ZCOMM.StorageTokenRsp;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The file-upload half of the stand-in server, standing in for the upload token service (WUP
 * commui.getStorageToken / commui.getSTS) and for the cloud storage the app uploads to (Google Cloud
 * Storage's resumable upload, Aliyun OSS's put). A token call hands out a fresh token and object
 * name made from the caller's guid and a counter; a GCS session needs that token as Bearer
 * authorization, and the object then lands in the bucket under its name; an OSS put needs the
 * security token of an STS answer. Stored objects are served back under /storage/{bucket}/{name}.
 */
final class StorageUploads {

    static final String BUCKET = "vfly-upload";

    private final AtomicInteger counter = new AtomicInteger();
    /** token -> object name it was handed out for */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** session id -> "bucket/name" */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** "bucket/name" -> bytes */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** Whether the WUP packet is a token call this class answers. */
    static boolean handles(byte[] packet) {
        String f = new JceInputStream(packet).readString(1, false);
        return "getStorageToken".equals(f) || "getSTS".equals(f);
    }

    byte[] token(byte[] packet, String base) {
        JceInputStream is = new JceInputStream(packet);
        String function = is.readString(1, false);
        byte[] body = is.read(new byte[0], 2, false);
        int n = counter.incrementAndGet();
        JceStruct rsp;
        if ("getSTS".equals(function)) {
            STSReq req = new STSReq();
            req.readFrom(new JceInputStream(body));
            String name = objectName(req.tId, n);
            STSRsp r = new STSRsp();
            r.sAccessKeyId = "ak-" + n;
            r.sAccessKeySecret = "sk-" + n;
            r.sSecurityToken = "sts-" + n;
            r.sEndpoint = base;
            r.sFilename = name;
            r.sDomain = base + "/storage/" + BUCKET;
            r.sBucketName = BUCKET;
            tokens.put(r.sSecurityToken, name);
            rsp = r;
        } else {
            StorageTokenReq req = new StorageTokenReq();
            req.readFrom(new JceInputStream(body));
            String name = objectName(req.tId, n);
            StorageTokenRsp r = new StorageTokenRsp();
            r.sAccessToken = "gcs-" + n;
            r.sFilename = name;
            r.sDomain = base + "/storage/" + BUCKET + "/";
            r.sBucketName = BUCKET;
            r.sCacheControl = "public,max-age=3600";
            tokens.put(r.sAccessToken, name);
            rsp = r;
        }
        JceOutputStream os = new JceOutputStream();
        os.write(0, 0);
        os.write(rsp.toByteArray(), 1);
        return os.toByteArray();
    }

    private static String objectName(UserId id, int n) {
        String guid = id == null || id.sGuid == null || id.sGuid.isEmpty() ? "anon" : id.sGuid;
        return "up_" + guid + "_" + n;
    }

    /**
     * Step 1 of a GCS resumable upload (POST /upload/storage/v1/b/{bucket}/o?name=): with a Bearer
     * token handed out for a name the object name starts with, answers the session URL (null: 401).
     */
    String startSession(String bucket, String name, String authorization, String base) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        String granted = tokens.get(token);
        if (granted == null || name == null || !name.startsWith(granted)) {
            return null;
        }
        String id = "s" + counter.incrementAndGet();
        sessions.put(id, bucket + "/" + name);
        return base + "/upload/storage/v1/b/" + bucket + "/o?uploadType=resumable&upload_id=" + id;
    }

    /** Step 2: the bytes of a session; false for an unknown session. */
    boolean finishSession(String id, byte[] data) {
        String key = id == null ? null : sessions.remove(id);
        if (key == null) {
            return false;
        }
        objects.put(key, data);
        return true;
    }

    /** An OSS put of /{bucket}/{key}, allowed with the security token of an STS answer for that key. */
    boolean put(String bucket, String key, String securityToken, byte[] data) {
        String granted = securityToken == null ? null : tokens.get(securityToken);
        if (granted == null || !key.startsWith(granted)) {
            return false;
        }
        objects.put(bucket + "/" + key, data);
        return true;
    }

    /** A fresh security token for OSS puts of the keys that start with the name. */
    String grant(String name) {
        String token = "sts-" + counter.incrementAndGet();
        tokens.put(token, name);
        return token;
    }

    byte[] get(String bucketAndName) {
        return objects.get(bucketAndName);
    }

    Map<String, byte[]> objects() {
        return objects;
    }
}
