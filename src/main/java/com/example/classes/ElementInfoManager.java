/*
 * Builds and queries two-level option relations between form elements. After SetElementInfos
 * supplies the element and option lists, each AddElementInfo call on a primary element (type
 * segment 1 equal to 1) finds its dependent elements. A dependent has segment 1 equal to 2 and a
 * segment 2 naming the primary's node; for each one, wraps are appended to the relations list. A
 * wrap pairs the primary node name with a key value and maps the dependent's node name to the
 * dependent's options that carry that foreign key. Find and IterationRelation then read these
 * wraps; the relations list only grows.
 */
package com.example.classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 要素信息管理器
public class ElementInfoManager {
    /**
     * Both lists stay unset until SetElementInfos is called, so any lookup or AddElementInfo
     * before that fails on null.
     */
    private List<ElementInfo> elements;
    private List<OptionInfo> options;
    // 二级关系集合
    private List<ElementInfoWrap> relations = new ArrayList<ElementInfoWrap>();

    public ElementInfoManager() {
    }

    // 设置要素信息列表和选项信息列表
    public void SetElementInfos(List<ElementInfo> elementList,
                                List<OptionInfo> optionList) {

        this.elements = elementList;
        this.options = optionList;

    }
    // 二级关系集合
    public List<ElementInfoWrap> getRelations() {
        return relations;
    }

    // 获取对应要素的二级关系描述符
    private List<String> getOptionInfoForeignKeys(String elementGuid) {
        // Collects the distinct non-empty foreign keys of one element's options, in first-seen
        // order.
        List<String> result = new ArrayList<String>();
        for (OptionInfo e : this.options) {
            if (e.getElementGuid().equals(elementGuid)
                    && !"".equals(e.getForeignKey())) {
                if (!Exists(result, e.getForeignKey())) {
                    result.add(e.getForeignKey());
                }
            }
        }
        return result;
    }

    // 判断datas集合中是否存在data
    private boolean Exists(List<String> dataList, String data) {
        boolean result = false;

        for (String item : dataList) {
            if (item.equals(data)) {
                result = true;
                break;
            }
        }

        return result;
    }

    // 获取对应要素的选项集合
    private List<OptionInfo> getOptionInfos(String elementGuid) {
        List<OptionInfo> result = new ArrayList<OptionInfo>();
        for (OptionInfo e : this.options) {
            if (e.getElementGuid().equals(elementGuid)) {
                result.add(e);
            }
        }

        return result;
    }

    // 获取对应要素对应二级关系描述的选项集合
    public List<OptionInfo> getOptionInfos(String elementGuid, String foreignKey) {
        // Exact, case-sensitive match on both element guid and foreign key; the result is empty
        // when nothing matches.
        List<OptionInfo> result = new ArrayList<OptionInfo>();
        for (OptionInfo e : this.options) {
            if (e.getElementGuid().equals(elementGuid)
                    && e.getForeignKey().equals(foreignKey)) {
                result.add(e);
            }

        }

        return result;
    }

    // 遍历对应要素对应二级关系描述的所有选项，并进行iop.Handle()
    public void lookOptionInfos(String elementGuid, String foreignKey,
                                IErgodicOptionHandle iop) {
        // A null handler skips the scan; otherwise matching options are passed in list order
        // without being collected.
        if (iop != null) {

            for (OptionInfo e : this.options) {
                if (e.getElementGuid().equals(elementGuid)
                        && e.getForeignKey().equals(foreignKey)) {
                    iop.Handle(e);
                }

            }
        }
    }

