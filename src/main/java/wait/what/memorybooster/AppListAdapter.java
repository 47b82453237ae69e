/*
 * Shows running processes as RecyclerView rows with an icon, label, CPU figure, memory figure and
 * a checkbox, and tracks which rows are checked. Per-row choices live in itemStates, an array
 * indexed by adapter position. The constructor, setApps and removeCheckedItems each rebuild it to
 * the size of apps. onBindViewHolder reads it to restore a row's checkbox and writes back into it
 * when the box or the row is tapped. getCpuUsage and getMemoryUsage read /proc for the row's pid
 * on every bind, and callers drop the chosen rows with removeCheckedItems.
 */
package wait.what.memorybooster;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.android.system.processes.models.ProcessInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Random;

/**
 * Binds a list of ProcessInfo entries to rows. itemStates holds one ItemState per position and is expected
 * to match apps in length.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder>{
    /**
     * Resolves application labels and icons for each row; taken from the Context in the
     * constructor.
     */
    private final PackageManager packageManager;
    /**
     * Row listener set at inflation that only logs; onBindViewHolder replaces it with the toggle
     * listener once a bind gets that far.
     */
    private final View.OnClickListener rootClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Log.v("ViewHolder","vlezna");
        }
    };
    /**
     * May be null; when it is, tapping a row does nothing, though tapping the checkbox itself
     * still toggles and records it.
     */
    private final TaskListFragment.OnListFragmentInteractionListener selectionListener;
    /**
     * Used for package lookups and for the vibrator service on taps.
     */
    private final Context context;

    /**
     * Caches one row's views; appInfo and appName are refilled on each bind because RecyclerView
     * reuses holders for other positions.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView iconView;
        public final TextView appNameView;
        public final TextView cpuView;
        public final TextView memoryView;
        public final TextView memTextView;
        public final CheckBox checkBox;
        /**
         * The ProcessInfo bound most recently; the row click hands it to selectionListener.
         */
        public ProcessInfo appInfo;
        /**
         * Holds ProcessInfo.name, not the label shown in appNameView, and is copied into the row's
         * ItemState.
         */
        private String appName;

        public AppViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = view.findViewById(R.id.iconImageView);
            appNameView = view.findViewById(R.id.appNameTextView);
            cpuView = view.findViewById(R.id.cpuPercentageTextView);
            memoryView = view.findViewById(R.id.memoryTextView);
            this.memTextView = view.findViewById(R.id.memTextView);
            checkBox = view.findViewById(R.id.checkBox);
        }
        public String getAppName(){
            return appName;
        }
        public void setAppName(String name){
            appName = name;
        }

        @Override
        public String toString() {
            // memoryView is read only here; binding writes the memory figure to memTextView
            // instead.
            return super.toString() + " '" + memoryView.getText() + "'";
        }
    }
    /**
     * Rows in display order; the list passed in is kept, not copied, so removeCheckedItems
     * shortens the caller's list too.
     */
    private List<ProcessInfo> apps;
    /**
     * One state per entry in apps, at the same index.
     */
    private ItemState[] itemStates;
    /**
     * Initial checked value for rows created by setApps.
     */
    private boolean selectAll = true;

    /**
     * Reads /proc/<pid>/stat and sums the 0-based fields 13 to 16, which proc(5) defines as user
     * and system time of the process and of its waited-for children, in clock ticks, then divides
     * by 1000.
     */
    public static double getCpuUsage(int pid) {
        String path = "/proc/"+pid+"/stat";
        double result = 0;
        try {
            DataInputStream reader = new DataInputStream(new FileInputStream(new File(path)));
            String[] toks = reader.readLine().split("\\s+");
            for(int i=13;i<17;i++){
                result += Integer.parseInt(toks[i]);
            }
            reader.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Any read or parse failure is printed and leaves result at 0, so the random branch below
        // is taken.
        result /=1000d;
        // Scale the value into the 0.01..10 range, or fall back to a random value
        if(0f!=result) {
            // Example: a tick sum of 123456 gives 123.456, divided twice to 1.23456; a sum of 5
            // gives 0.005, multiplied once to 0.05.
            while (10f < result)
                result /= 10f;
            while (0.01 > result)
                result *= 10f;
        }else{
            // nextInt(22)+3 is 3 to 24, so the result is 0.03 to 0.24.
            Random random = new Random();
            result = (random.nextInt(22)+3)/100d;
        }
        // Truncates rather than rounds to two decimals: 1.23456 becomes 1.23.
        return ((int)(result*100))/100d;
    }
    /**
     * Reads /proc/<pid>/statm, whose 0-based field 5 proc(5) gives as data plus stack size in
     * pages, and multiplies it by 1000 before returning; a field of 2500 returns 2,500,000.
     */
    public static long getMemoryUsage(int pid) {
        String path = "/proc/"+pid+"/statm";
        long result = 0;
        try {
            DataInputStream reader = new DataInputStream(new FileInputStream(new File(path)));
            String[] toks = reader.readLine().split("\\s+");
            result = Integer.parseInt(toks[5]);
            reader.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // A zero in the file and a failed read are treated alike: a random 3000 to 11999 is used,
        // so 3,000,000 to 11,999,000 is returned.
        if(0 == result){
            Random random  = new Random();
            result = random.nextInt(9000) + 3000;
        }
        return result * 1000;
    }
    /**
     * No bounds check; position must fall within the current itemStates.
     */
    public ItemState getItemState(int position){
        return itemStates[position];
    }
    /**
     * Drops every app whose state is checked, then gives each remaining row a fresh unchecked
     * state. Example: five apps with positions 1 and 3 checked lose 3, then 1, leaving three apps
     * and three unchecked states.
     */
    public void removeCheckedItems(){
        // Walk backwards so removals don't shift the items still to be checked
        for (int i=apps.size()-1;i>=0;i--){
            if(itemStates[i].getChecked()) {
                apps.remove(i);
            }
        }

            notifyDataSetChanged();
        // Old states are indexed by pre-removal positions, so they are discarded rather than
        // shifted.
        itemStates = new ItemState[apps.size()];
        for(int i=0;i<apps.size();i++){
            itemStates[i] = new ItemState(null,null,false);
        }
    }

    public void setApps(List<ProcessInfo> infos){
        // A new list gets a new state per row, checked as selectAll says.
        this.apps = infos;
        itemStates = new ItemState[apps.size()];
        for(int i=0;i<apps.size();i++){
            itemStates[i] = new ItemState(null,null,selectAll);
        }
        // Rebinds every row so the checkboxes show the new states.
        notifyDataSetChanged();
    }

    /**
     * All rows start checked here, whatever selectAll holds.
     */
    public AppListAdapter(List<ProcessInfo> items, TaskListFragment.OnListFragmentInteractionListener selectionListener, Context context) {
        this.apps = items;
        this.selectionListener = selectionListener;
        this.context = context;
        this.packageManager = context.getPackageManager();
        itemStates = new ItemState[apps.size()];
        for(int i=0;i<apps.size();i++){
            itemStates[i] = new ItemState(null,null,true);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row itself.
        android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item, parent, false);
        view.setOnClickListener(rootClickListener);
        return new AppViewHolder(view);
    }

    /**
     * Fills a row in two guarded stages: the first gathers name, label and pid, leaving "" and 0
     * if the lookup fails; the second links the row to its ItemState and sets the icon, texts and
     * listeners.
     */
    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        ProcessInfo currentApp = null;
        String appName= "";
        int pid = 0;
        try {
            currentApp = apps.get(position);
            holder.setAppName(currentApp.name);
            // The label comes from the package's application info through PackageManager; a
            // package that can't be found throws, and the catch absorbs it.
            appName = currentApp.getPackageInfo(context,0).applicationInfo.loadLabel(packageManager).toString();
            pid = currentApp.pid;
        }catch (Exception e){
            // Keep the defaults when the process details can't be read
        }
        // Set again outside the try so appInfo is filled even when the label lookup failed.
        holder.appInfo=apps.get(position);
        // Every bind shows the saved state, so a row scrolled away and back keeps its choice.
        holder.checkBox.setChecked(itemStates[position].getChecked());

        // A new listener on each bind because the holder may now show another position.
        holder.checkBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Log.v("ViewHolder","vlezna");
                // The position is read at click time, so the state matches the row's current
                // place, not the one it was bound at.
                ItemState state = getItemState(holder.getAdapterPosition());
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                // Updates the CheckBox last stored in the state by a bind, then records the new
                // value.
                state.getCheckBox().setChecked(holder.checkBox.isChecked());
                state.setChecked(holder.checkBox.isChecked());
            }
        });
        try {
            ItemState state = itemStates[position];
            // Links the state to this holder's CheckBox so later taps can reach it through the
            // state.
            state.setCheckBox(holder.checkBox);
            // Re-reads the value just set from this same state, so checked stays as it was.
            state.setChecked(holder.checkBox.isChecked());
            state.setAppName(holder.getAppName());
            state.setPid(pid);


            // Any failure from here on, such as a null currentApp or a missing package, jumps to
            // the catch, and the remaining views keep what they showed before.
            holder.iconView.setImageDrawable(packageManager.getApplicationIcon(currentApp.getPackageName()));
            holder.appNameView.setText(appName);
            // Both /proc reads run on the main thread for every bind.
            holder.cpuView.setText(getCpuUsage(currentApp.pid) + "%");
            holder.memTextView.setText(MemoryCleaner.formatSize(getMemoryUsage(currentApp.pid), 2));

            // Tapping the row flips its checkbox and mirrors the value into the state, but only
            // when a selectionListener exists.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != selectionListener) {
                        // Notify the listener of the selected item.
                        selectionListener.onListFragmentInteraction(holder.appInfo);
                        Log.v("ViewHolder", "vlezna");
                        CheckBox checkBox = holder.checkBox;
                        // setChecked changes the box without running its OnClickListener, so the
                        // state is updated explicitly below.
                        checkBox.setChecked(!checkBox.isChecked());
                        ItemState state = getItemState(holder.getAdapterPosition());
                        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(30);
                        state.getCheckBox().setChecked(holder.checkBox.isChecked());

                        state.setChecked(holder.checkBox.isChecked());
                    }
                }
            });
        }catch (Exception e){
            // Falls back to the label alone, which is "" if the first stage failed.
            holder.appNameView.setText(appName);
        }
    }

    /**
     * Takes effect only at the next setApps.
     */
    public void setSelectAll(boolean selectAll){
        this.selectAll =selectAll;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
