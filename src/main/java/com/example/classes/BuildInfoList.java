/*
 * Lists building records, supplying newInstance as the BuildInfo factory and two name-based
 * lookups over the items held by GetDats.
 */
package com.example.classes;

import com.example.entitybase.DataList;

import java.io.Serializable;

/**
 * 单位工程列表
 */
public class BuildInfoList extends DataList<BuildInfo> implements Serializable {

    private static final long serialVersionUID = 7700807262850282878L;

    @Override
    public BuildInfo newInstance() {
        return new BuildInfo();
    }

    public String[] getStringArray() {
        // Names come out in list order, so an array position matches the index returned by
        // getIndex.
        String[] array = new String[GetDats().size()];
        int index = 0;
        for (BuildInfo buildInfo : GetDats()) {
            array[index++] = buildInfo.getName();
        }
        return array;
    }

    /**
     * 根据名称获取索引
     * 
     * @param name 名称
     * @return 找不到返回-1，能找到返回索引
     */
    public int getIndex(String name) {
        int result = -1;
        for (int i = 0; i < GetDats().size(); i++) {
            BuildInfo info = get(i);
            // Only the first match is returned; an item whose name is null throws
            // NullPointerException here.
            if (info.getName().equals(name)) {
                result = i;
                break;
            }
        }
        return result;
    }
}
