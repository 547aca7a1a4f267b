/*
 * Holds one material entry record decoded from XML child nodes and carried between Android
 * components as a Parcelable. XMLDecodeProperty fills each field from its node of the same name.
 * writeToParcel and the private Parcel constructor keep the nine fields in one fixed order and
 * type sequence.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;
import com.example.mytools.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EntryMaterial extends DataPacket implements Serializable, Parcelable {

    private static final long serialVersionUID = 1907192168064874245L;

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
     * private constructor.
     */
    public static final Parcelable.Creator<EntryMaterial> CREATOR = new Parcelable.Creator<EntryMaterial>() {

        @Override
        public EntryMaterial createFromParcel(Parcel source) {

            return new EntryMaterial(source);
        }

        @Override
        public EntryMaterial[] newArray(int size) {

            return new EntryMaterial[size];
        }
    };
    private String Guid;
    private String Name;
    private String Supplier;
    private String MatCate;
    private String Specs;
    /**
     * Stays 0.0 when the Amount node is absent or its text is empty.
     */
    private double Amount;
    private String Unit;
    private String CheckType;
    private String EntryDate;

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSupplier() {
        return Supplier;
    }

    public void setSupplier(String supplier) {
        Supplier = supplier;
    }

    public String getMatCate() {
        return MatCate;
    }

    public void setMatCate(String matCate) {
        MatCate = matCate;
    }

    public String getSpecs() {
        return Specs;
    }

    public void setSpecs(String specs) {
        Specs = specs;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getCheckType() {
        return CheckType;
    }

    public void setCheckType(String checkType) {
        CheckType = checkType;
    }

    public String getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(String entryDate) {
        EntryDate = entryDate;
    }

    /**
     * Leaves every string field null until it is decoded or set.
     */
    public EntryMaterial() {
    }

    @Override
    public String GetRootName() {
        return "EntryMaterial";
    }

    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
            throws XmlPullParserException, IOException {
        // Node names are matched case-sensitively; unknown names are ignored and leave fields
        // untouched.
        if ("Guid".equals(nodeName)) {
            Guid=parser.nextText();
        }else if ("Name".equals(nodeName)) {
            Name=parser.nextText();
        }else if ("Supplier".equals(nodeName)) {
            Supplier=parser.nextText();
        }else if ("MatCate".equals(nodeName)) {
            MatCate=parser.nextText();
        }else if ("Specs".equals(nodeName)) {
            Specs=parser.nextText();
        }else if ("Amount".equals(nodeName)) {
            // When StringUtils.isNullOrEmpty accepts the text, the previous amount is kept;
            // non-numeric text makes Double.parseDouble throw NumberFormatException out of this
            // method.
            String s=parser.nextText();
            if (!StringUtils.isNullOrEmpty(s)){
                Amount=Double.parseDouble(s);
            }
        }else if ("Unit".equals(nodeName)) {
            Unit=parser.nextText();
        }else if ("CheckType".equals(nodeName)) {
            CheckType=parser.nextText();
        }else if ("EntryDate".equals(nodeName)) {
            EntryDate=parser.nextText();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order and types here, with Amount as a double in sixth place, must match the private
        // constructor exactly, or the later fields read shifted data.
        dest.writeString(Guid);
        dest.writeString(Name);
        dest.writeString(Supplier);
        dest.writeString(MatCate);
        dest.writeString(Specs);
        dest.writeDouble(Amount);
        dest.writeString(Unit);
        dest.writeString(CheckType);
        dest.writeString(EntryDate);

    }

    /**
     * 按writeToParcel()的写入顺序从Parcel读取数据
     *
     * @param in
     *            打开的一个Parcel
     */
    private EntryMaterial(Parcel in) {
        Guid = in.readString();
        Name = in.readString();
        Supplier = in.readString();
        MatCate = in.readString();
        Specs = in.readString();
        // Must be readDouble to pair with writeDouble at the same position.
        Amount = in.readDouble();
        Unit = in.readString();
        CheckType = in.readString();
        EntryDate = in.readString();

    }

}
