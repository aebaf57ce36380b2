package org.norridor.common.indexablerv;

/** An item of an indexed list: the field it is indexed by, and where its pinyin goes. */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
