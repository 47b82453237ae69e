/*
 * Holds one list row's checked flag, process name and the CheckBox last bound to it;
 * AppListAdapter keeps one per position and updates it on each bind and tap.
 */
package wait.what.memorybooster;

import android.widget.CheckBox;

public class ItemState {
    private CheckBox checkBox;
    private String appName;
    /**
     * A boxed Boolean, so any caller that unboxes it needs it non-null.
     */
    private Boolean checked;

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public Boolean getChecked() {
        return checked;
    }

    public String getAppName() {
        return appName;
    }

    public ItemState(CheckBox checkBox, String appName, Boolean checked) {
        setCheckBox(checkBox);
        setAppName(appName);
        setChecked(checked);
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setPid(int pid) {
    }
}
