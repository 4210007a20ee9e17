/*
 * Shows one row per region and measures line delays in the background. beginPing walks the rows on
 * its own thread, stores each line's delay in the model and posts a row refresh; bind then reads
 * those delays to choose the label. setActivity must be called before rows are bound or pinged,
 * because both the image load and the posted refresh use the activity.
 */
package free.vpn.unlimited.proxy.vivivpn.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.model.ChildLineModel;
import free.vpn.unlimited.proxy.vivivpn.model.ParentLineModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * The region rows: flag, name and the measured delay of the region's fastest line.
 */
public class LineAdapter extends BaseAdapter<ParentLineModel, LineAdapter.Holder> {
    /**
     * A line's delay after a connect that failed or did not finish within TIMEOUT_MS.
     */
    private static final int UNREACHABLE = -1;
    /**
     * The connect timeout for each line, so a row with n unreachable lines can take about n times
     * two seconds.
     */
    private static final int TIMEOUT_MS = 2000;
    private Activity activity;

    public LineAdapter(List<ParentLineModel> data) {
        super(data);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false));
    }

    @Override
    protected void bind(Holder holder, ParentLineModel item) {
        Glide.with(activity).load("file:///android_asset/guoqi/" + item.getIcon() + ".png").into(holder.ivFlag);
        holder.tvName.setText(item.getArrName());
        // best stays 0 when no line has a positive delay: either nothing has been measured yet or
        // every line failed.
        int best = 0;
        boolean unreachable = false;
        for (ChildLineModel line : item.getLineArr()) {
            // ping returns at least 1 or -1, so a delay of 0 was never set by it. For example,
            // delays 120, -1 and 80 give 80ms; -1 and -1 give timeout; all 0 give an empty label.
            if (line.getDelay() > 0 && (best == 0 || line.getDelay() < best)) {
                best = line.getDelay();
            }
            unreachable |= line.getDelay() == UNREACHABLE;
        }
        holder.tvDelay.setText(best > 0 ? best + "ms" : unreachable ? "timeout" : "");
    }

    /**
     * Measures, on a worker thread, each line's delay from the row at position on: the time a TCP
     * connect to its address takes. Each row is refreshed once its lines are measured.
     */
    public void beginPing(int position) {
        // The list is captured so a later setData can be detected: refreshes are posted only while
        // data is still this same list.
        List<ParentLineModel> rows = data;
        new Thread(() -> {
            for (int i = position; i < rows.size(); i++) {
                for (ChildLineModel line : rows.get(i).getLineArr()) {
                    line.setDelay(ping(line.getLineIp(), line.getLinePort()));
                }
                // The lambda needs an effectively final copy of the loop index.
                int row = i;
                activity.runOnUiThread(() -> {
                    if (rows == data) {
                        notifyItemChanged(row);
                    }
                });
            }
        }).start();
    }

    private static int ping(String ip, int port) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
            // Converts elapsed nanoseconds to milliseconds, with a floor of 1 so a fast connect
            // never reads as unmeasured. For example, 0.4 ms gives 1.
            return (int) Math.max(1, (System.nanoTime() - start) / 1000000);
        } catch (IOException | IllegalArgumentException e) {
            return UNREACHABLE;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivFlag;
        final TextView tvName;
        final TextView tvDelay;

        Holder(View view) {
            super(view);
            ivFlag = view.findViewById(R.id.ivFlag);
            tvName = view.findViewById(R.id.tvName);
            tvDelay = view.findViewById(R.id.tvDelay);
        }
    }
}
