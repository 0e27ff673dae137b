/*
 * For event type EC1 it gives fah_ext_EC1, the entity the tests write into ai_daptracker.
 */
package kd.fi.v2.fah.dao.datamodel;

public class DataModelDaoImpl {

    /**
     * 事件类型的数据模型实体编码: "fah_ext_" 加事件类型编码
     */
    public static String getMetaEntityNumber(String eventClassNumber) {
        return "fah_ext_" + eventClassNumber;
    }
}
