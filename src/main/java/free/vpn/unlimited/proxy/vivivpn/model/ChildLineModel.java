/*
 * A mutable bean with no logic. Each getter returns the field as stored and each setter stores its
 * argument without checks, so null strings and any int value are accepted.
 */
package free.vpn.unlimited.proxy.vivivpn.model;

public class ChildLineModel {

    private String lineId;
    private String lineName;
    private String lineIp;
    private int linePort;
    private int alertId;
    /**
     * Stays 0 until setDelay is called.
     */
    private int delay = 0;
    private String parentId;
    /**
     * Starts at 1. It is an int rather than a boolean, so any value can be stored and read back.
     */
    private int isunlock = 1;
    /**
     * False until setSelected(true); nothing here clears it on other instances.
     */
    private boolean selected;

    private int line_group_id;

    /**
     * Kept as a String; nothing in this class parses or compares it.
     */
    private String line_group_score;

    private int line_group_type;
    /**
     * Stored as a plain String with no format check.
     */
    private String unlock_time;
    /**
     * False unless setVip is called.
     */
    private boolean isVip = false;

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getLineIp() {
        return lineIp;
    }

    public void setLineIp(String lineIp) {
        this.lineIp = lineIp;
    }

    public int getLinePort() {
        return linePort;
    }

    public void setLinePort(int linePort) {
        this.linePort = linePort;
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public int getLine_group_id() {
        return line_group_id;
    }

    public void setLine_group_id(int line_group_id) {
        this.line_group_id = line_group_id;
    }

    public String getLine_group_score() {
        return line_group_score;
    }

    public void setLine_group_score(String line_group_score) {
        this.line_group_score = line_group_score;
    }

    public int getLine_group_type() {
        return line_group_type;
    }

    public void setLine_group_type(int line_group_type) {
        this.line_group_type = line_group_type;
    }

    public int getIsunlock() {
        return isunlock;
    }

    public void setIsunlock(int isunlock) {
        this.isunlock = isunlock;
    }

    public String getUnlock_time() {
        return unlock_time;
    }

    public void setUnlock_time(String unlock_time) {
        this.unlock_time = unlock_time;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * The setter writes the isVip field, and the getter for that field is isVip().
     */
    public void setVip(boolean vip) {
        isVip = vip;
    }
}
