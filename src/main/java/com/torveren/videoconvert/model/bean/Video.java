/*
 * Holds what is known about one video file, such as its path, size, times, segment counts,
 * encryption flag, source type code and error text, mostly as public fields set directly or
 * through setters. Identity rests on absPath alone, which both equals and hashCode use, while the
 * natural order sorts by lastModified with the newest first. The object travels between Android
 * components as a Parcelable, where the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. It can also be duplicated with clone or overwritten field by field
 * with update.
 */
package com.torveren.videoconvert.model.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Video implements Comparable<Video>, Parcelable, Serializable, Cloneable {

    /**
     * Rebuilds videos from a Parcel through the Parcel constructor; Album also uses it to read its
     * video list.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {

        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String absPath;// 绝对路径

    public String name;// 名称

    public long size;// 大小

    public String dirPath;// 目录路径

    public String dirName;// 目录名称

    public long totalTime;// 总时长

    public long playTime;// 播放时长

    public long lastModified;//最后一次修改时间

    public boolean isNew;// 是否新视频

    public boolean isConverted;// 是否已转换过

    public int creation;   // 1 表示是剪辑得到的视频

    public String fileType;// 文件类型

    public String firstTsPath;// 第一个分片路径

    public int realTsNum;//实际下载的分片个数

    public int declaredTsNum;//总分片个数

    public int isEncrypt;//0表示文件不加密 1为文件加密

    public int videoType;//0表示正常m3u8,1为加密文件,2为uc(m3u8),3为加密http, 4是uc转换而来的mp4,5表示360, 6表示qq, 7表示凤凰

    public String originPath;//文件原始目录

    public String userSelectUri;//用户选中的Uri

    /**
     * Neither written to the Parcel nor copied by update, so both paths lose it.
     */
    public boolean isUnderDelete;//这个视频是否正在被删除

    public String error; // 错误原因，非空表示出错

    /**
     * Marked transient, so Java serialization drops it, yet writeToParcel and the Parcel
     * constructor still carry it.
     */
    public transient Bundle bundle;  // 额外数据

    public String outputPath; // 输出路径

    public String fkeyPath; // fkey路径

    public String fkeyLine; // fkey线路

    public String firstSegmentPath;// 第一个切片路径

    public String m3u8Version;//m3u8的版本号

    public String fileUri; // 文件Uri

    public String toSelectUri; // file uri for select

    /**
     * Shown by toString but neither parcelled nor copied by update, so a Video rebuilt from a
     * Parcel starts with 0 here.
     */
    public int seq;

    /**
     * Carried through the Parcel but left out of update and toString.
     */
    public String extraInfo;

    public Video() {
    }

    /**
     * A Parcel holds no field names, so one swapped or missing read shifts every later value;
     * booleans arrive as ints, with 1 meaning true.
     */
    public Video(Parcel in) {
        absPath = in.readString();
        name = in.readString();
        size = in.readLong();
        dirPath = in.readString();
        dirName = in.readString();
        totalTime = in.readLong();
        playTime = in.readLong();
        lastModified = in.readLong();
        isNew = in.readInt() == 1;
        isConverted = in.readInt() == 1;
        creation = in.readInt();
        fileType = in.readString();
        firstTsPath = in.readString();
        realTsNum = in.readInt();
        isEncrypt = in.readInt();
        videoType = in.readInt();
        // Read after videoType, not next to realTsNum, matching its position in writeToParcel.
        declaredTsNum = in.readInt();
        error = in.readString();
        bundle = in.readBundle();
        originPath = in.readString();
        toSelectUri = in.readString();
        userSelectUri = in.readString();
        fkeyPath = in.readString();
        fkeyLine = in.readString();
        firstSegmentPath = in.readString();
        m3u8Version = in.readString();
        fileUri = in.readString();
        outputPath = in.readString();
        extraInfo = in.readString();
    }

    /**
     * Two videos are equal when their absolute paths match, whatever their other fields hold; null
     * or a non-Video argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Video))
            return false;
        Video v = (Video) obj;
        return absPath.equals(v.absPath);
    }

    public String getAbsPath() {
        return absPath;
    }

    public int getCreation() {
        return creation;
    }

    public int getDeclaredTsNum() {
        return declaredTsNum;
    }

    public String getDirName() {
        return dirName;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFirstTsPath() {
        return firstTsPath;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public String getOriginPath() {
        return originPath;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getRealTsNum() {
        return realTsNum;
    }

    public long getSize() {
        return size;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Hashes only absPath, in step with equals, and gives 0 for a null path, so hash sets and maps
     * key videos by path.
     */
    @Override
    public int hashCode() {
        return absPath != null ? absPath.hashCode() : 0;
    }

    public boolean isCommonM3u8() {
        return videoType == 0;
    }

    public boolean isCreation() {
        return creation == 1;
    }

    /**
     * Matches a directory named download in any letter case, such as Download or DOWNLOAD; a null
     * or empty dirName gives false.
     */
    public boolean isDownloadDir() {
        if (TextUtils.isEmpty(dirName))
            return false;
        else
            return "download".equals(dirName.toLowerCase());
    }

    /**
     * Both counts must be nonzero: 12 of 12 segments gives true, 11 of 12 false, and a
     * declaredTsNum of 0 false even when segments were fetched.
     */
    public boolean isDownloadFinish() {
        return realTsNum != 0 && declaredTsNum != 0 && realTsNum >= declaredTsNum;
    }

    /**
     * Reads videoType, not the isEncrypt flag, so it can disagree with isEncrypted.
     */
    public boolean isEncryptFile() {
        return videoType == 1;
    }

    public boolean isEncryptHttp() {
        return videoType == 3;
    }

    /**
     * Reads only the isEncrypt flag; isPrivacy gives the same answer by calling this.
     */
    public boolean isEncrypted() {
        return isEncrypt == 1;
    }

    /**
     * Any non-empty error text marks the video as failed; null or empty means no error.
     */
    public boolean isError() {
        return !TextUtils.isEmpty(error);
    }

    /**
     * Decides by the path suffix alone in any case, so a.M3U8 counts; videoType is not consulted,
     * and a null path gives false.
     */
    public boolean isM3u8() {
        if (absPath != null) {
            if (absPath.toLowerCase().endsWith(".m3u8"))
                return true;
        }
        return false;
    }

    public boolean isPhxBrowser() {
        return videoType == 7;
    }

    public boolean isPrivacy() {
        return isEncrypted();
    }

    public boolean isQQBrowser() {
        return videoType == 6;
    }

    public boolean isQihooBrowser() {
        return videoType == 5;
    }

    public boolean isUcM3u8() {
        return videoType == 2;
    }

    public boolean isUcMp4() {
        return videoType == 4;
    }

    public void setAbsPath(String absPath) {
        this.absPath = absPath;
    }

    public void setCreation(int creation) {
        this.creation = creation;
    }

    public void setDeclaredTsNum(int declaredTsNum) {
        this.declaredTsNum = declaredTsNum;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setDirPath(String path) {
        dirPath = path;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFirstTsPath(String firstTsPath) {
        this.firstTsPath = firstTsPath;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setRealTsNum(int realTsNum) {
        this.realTsNum = realTsNum;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        // Covers every instance field except extraInfo.
        return "Video{" +
                "absPath='" + absPath + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", dirPath='" + dirPath + '\'' +
                ", dirName='" + dirName + '\'' +
                ", totalTime=" + totalTime +
                ", playTime=" + playTime +
                ", lastModified=" + lastModified +
                ", isNew=" + isNew +
                ", isConverted=" + isConverted +
                ", creation=" + creation +
                ", fileType='" + fileType + '\'' +
                ", firstTsPath='" + firstTsPath + '\'' +
                ", realTsNum=" + realTsNum +
                ", declaredTsNum=" + declaredTsNum +
                ", isEncrypt=" + isEncrypt +
                ", videoType=" + videoType +
                ", originPath='" + originPath + '\'' +
                ", userSelectUri='" + userSelectUri + '\'' +
                ", isUnderDelete=" + isUnderDelete +
                ", error='" + error + '\'' +
                ", bundle=" + bundle +
                ", outputPath='" + outputPath + '\'' +
                ", fkeyPath='" + fkeyPath + '\'' +
                ", fkeyLine='" + fkeyLine + '\'' +
                ", firstSegmentPath='" + firstSegmentPath + '\'' +
                ", m3u8Version='" + m3u8Version + '\'' +
                ", fileUri='" + fileUri + '\'' +
                ", seq=" + seq +
                ", toSelectUri='" + toSelectUri + '\'' +
                '}';
    }

    /**
     * Copies the given video's fields onto this one and shares its bundle reference instead of
     * copying the bundle. outputPath, extraInfo, seq and isUnderDelete keep their current values,
     * and the argument must not be null.
     */
    public void update(Video video) {
        this.absPath = video.absPath;
        this.name = video.name;
        this.size = video.size;
        this.dirPath = video.dirPath;
        this.dirName = video.dirName;
        this.totalTime = video.totalTime;
        this.playTime = video.playTime;
        this.lastModified = video.lastModified;
        this.isNew = video.isNew;
        this.isConverted = video.isConverted;
        this.creation = video.creation;
        this.fileType = video.fileType;
        this.firstTsPath = video.firstTsPath;
        this.realTsNum = video.realTsNum;
        this.isEncrypt = video.isEncrypt;
        this.videoType = video.videoType;
        this.declaredTsNum = video.declaredTsNum;
        this.error = video.error;
        this.bundle = video.bundle;
        this.originPath = video.originPath;
        this.toSelectUri = video.toSelectUri;
        this.userSelectUri = video.userSelectUri;
        this.fkeyPath = video.fkeyPath;
        this.fkeyLine = video.fkeyLine;
        this.firstSegmentPath = video.firstSegmentPath;
        this.m3u8Version = video.m3u8Version;
        this.fileUri = video.fileUri;
    }

    /**
     * Since Video implements Cloneable, super.clone returns a shallow field-by-field copy that
     * shares the original's bundle; the catch branch returns a blank Video instead of rethrowing.
     */
    @Override
    public Video clone() throws CloneNotSupportedException {
        try {
            return (Video) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new Video();
        }
    }

    /**
     * Sorts by lastModified descending: with this at 100 and another at 200, deltaTime is 100 and
     * the result 1, so this video sorts after the newer one. Equal times give 0.
     */
    @Override
    public int compareTo(Video another) {
        long deltaTime = another.lastModified - lastModified;
        if (deltaTime > 0L) {
            return 1;
        } else if (deltaTime < 0L) {
            return -1;
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads, so a new field goes at the same position
     * in both; isNew and isConverted go out as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(absPath);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(dirPath);
        dest.writeString(dirName);
        dest.writeLong(totalTime);
        dest.writeLong(playTime);
        dest.writeLong(lastModified);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(isConverted ? 1 : 0);
        dest.writeInt(creation);
        dest.writeString(fileType);
        dest.writeString(firstTsPath);
        dest.writeInt(realTsNum);
        dest.writeInt(isEncrypt);
        dest.writeInt(videoType);
        dest.writeInt(declaredTsNum);
        dest.writeString(error);
        dest.writeBundle(bundle);
        dest.writeString(originPath);
        dest.writeString(toSelectUri);
        dest.writeString(userSelectUri);
        dest.writeString(fkeyPath);
        dest.writeString(fkeyLine);
        dest.writeString(firstSegmentPath);
        dest.writeString(m3u8Version);
        dest.writeString(fileUri);
        dest.writeString(outputPath);
        dest.writeString(extraInfo);
    }
}
