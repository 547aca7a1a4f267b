/*
 * Holds one building decoded from XML: guid, number, name, and the counts of floors above and
 * below ground. XMLDecodeProperty fills fields from child elements by name, and the Parcelable
 * pair copies the same five fields in a fixed order. The three floor helpers generate the same
 * sequence of names, basement floors from deepest upward and then floors 1 to upLayer, so an index
 * from getIndex addresses the array from getNumName.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 单位工程实体类
 */
public class BuildInfo extends DataPacket implements Serializable,Parcelable {

    private static final long serialVersionUID = -922410108554232451L;

    /**
     * Strings start empty, not null.
     */
    private String guid = "";

    private String num = "";

    private String name = "";

    private int upLayer = 0;

    private int downLayer = 0;

    public BuildInfo() {

    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUpLayer() {
        return upLayer;
    }

    public void setUpLayer(int upLayer) {
        this.upLayer = upLayer;
    }

    public int getDownLayer() {
        return downLayer;
    }

    public void setDownLayer(int downLayer) {
        this.downLayer = downLayer;
    }


    @Override
    public String GetRootName() {
        return "BuildInfo";
    }

    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String name)
            throws XmlPullParserException, IOException {
        if ("Guid".equals(name)) {
            this.guid = parser.nextText();
        } else if ("Num".equals(name)) {
            this.num = parser.nextText();
        } else if ("Name".equals(name)) {
            this.name = parser.nextText();
        } else if ("UpLayer".equals(name)) {
            // Blank text keeps the current value; other text is parsed as is, so non-numeric text
            // throws NumberFormatException.
            String str = parser.nextText();
            if (str != null && !str.trim().isEmpty()) {
                this.upLayer = Integer.parseInt(str);
            }
        } else if ("DownLayer".equals(name)) {
            String str = parser.nextText();
            if (str != null && !str.trim().isEmpty()) {
                this.downLayer = Integer.parseInt(str);
            }
        }
    }

    public static final Parcelable.Creator<BuildInfo> CREATOR = new Parcelable.Creator<BuildInfo>() {
        public BuildInfo createFromParcel(Parcel source) {
            return new BuildInfo(source);
        }

        public BuildInfo[] newArray(int size) {
            return new BuildInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the private Parcel constructor, which reads the same five fields in
     * this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.num);
        dest.writeString(this.name);
        dest.writeInt(this.upLayer);
        dest.writeInt(this.downLayer);
    }

    private BuildInfo(Parcel source) {
        this.guid = source.readString();
        this.num = source.readString();
        this.name = source.readString();
        this.upLayer = source.readInt();
        this.downLayer = source.readInt();
    }

    /**
     * 获取各层名称
     * 
     * @param suffix
     *            后缀 eg:F 得到 1F,2F
     * @return 先地下层、后地上层的名称数组
     */
    public String[] getNumName(String suffix) {
        // The array size counts both floor groups, e.g. downLayer 2 and upLayer 3 give 5 slots,
        // filled as -2F, -1F, 1F, 2F, 3F with suffix F.
        int length = Math.abs(upLayer) + Math.abs(downLayer);
        String[] array = new String[length];
        // j is the basement count and also the offset where above-ground names start.
        int j = Math.abs(downLayer);
        if (downLayer != 0) {
            for (int i = j; i > 0; i--) {
                // i runs from j down to 1 while j - i runs from 0 upward, so the deepest basement
                // lands first.
                array[j - i] = String.format("-%s%s", i, suffix);
            }
        }
        for (int i = 0; i < upLayer; i++) {
            array[j + i] = String.format("%s%s", i + 1, suffix);
        }
        return array;
    }

    /**
     * 获取编号
     * 
     * @param numName
     *            名称
     * @return 根据名称获取到的编号，找不到返回空字符串
     */
    public String getNum(String numName, String suffix) {
        // Rebuilds each name as getNumName would and returns the bare number on a match, e.g.
        // "-1F" gives "-1" and "3F" gives "3"; no match returns the empty string.
        String value = "";
        int j = Math.abs(downLayer);
        if (downLayer != 0) {
            for (int i = j; i > 0; i--) {
                String key = String.format("-%s%s", i, suffix);
                if (key.equals(numName)) {
                    value = String.format("-%s", i);
                    return value;
                }
            }
        }
        for (int i = 0; i < upLayer; i++) {
            String key = String.format("%s%s", i + 1, suffix);
            if (key.equals(numName)) {
                value = String.format("%s", i + 1);
                return value;
            }
        }
        return value;

    }

    /**
     * 获取索引
     * 
     * @param numName
     *            名称
     * @return 根据名称获取到的索引
     */
    public int getIndex(String numName, String suffix) {
        // index advances once per generated name, so it equals the name's position in getNumName;
        // with 2 basements, "-2F" gives 0 and "1F" gives 2. No match returns -1.
        int index = -1;
        int j = Math.abs(downLayer);
        if (downLayer != 0) {
            for (int i = j; i > 0; i--) {
                index++;
                String key = String.format("-%s%s", i, suffix);
                if (key.equals(numName)) {
                    return index;
                }
            }
        }
        for (int i = 0; i < upLayer; i++) {
            index++;
            String key = String.format("%s%s", i + 1, suffix);
            if (key.equals(numName)) {
                return index;
            }
        }
        return -1;

    }

}
