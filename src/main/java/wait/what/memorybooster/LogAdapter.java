/*
 * RecyclerView adapter for the boost log, holding three parallel string arrays for freed amount,
 * delay and timestamp that must have the same length. getItemCount uses the freed array's length.
 * reloadLogs rereads boostlog.txt, replaces all three arrays newest first and notifies the view.
 * Rows are inflated in onCreateViewHolder and filled by position in onBindViewHolder.
 */
package wait.what.memorybooster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
    private String[] delays;
    private String[] freedAmounts;
    private String[] timestamps;

    private final Activity activity;

    /**
     * The parameter order differs from the field order: freed amounts come first, then delays,
     * then timestamps.
     */
    public LogAdapter(Activity activity, String[] freedAmounts, String[] delays, String[] timestamps) {
        this.activity = activity;
        this.freedAmounts = freedAmounts;
        this.delays = delays;
        this.timestamps = timestamps;
    }


    /**
     * Caches the row's views so that binding does not search the layout again on each reuse.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logImage;
        public final TextView freedText;
        public final TextView timeText;
        public final TextView dateText;


        public LogViewHolder(View view) {
            super(view);
            logImage = view.findViewById(R.id.logImageView);
            freedText = view.findViewById(R.id.memFreeView);
            timeText = view.findViewById(R.id.cacheDateView);
            dateText = view.findViewById(R.id.cacheDateView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + freedText.getText() + "'";
        }
    }

    /**
     * The same position indexes all three arrays, which relies on their lengths matching
     * getItemCount.
     */
    @Override
    public void onBindViewHolder(final LogViewHolder holder, int position) {

        holder.logImage.setImageResource(R.drawable.logs);
        holder.freedText.setText(freedAmounts[position]);
        holder.timeText.setText(timestamps[position]);
        holder.dateText.setText(delays[position]);
    }

    /**
     * Each line is "timestamp;freed;delay". Field 0 goes to timestamps, field 1 to freed amounts
     * and field 2 to delays. A line with fewer than three fields throws
     * ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
     */
    public void reloadLogs() {
        ArrayList<String> freedArray = new ArrayList<String>();
        ArrayList<String> delayArray = new ArrayList<String>();
        ArrayList<String> timestampArray = new ArrayList<String>();

        String[] newFreedAmounts;
        String[] newDelays;
        String[] newTimeStamps;

        // Counts the parsed lines and later becomes the size of the new arrays.
        int offset = 0;

        try {
            FileInputStream fin = this.activity.openFileInput("boostlog.txt");
            InputStreamReader bufReader = new InputStreamReader(fin);
            BufferedReader reader = new BufferedReader(bufReader);

            String line = null;
            String[] arr;

            line = reader.readLine();

            while (line != null) {
                arr = line.split(";");
                freedArray.add(arr[1]);
                delayArray.add(arr[2]);
                timestampArray.add(arr[0]);

                line = reader.readLine();
                offset++;
            }

            fin.close();
            reader.close();
        } catch (IOException e) {
            // A missing or unreadable file leaves offset at the number of lines parsed so far,
            // which is 0 when the file is missing. The arrays are then built from those lines
            // only.
            e.printStackTrace();
        }


        newFreedAmounts = new String[offset];
        newDelays = new String[offset];
        newTimeStamps = new String[offset];

        // Reverses the order so the last line appended to the file lands at position 0. Example:
        // with offset 3, i=0 goes to slot 2 and i=2 goes to slot 0.
        for (int i = 0; i < offset; i++) {
            newFreedAmounts[offset-i-1] = freedArray.get(i);
            newDelays[offset-i-1] = delayArray.get(i);
            newTimeStamps[offset-i-1] = timestampArray.get(i);
        }

        this.freedAmounts = newFreedAmounts;
        this.delays = newDelays;
        this.timestamps = newTimeStamps;

        // A full refresh is needed because the whole data set is replaced, not single rows.
        notifyDataSetChanged();
    }


    
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View logView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_log_item, parent, false);
        return new LogViewHolder(logView);
    }

    
    public int getItemCount() {
        return this.freedAmounts.length;
    }
}
