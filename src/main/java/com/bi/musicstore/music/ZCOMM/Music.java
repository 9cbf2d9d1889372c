/*
 * Carries one song of the music store in JCE form, with its fields bound to tags 0 to 10 in
 * declaration order. writeTo always emits the three numeric fields and emits each string only when
 * it is not null. readFrom reads every tag with the required flag false, so a peer may leave any
 * of them out.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * WUP (JCE) struct of the music store: One song of the music store. Fields are written in tag order.
 */
public class Music extends JceStruct {
    public long lId = 0;
    public String sName = "";
    public String sSinger = "";
    public String sMusicUrl = "";
    public int iSize = 0;
    public String sMD5 = "";
    public String sPicUrl = "";
    public int iDuration = 0;
    public String sSpectrum = "";
    public String sSpectrumMD5 = "";
    public String sLyricUrl = "";

    public String className() {
        return "ZCOMM.Music";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tag numbers and field types must match the peer's ZCOMM.Music definition. Renumbering or
        // retyping a field breaks decoding on the other side.
        _os.write(lId, 0);
        // A null string writes nothing, so the reader sees tag 1 as absent rather than empty.
        if (null != sName) {
            _os.write(sName, 1);
        }
        if (null != sSinger) {
            _os.write(sSinger, 2);
        }
        if (null != sMusicUrl) {
            _os.write(sMusicUrl, 3);
        }
        _os.write(iSize, 4);
        if (null != sMD5) {
            _os.write(sMD5, 5);
        }
        if (null != sPicUrl) {
            _os.write(sPicUrl, 6);
        }
        _os.write(iDuration, 7);
        if (null != sSpectrum) {
            _os.write(sSpectrum, 8);
        }
        if (null != sSpectrumMD5) {
            _os.write(sSpectrumMD5, 9);
        }
        if (null != sLyricUrl) {
            _os.write(sLyricUrl, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.lId = _is.read(this.lId, 0, false);
        this.sName = _is.readString(1, false);
        this.sSinger = _is.readString(2, false);
        this.sMusicUrl = _is.readString(3, false);
        this.iSize = _is.read(this.iSize, 4, false);
        this.sMD5 = _is.readString(5, false);
        this.sPicUrl = _is.readString(6, false);
        this.iDuration = _is.read(this.iDuration, 7, false);
        this.sSpectrum = _is.readString(8, false);
        this.sSpectrumMD5 = _is.readString(9, false);
        this.sLyricUrl = _is.readString(10, false);
    }
}
