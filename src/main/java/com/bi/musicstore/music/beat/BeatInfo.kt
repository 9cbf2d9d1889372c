/*
 * Holds one beat entry, a time and a quality score, which Gson fills from a beat config's
 * beatList.
 */
package com.bi.musicstore.music.beat

import androidx.annotation.Keep

@Keep
class BeatInfo (val time : Int, val quality : Float)
