/*
 * Defines message classes for a binary request and reply protocol, each implementing IEntProtocol.
 * A message is identified by a major type from ServiceIds and a minor type from ProtocolTypes,
 * returned by getMaxType and getMinType. Classes that send write their fields with Pack in
 * toString(ByteString) and leave unString empty; classes that receive read with Unpack in unString
 * and leave toString(ByteString) empty. The push or pop order in each method is the field order on
 * the wire and must match the peer exactly.
 */
package app.video2;

import com.bi.baseapi.service.protocol.IEntProtocol;
import com.yy.mobile.yyprotocol.core.ByteString;
import com.yy.mobile.yyprotocol.core.MarshalContainer;
import com.yy.mobile.yyprotocol.core.Pack;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.UnmarshalContainer;
import com.yy.mobile.yyprotocol.core.Unpack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频模块协议类
 */
public class TinyVideoProtocol {

    public TinyVideoProtocol() {}

    public static void init() {
    }

    /**
     * Minor type codes; TYPE_1 and TYPE_MIN_1 both hold 1, and TYPE_2 and TYPE_MIN_2 both hold 2,
     * so a minor code identifies a message only together with its major type.
     */
    public static class ProtocolTypes {
        public static final Uint32 TYPE_1   = new Uint32(1);
        public static final Uint32 TYPE_2   = new Uint32(2);
        public static final Uint32 TYPE_501 = new Uint32(501);
        public static final Uint32 TYPE_502 = new Uint32(502);
        public static final Uint32 TYPE_503 = new Uint32(503);
        public static final Uint32 TYPE_504 = new Uint32(504);
        public static final Uint32 TYPE_MIN_1   = new Uint32(1);
        public static final Uint32 TYPE_MIN_2   = new Uint32(2);
    }

    /**
     * Major type codes; 9981 and 9984 each pair with minors 1 and 2, and 3110 pairs with minors
     * 501 to 504.
     */
    public static final class ServiceIds {
        public static final Uint32 SERVICE_3110 = new Uint32(3110);
        public static final Uint32 SERVICE_9981 = new Uint32(9981);
        public static final Uint32 SERVICE_9984 = new Uint32(9984);
    }

    /**
     * Reply read from bytes: a leading result code, then a map keyed by Uint32, then a
     * String-to-String map.
     */
    public static class MapInfoResp implements IEntProtocol {
        public final static Uint32 MAX_TYPE = ServiceIds.SERVICE_9981;
        public final static Uint32 MIN_TYPE = ProtocolTypes.TYPE_2;

        public Map<Uint32, String> intInfo;
        public Map<String, String> extendInfo;

        public MapInfoResp() {
            new Uint32(0);
            // Both maps are created up front so unString has non-null containers to fill.
            intInfo = new HashMap<>();
            extendInfo = new HashMap<>();
        }

        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }

        @Override
        public void toString(ByteString string) {

        }

