/*
 * A plain bean for one region. LineAdapter reads its name, icon and lines to draw a row, and the
 * selected flag marks the picker's choice.
 */
package free.vpn.unlimited.proxy.vivivpn.model;

import java.util.List;

/**
 * One region: its name, flag icon code, id and the lines it holds.
 */
public class ParentLineModel {
    private String arrName;
    /**
     * The file name, without .png, of the flag image under assets/guoqi that LineAdapter loads.
     */
    private String icon;
    private String myId;
    /**
     * May be null; isAvailable treats null and empty alike.
     */
    private List<ChildLineModel> lineArr;
    private boolean selected;

    /**
     * True when the region holds a line to connect to.
     */
    public boolean isAvailable() {
        return lineArr != null && !lineArr.isEmpty();
    }

    public String getArrName() {
        return arrName;
    }

    public void setArrName(String arrName) {
        this.arrName = arrName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public List<ChildLineModel> getLineArr() {
        return lineArr;
    }

    public void setLineArr(List<ChildLineModel> lineArr) {
        this.lineArr = lineArr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
