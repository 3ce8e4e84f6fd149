/*
 * Holds one song's metadata and derives two values from it: a cover image URL and the local path
 * where the song's audio is or would be saved. Both getters store their result in a private field
 * as a side effect. Equality and hashing use songID alone, so lists and sets treat two entries
 * with the same songID as the same song. Instances are Serializable, so the lists field and every
 * field above are written with them.
 */
package com.weldatra.heyou.jayca.data;

import android.text.TextUtils;

import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.MusicConfigure;
import com.privelin.Mytool;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MusicData implements Serializable {
    public int range;
    public String last_id;
    public String title;
    public String singer;
    public String songID;
    public String playNum;
    public String type;
    private String filePath;
    private String img;
    public String url;
    public ArrayList<MusicData> lists;

    public boolean isXuanZhong;

    /**
     * An empty img is replaced by IMGhost() followed by the web-base64 form of songID. A value
     * starting with the loopback address is passed to Mytool.qwbzj with "!!" appended and the
     * markers "ImgSongID=" and "!!", and the result is prefixed with IMGhost(). Either result is
     * written back to img, so later calls start from it.
     */
    public String getImg() {
        if (TextUtils.isEmpty(img)){
            img=MusicTransManager. getInstance().musicHttpInterface.IMGhost()+Mytool.encodeWebBase64String(songID);
        }else {
            if(img.startsWith("http://127.0.0.1")){
                img= Mytool.qwbzj(img+"!!","ImgSongID=","!!");
                img=MusicTransManager. getInstance().musicHttpInterface.IMGhost()+img;
            }
        }
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public  String getFilePath(){
        try {
            // Example: title "AC/DC", singer "Band" and songID "42" give "AC&DC-Band-42.flac",
            // because each of / | \ : * ? " < > becomes &. A null title or singer is written as
            // "null".
            String filePath0 = title + "-" + singer + "-" + songID + ".flac";
            filePath0 = filePath0.replace("/", "&");
            filePath0 = filePath0.replace("|", "&");
            filePath0 = filePath0.replace("\\", "&");
            filePath0 = filePath0.replace(":", "&");
            filePath0 = filePath0.replace("*", "&");
            filePath0 = filePath0.replace("?", "&");
            filePath0 = filePath0.replace("\"", "&");
            filePath0 = filePath0.replace("<", "&");
            filePath0 = filePath0.replace(">", "&");
            String flacPath = MusicConfigure.downloadMusicPath + "/" + filePath0;
            // An existing .flac file wins over an existing .mp3 file with the same base name.
            if (new File(flacPath).exists()){
                filePath=flacPath;
                return flacPath;
            }
            // Only the trailing ".flac" extension is swapped for ".mp3".
            String mp3Path = flacPath.substring(0, flacPath.length() - ".flac".length()) + ".mp3";
            if (new File(mp3Path).exists()){
                filePath=mp3Path;
                return mp3Path;
            }
            // When neither file exists, a qualityDownload of 3 picks the .flac name and any other
            // value picks the .mp3 name.
            if (MusicConfigure.qualityDownload == 3) {
                filePath=flacPath;
                return filePath;
            } else {
                filePath=mp3Path;
                return filePath;
            }
        }catch (Exception e) {
            // On any exception, the .flac name is returned without checking the disk.
            e.printStackTrace();
            Mytool.logs(e.toString());
            String filePath0 = title + "-" + singer + "-" + songID + ".flac";
            filePath0 = filePath0.replace("/", "&");
            filePath0 = filePath0.replace("|", "&");
            filePath0 = filePath0.replace("\\", "&");
            filePath0 = filePath0.replace(":", "&");
            filePath0 = filePath0.replace("*", "&");
            filePath0 = filePath0.replace("?", "&");
            filePath0 = filePath0.replace("\"", "&");
            filePath0 = filePath0.replace("<", "&");
            filePath0 = filePath0.replace(">", "&");
            String flacPath = MusicConfigure.downloadMusicPath + "/" + filePath0;
            filePath=flacPath;
            return filePath;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MusicData && TextUtils.equals(songID, ((MusicData) obj).songID);
    }

    /**
     * songID must be non-null before the object is hashed, because this dereferences it, while
     * equals treats two null ids as equal.
     */
    @Override
    public int hashCode() {
        return songID.hashCode();
    }
}
