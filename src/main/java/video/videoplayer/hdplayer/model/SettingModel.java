/*
 * One row of a settings list: a name, a description, a row kind and a default value, typed only as
 * Object.
 */
package video.videoplayer.hdplayer.model;

public class SettingModel {
    public String name;
    public String desc;
    public SettingConst.ViewType viewType = SettingConst.ViewType.NORMAL;
    public Object defaultValue;

    public SettingModel(String name, String desc, SettingConst.ViewType viewType, Object defaultValue) {
        this.name = name;
        this.desc = desc;
        this.viewType = viewType;
        this.defaultValue = defaultValue;
    }
}
