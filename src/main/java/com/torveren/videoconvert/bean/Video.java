/*
 * Holds one video file's record: paths, size, play and duration times, conversion and encryption
 * flags, M3U8 segment counts and error text. Identity is the absolute path alone, and both equals
 * and hashCode use it. A record moves between components as a Parcel, where field order is the
 * format. It can be copied with update or clone. Its natural order puts the most recently modified
 * video first.
 */
package com.torveren.videoconvert.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Video implements Comparable<Video>, Parcelable, Serializable, Cloneable {
    public String absPath;                          // 视频绝对路径
    public String name;                             // 视频名称
    public long size;                               // 视频大小
    public String dirPath;                          // 父目录
    public String dirName;                          // 存储目录
    public long totalTime;                          // 视频总时长
    public long playTime;                           // 已观看时长
    public long lastModified;                       // 最后修改时间
    public boolean isNew;                           // 是否是新视频
    public boolean isConverted;                     // 是否已转换过
    /**
     * Only the value 1 counts as a creation in isCreation.
     */
    public int creation;
    public String fileType;                         // 文件类型
    public String firstTsPath;                      // M3U8视频的第一个TS分片文件路径
    public int realTsNum;                           // TS文件数量
    public int isEncrypt;                           // 0:未加密，1：加密视频
    public int videoType;                           // 0:普通视频，1：加密视频，2: UC下载器视频
    public int declaredTsNum;                       // M3U8视频声明的分片数
    /**
     * Marked transient, so Java serialization drops it, but writeToParcel still carries it.
     */
    public transient Bundle extras;                 // 可变数据集
    /**
     * priority, remark, remoteUrl and isUnderDelete are not written to the Parcel or copied by
     * update, so a Parcel round trip leaves them at their defaults.
     */
    public int priority;                            // 优先级
    public String remark;                           // 备注
    public String errorMessage;                     // 错误信息
    public String remoteUrl;                        // 远程地址
    public boolean isUnderDelete = false;           // 是否正在删除



    /**
     * Leaves every field at its default: nulls, zeros and false.
     */
    public Video() {
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a Video, including null, is unequal.
        if (!(obj instanceof Video)) {
            return false;
        }
        Video compared = (Video) obj;
        // Only absPath is compared, so two records for the same path are equal even when their
        // other fields differ.
        return this.absPath.equals(compared.absPath);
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

    @Override
    public int hashCode() {
        // Matches equals. A null path hashes to 0.
        return absPath != null ? absPath.hashCode() : 0;
    }

    public boolean isCreation() {
        return creation == 1;
    }

    public boolean isDownloadFinish() {
        // Both counts must be known (non-zero). Real 120 of declared 120 gives true, 119 of 120
        // gives false, and a declared count of 0 gives false whatever the real count is.
        return this.realTsNum != 0 && this.declaredTsNum != 0 && this.realTsNum >= this.declaredTsNum;
    }

    public boolean isEncryptVideo() {
        // Reads videoType, while isEncrypted reads the separate isEncrypt field, and the two can
        // disagree.
        return videoType == 1;
    }

    public boolean isEncrypted() {
        return isEncrypt == 1;
    }

    public boolean isError() {
        // A null or empty errorMessage means no error.
        return !TextUtils.isEmpty(errorMessage);
    }

    public boolean isM3u8() {
        // The suffix check ignores case: a path ending in .M3U8 gives true, and a null path gives
        // false.
        return absPath != null && absPath.toLowerCase().endsWith(".m3u8");
    }

    public boolean isUcVideo() {
        return videoType == 2;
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
        this.dirPath = path;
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
                ", isUnderDelete=" + isUnderDelete +
                '}';
    }

    /**
     * Copies the persisted fields plus errorMessage and extras. extras is shared by reference, not
     * copied. priority, remark, remoteUrl and isUnderDelete keep this object's own values.
     */
    public void update(Video compared) {
        this.absPath = compared.absPath;
        this.name = compared.name;
        this.size = compared.size;
        this.dirPath = compared.dirPath;
        this.dirName = compared.dirName;
        this.totalTime = compared.totalTime;
        this.playTime = compared.playTime;
        this.lastModified = compared.lastModified;
        this.isNew = compared.isNew;
        this.isConverted = compared.isConverted;
        this.creation = compared.creation;
        this.fileType = compared.fileType;
        this.firstTsPath = compared.firstTsPath;
        this.realTsNum = compared.realTsNum;
        this.isEncrypt = compared.isEncrypt;
        this.videoType = compared.videoType;
        this.declaredTsNum = compared.declaredTsNum;
        this.errorMessage = compared.errorMessage;
        this.extras = compared.extras;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances through the Video(Parcel)
     * constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order and these types form the Parcel layout. Video(Parcel) must read the
        // same sequence, or every later field is misread.
        dest.writeString(absPath);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(dirPath);
        dest.writeString(dirName);
        dest.writeLong(totalTime);
        dest.writeLong(playTime);
        dest.writeLong(lastModified);
        // Booleans travel as 1 or 0 and are read back by comparing with 1.
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(isConverted ? 1 : 0);
        dest.writeInt(creation);
        dest.writeString(fileType);
        dest.writeString(firstTsPath);
        dest.writeInt(realTsNum);
        dest.writeInt(isEncrypt);
        dest.writeInt(videoType);
        dest.writeInt(declaredTsNum);
        dest.writeString(errorMessage);
        dest.writeBundle(extras);
    }

    /**
     * Mirrors writeToParcel field by field, so a field must be added or reordered in both places
     * together.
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
        declaredTsNum = in.readInt();
        errorMessage = in.readString();
        extras = in.readBundle();
    }

    @Override
    public Video clone() throws CloneNotSupportedException {
        try {
            return (Video) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only if super.clone throws, and then a blank Video is returned.
        return new Video();
    }

    // Newer videos sort first
    @Override
    public int compareTo(Video another) {
        // For example, this at 100 and another at 200 gives 200 - 100 > 0 and returns 1, so this
        // sorts after the newer video. Equal times give 0.
        if (another.lastModified - this.lastModified > 0) {
            return 1;
        } else if (another.lastModified - this.lastModified < 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }
}
