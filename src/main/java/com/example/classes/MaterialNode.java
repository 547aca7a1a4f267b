/*
 * Represents a plain tree node with an id, a name and a list of child MaterialNode objects; it has
 * no XML decoding of its own. As a Parcelable, writeToParcel writes the id, then the name, then
 * the children. The Parcel constructor reads them back in that order, recursing through CREATOR
 * for each child.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 材料节点
 */
public class MaterialNode implements Serializable,Parcelable
{
    private static final long serialVersionUID = -6143621483854817437L;
    
    private String _id;
    
    public String getID()
    {
        return _id;
    }
    
    public void setID(String ID)
    {
        this._id = ID;
    }
    
    private String _name;
    
    public String getName()
    {
        return _name;
    }
    
    public void setName(String Name)
    {
        this._name = Name;
    }
    
    private List<MaterialNode> _child;
    
    public List<MaterialNode> getChild()
    {
        return _child;
    }
    
    public void setChild(List<MaterialNode> Child)
    {
        this._child = Child;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeTypedList(_child);
    }

    public MaterialNode(Parcel source)
    {
        this._id = source.readString();
        this._name = source.readString();
        // createTypedArrayList calls CREATOR for each child, which runs this constructor again, so
        // a whole subtree is rebuilt. A child list written as null comes back as null.
        this._child = source.createTypedArrayList(CREATOR);
    }
    
    public MaterialNode()
    {
    }
    
    public static final Parcelable.Creator<MaterialNode> CREATOR = new Parcelable.Creator<MaterialNode>()
    {
        @Override
        public MaterialNode createFromParcel(Parcel source)
        {
            return new MaterialNode(source);
        }

        @Override
        public MaterialNode[] newArray(int size)
        {
            return new MaterialNode[size];
        }
    };
}