        @Override
        public void unString(ByteString string) {
            Unpack u = new Unpack(string.getBytes());
            // 跳过结果码
            u.popUint32();
            // The integer-keyed map comes before the string map in the payload, so these two calls
            // cannot be swapped.
            UnmarshalContainer.unmarshalMapUint32String(u, intInfo);
            UnmarshalContainer.unmarshalMapStringString(u, extendInfo);
        }
    }
    /**
     * Outgoing message carrying a type, a set of uids and extra string pairs, written in that
     * order.
     */
    public static class UidSetReq implements IEntProtocol {
        public final static Uint32 MAX_TYPE = ServiceIds.SERVICE_9981;
        public final static Uint32 MIN_TYPE = ProtocolTypes.TYPE_1;

        /**
         * Unlike uids and extendInfo, type has no default, so callers assign it before
         * serializing.
         */
        public Uint32 type;
        /**
         * A Set holds each uid once, so a uid added twice is sent once; its iteration order is
         * unspecified.
         */
        public Set<Uint32> uids = new HashSet<>();
        public Map<String, String> extendInfo = new HashMap<>();
        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }

        @Override
        public void toString(ByteString string) {
            Pack p = new Pack();
            p.push(type);
            MarshalContainer.marshalColUint32(p, uids);
            MarshalContainer.marshalMapStringString(p, extendInfo);
            string.setBytes(p.toBytes());
        }

        @Override
        public void unString(ByteString string) {

        }
    }
    /**
     * Paged fetch request written as datatype, offset and count, each a Uint32, followed by extra
     * string pairs.
     */
    public static class DataProxyReq implements IEntProtocol {
        public final static Uint32 MAX_TYPE = ServiceIds.SERVICE_9984;
        public final static Uint32 MIN_TYPE = ProtocolTypes.TYPE_MIN_1;
        /**
         * All three numeric fields default to 0, so an unset request asks for datatype 0 from
         * offset 0 with count 0.
         */
        public Uint32 datatype = new Uint32(0);
        public Uint32 offset = new Uint32(0);
        // 拉取条数
        public Uint32 count = new Uint32(0);
        //扩展字段<String, String>
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }

        @Override
        public void unString(ByteString string) {}

        @Override
        public void toString(ByteString string) {
            Pack p = new Pack();
            p.push(datatype);
            p.push(offset);
            p.push(count);
            MarshalContainer.marshalMapStringString(p,extendInfo);
            string.setBytes(p.toBytes());
        }

        /**
         * Readable text for logs only; the wire bytes come from the toString(ByteString) overload.
         */
        @Override
        public String toString() {
            return "PTinyVideoDataProxyReq{" +
                    "datatype=" + datatype +
                    ", offset=" + offset +
                    ", count=" + count +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Paged fetch reply read in order: result, an end flag, the next offset, a list of per-entry
     * string maps, then extra pairs.
     */
    public static class DataProxyRsp implements IEntProtocol{

        public final static Uint32 MAX_TYPE = ServiceIds.SERVICE_9984;
        public final static Uint32 MIN_TYPE = ProtocolTypes.TYPE_MIN_2;

        public Uint32 result =  new Uint32(0);
        public boolean isEnd;
        public Uint32 nextOffset;
        //视频信息列表
        public List<Map<String, String>> videoInfos;
        //扩展字段<String, String>
        public Map<String, String> extendInfo;

        /**
         * Non-null defaults let fields be read safely even before unString has run.
         */
        public DataProxyRsp() {
            nextOffset = new Uint32(0);
            videoInfos = new ArrayList<>();
            extendInfo = new HashMap<>();
        }
        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }

        @Override
        public void unString(ByteString bs) {
            Unpack u = new Unpack(bs.getBytes());
            result = u.popUint32();
            // The end flag sits between result and the offset, so each pop must follow exactly
            // this order.
            isEnd = u.popBoolean();
            nextOffset = u.popUint32();
            // Each list element is one video entry's own String-to-String map.
            UnmarshalContainer.unmarshalColMapStringString(u, videoInfos);
            UnmarshalContainer.unmarshalMapStringString(u, extendInfo);
        }
        @Override
        public void toString(ByteString string ) {}

        @Override
        public String toString() {
            return "PTinyVideoDataProxyRsp{" +
                    "result=" + result +
                    ", isEnd=" + isEnd +
                    ", nextOffset=" + nextOffset +
                    ", videoInfo=" + videoInfos +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }
    /**
     * Outgoing message writing a 64-bit resId, then the answer string, then extra string pairs.
     */
    public static class ShowAnswerReq implements IEntProtocol {
        public final static Uint32 MAX_TYPE = ServiceIds.SERVICE_3110;
        public final static Uint32 MIN_TYPE = ProtocolTypes.TYPE_501;
        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }
        /**
         * resId and answer have no defaults, so callers set them before toString(ByteString) is
         * called.
         */
        public Uint64 resId;
        public String answer;
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void unString(ByteString string) {

        }

        @Override
        public void toString(ByteString string) {
            Pack p = new Pack();
            p.push(resId);
            p.push(answer);
            MarshalContainer.marshalMapStringString(p, extendInfo);
            string.setBytes(p.toBytes());
        }


        @Override
        public String toString() {
            return "ShowAnswerReq" + " resid =  " + resId
                    +" answer = " + answer
                    +" extendInfo "+ extendInfo;
        }
    }

    /**
     * Reply read as result, a 64-bit id, the answer string, a correct value, then extra string
     * pairs.
     */
    public static class ShowAnswerResp implements IEntProtocol {
        public static final Uint32 MAX_TYPE = ServiceIds.SERVICE_3110;
        public static final Uint32 MIN_TYPE = ProtocolTypes.TYPE_502;

        /**
         * Defaults of 0 and an empty map keep fields non-null until unString replaces them.
         */
        public Uint32 result = new Uint32(0);
        public Uint64 reqsId = new Uint64(0);
        public String answer;
        public Uint32 correct = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }

        @Override
        public void unString(ByteString string) {
            Unpack u = new Unpack(string.getBytes());
            result = u.popUint32();
            // The 64-bit id must be popped with popUint64; reading it as 32 bits would shift every
            // later field.
            reqsId = u.popUint64();
            answer = u.popString();
            correct = u.popUint32();
            UnmarshalContainer.unmarshalMapStringString(u, extendInfo);
        }

        @Override 
        public void toString(ByteString string) {}
        @Override
        public String toString() {
            return "ShowAnswerResp" + " result =  " + result
                    + " reqsId = " + reqsId
                    + " answer = " + answer
                    + " correct = " + correct
                    + " extendInfo = " + extendInfo;
        }
    }

    /**
     * Outgoing message that writes only a 64-bit resId followed by extra string pairs.
     */
    public static class QueryResIdInfoReq implements IEntProtocol {
        public final static Uint32 MAX_TYPE = ServiceIds.SERVICE_3110;
        public final static Uint32 MIN_TYPE = ProtocolTypes.TYPE_503;
        public Uint64 resId;
        //扩展字段<String, String>
        public Map<String, String> extendInfo = new HashMap<>();
        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }

        @Override
        public void unString(ByteString string) {}

        @Override
        public void toString(ByteString string) {
            Pack p = new Pack();
            p.push(resId);
            MarshalContainer.marshalMapStringString(p, extendInfo);
            string.setBytes(p.toBytes());
        }

        @Override
        public String toString() {
            return "QueryResIDInfoReq" + " resid =  " + resId
                    + " extendInfo = " + extendInfo;
        }
    }
    /**
     * Reply whose order differs from ShowAnswerResp: result, then a list of per-user string maps,
     * then resId, then extra pairs.
     */
    public static class QueryResIdInfoResp implements IEntProtocol  {
        public final static Uint32 MAX_TYPE = ServiceIds.SERVICE_3110;
        public final static Uint32 MIN_TYPE = ProtocolTypes.TYPE_504;

        public Uint32 result = new Uint32(0);
        public List<Map<String, String>> replyUserInfos = new ArrayList<>();
        public Uint64 resId = new Uint64(0);
        public Map<String, String> extendInfo = new HashMap<>();
        @Override
        public Uint32 getMaxType() {
            return MAX_TYPE;
        }
        @Override
        public Uint32 getMinType() {
            return MIN_TYPE;
        }
        @Override
        public void toString(ByteString string) {}
        @Override
        public void unString(ByteString string) {
            Unpack u = new Unpack(string.getBytes());
            result = u.popUint32();
            // The list is read before resId here, so moving the popUint64 call up would misread
            // the payload.
            UnmarshalContainer.unmarshalColMapStringString(u, replyUserInfos);
            resId = u.popUint64();
            UnmarshalContainer.unmarshalMapStringString(u, extendInfo);
        }

        @Override
        public String toString() {
            return "QueryResIDInfoResp" + " result =  " + result
                    + " replyUserInfos = " + replyUserInfos
                    + " resid = " + resId
                    +" extendInfo = " + extendInfo;
        }
    }
}