    // 将data添加到this关系集合
    public void AddElementInfo(final ElementInfo data) {
        // Example: for a primary "Province" of type "p|1" with options A and B, and a dependent
        // "City" of type "c|2|Province|K1", one call adds the wraps (Province, K1), (Province, A)
        // and (Province, B), each mapping City to City's options whose foreign key equals that
        // value.
        String wholetype = data.getType();
        // 无类型就跳过
        if (wholetype == null || wholetype == "") {
            return;
        }

        final String type = data.GetSubType(1);
        // 非主key就跳过
        if ("".equals(type) || Integer.parseInt(type) != 1) {
            return;
        }

        for (final ElementInfo e : this.elements) {
            // Skipping the primary itself keeps it from pairing with itself.
            if (!e.getGuid().equals(data.getGuid())) {
                // 类型第1位
                String type0 = e.GetSubType(1);

                if ("".equals(type0) || Integer.parseInt(type0) != 2) {
                    continue;

                }

                String xmlNodeName = e.GetSubType(2);

                // 对应到主key
                if (!data.getXmlNodeName().equals(xmlNodeName)) {
                    continue;
                }

                // 从类型第3位起，每一个目标key对应一组选项
                e.IterationForeignKey(3, new ElementInfo.IThenHandle() {

                    @Override
                    public void Handle(String value) {
                        // 获取目标对应key和选项

                        ElementInfoWrap w = new ElementInfoWrap(data
                                .getXmlNodeName(), value);

                        List<OptionInfo> opList = getOptionInfos(
                                e.getGuid(), value);
                        w.getRelations().put(e.getXmlNodeName(), opList);

                        relations.add(w);

                    }
                });

                // 获取主key对应的选项
                List<OptionInfo> dataOptList = getOptionInfos(data
                        .getGuid());
                for (OptionInfo item : dataOptList) {
                    // 如果这一项已经存在则跳过
                    if (exist(data.getXmlNodeName(), item.getName())) {
                        continue;
                    }

                    // 该项不存在
                    ElementInfoWrap w = new ElementInfoWrap(
                            data.getXmlNodeName(), item.getName());
                    List<OptionInfo> opList = getOptionInfos(e.getGuid(), item.getName());
                    w.getRelations().put(e.getXmlNodeName(), opList);

                    relations.add(w);
                }

            }
        }

    }

    // 根据一级关键值和二级关系描述查找选项
    public List<OptionInfo> Find(String xmlNodeName, String foreignKey,
                                 String foreignNodeName) {
        List<OptionInfo> result = new ArrayList<OptionInfo>();

        // There is no break, so when several wraps match, the last one wins; if none match, the
        // result is a new empty list.
        for (ElementInfoWrap e : this.relations) {
            if (e.getXmlNodeName().equals(xmlNodeName)
                    && e.getValue().equals(foreignKey)
                    && (e.getRelations()
                    .containsKey(foreignNodeName))) {

                result = e.getRelations().get(foreignNodeName);
            }

        }

        return result;
    }

    // 通过一级关键值对二级关系集合进入iop.Handle()处理
    public void IterationRelation(String xmlNodeName, String foreignKey,
                                  IOptionHandle iop) {
        if (iop != null) {
            // Passes every dependent node name and option list of each wrap that matches both
            // keys.
            for (ElementInfoWrap e : this.relations) {
                if (e.getXmlNodeName().equals(xmlNodeName)
                        && e.getValue().equals(foreignKey)) {
                    for (Map.Entry<String, List<OptionInfo>> obj : e.getRelations()
                            .entrySet()) {
                        iop.Handle(obj.getKey(), obj.getValue());
                    }
                }

            }
        }
    }

    // 判断是否存在xmlNodeName对应的value
    private boolean exist(String xmlNodeName, String value) {
        boolean result = false;
        for (ElementInfoWrap e : this.relations) {
            if (e.getXmlNodeName().equals(xmlNodeName)
                    && e.getValue().equals(value)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // 表示遍历选项的方法
    public interface IErgodicOptionHandle {
        public abstract void Handle(OptionInfo option);
    }

    // 遍历对应要素的匹配二级关系选项
    public interface IOptionHandle {
        public abstract void Handle(String foreignNodeName,
                                    List<OptionInfo> options);
    }
}
