/*
 * Adds nothing to LineAdapter; it gives the VIP tab its own adapter type with the same rows and
 * pinging.
 */
package free.vpn.unlimited.proxy.vivivpn.ui.adapter;

import free.vpn.unlimited.proxy.vivivpn.model.ParentLineModel;

import java.util.List;

/**
 * The VIP tab's adapter: rows as LineAdapter shows them.
 */
public class LineAdapter2 extends LineAdapter {
    public LineAdapter2(List<ParentLineModel> data) {
        super(data);
    }
}
