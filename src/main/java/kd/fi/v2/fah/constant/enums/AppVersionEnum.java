/*
 * Maps the one app version, NEW_APP, to its stored integer code 2.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 事件类型的应用版本，编码存于 t_ai_eventclass.fappversion
 */
public enum AppVersionEnum {

    NEW_APP(2);

    private final int code;

    AppVersionEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
