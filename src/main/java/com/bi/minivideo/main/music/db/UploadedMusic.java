package com.bi.minivideo.main.music.db;

import com.bi.musicstore.music.MusicItem;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** A track the user uploaded from the device: its name, server address, local file, cover and length. */
@Entity
public class UploadedMusic {
    @Id
    public long id;
    public String name;
    public String resourceUrl;
    public String musicFilePath;
    public String coverPath;
    public long duration;

    /** The track as the music store lists it: a local track playing from its file. */
    public MusicItem toMusicItem() {
        MusicItem item = new MusicItem();
        item.id = id;
        item.name = name;
        item.musicUrl = resourceUrl;
        item.musicPath = musicFilePath;
        item.imgUrl = coverPath;
        item.musicDuration = duration;
        item.isLocalMusic = 1;
        return item;
    }
}
