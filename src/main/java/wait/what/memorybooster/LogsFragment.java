/*
 * Shows the boost log in a RecyclerView, with an entry count and a clear button. onCreate reads
 * the column count from the arguments. onCreateView picks a linear or grid layout when the
 * inflated root is itself a RecyclerView, wires the button and calls loadLogs. loadLogs parses
 * boostlog.txt newest first and installs a new LogAdapter on every call. Clearing empties the file
 * and reloads, and onAttach requires the host to implement LogsFragmentListener.
 */
package wait.what.memorybooster;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class LogsFragment extends Fragment
{
	/**
	 * One column, or less, gives a vertical list and more gives a grid; the value comes from the
	 * "column-count" argument.
	 */
	private int columnCount = 1;
	private LogAdapter logAdapter;

	public interface LogsFragmentListener {}


	public void onDetach()
	{
		super.onDetach();
	}


	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_logs_list, container, false);

		// The layout manager is set only when the root itself is the RecyclerView, while loadLogs
		// looks up R.id.list separately.
		if(view instanceof RecyclerView) 
		{
			Context context = view.getContext();
			RecyclerView recyclerView = (RecyclerView)view;
			if(columnCount <= 1) 
			{
				recyclerView.setLayoutManager(new LinearLayoutManager(context));
			} 
			else
			{
				recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
			}
		}


		// The button may be absent from the layout, so the listener is attached only when the
		// button is found.
		Button mButton = view.findViewById(R.id.clearButton);
		if (mButton != null) {
			mButton.setOnClickListener(new View.OnClickListener()
									   {
										   public void onClick(View v)
										   {
											   // A 30 ms vibration gives tap feedback before the
											   // log is cleared.
											   Vibrator mVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
											   mVibrator.vibrate(30);
											   try
											   {
												   // MODE_PRIVATE truncates the file
												   // instead of appending, so writing "" empties the
												   // log. The reload then shows zero entries.
												   FileOutputStream fileOut = getActivity().openFileOutput("boostlog.txt", Context.MODE_PRIVATE);
												   OutputStreamWriter outOSW = new OutputStreamWriter(fileOut);
												   outOSW.write("");
												   outOSW.flush();
												   outOSW.close();
												   loadLogs(view);
											   }
											   catch(IOException e)
											   {
												   e.printStackTrace();
											   }
										   }
									   }
			);
		}

		loadLogs(view);

		return view;
	}


	/**
	 * Parses the same "timestamp;freed;delay" lines as LogAdapter.reloadLogs, then replaces the
	 * list's adapter and writes the line count to logCountView. A missing file is caught and gives
	 * zero entries. Each call creates a new adapter, so getLogAdapter returns the most recent one.
	 */
	public void loadLogs(View view) 
	{
		ArrayList<String> freedArray = new ArrayList();
		ArrayList<String> delayArray = new ArrayList();
		ArrayList<String> timestampArray = new ArrayList();

		String[] freedAmounts;
		String[] delays;
		String[] timeStamps;

		int offset = 0;

		try
		{
			FileInputStream fin = getActivity().openFileInput("boostlog.txt");
			InputStreamReader bufReader = new InputStreamReader(fin);
			BufferedReader reader = new BufferedReader(bufReader);

			String line = null;
			String[] arr;

			line = reader.readLine();

			while(line != null)
			{
				arr = line.split(";");
				freedArray.add(arr[1]);
				delayArray.add(arr[2]);
				timestampArray.add(arr[0]);

				line = reader.readLine();
				offset++;
			}

			fin.close();
			reader.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}


		freedAmounts = new String[offset];
		delays = new String[offset];
		timeStamps = new String[offset];

		for (int i = 0; i < offset; i++) {
			freedAmounts[offset-i-1] = freedArray.get(i);
			delays[offset-i-1] = delayArray.get(i);
			timeStamps[offset-i-1] = timestampArray.get(i);
		}


		RecyclerView recyclerView = view.findViewById(R.id.list);
		logAdapter = new LogAdapter(getActivity(), freedAmounts, delays, timeStamps);
		recyclerView.setAdapter(logAdapter);
		((TextView)view.findViewById(R.id.logCountView)).setText(String.valueOf(offset));
	}


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Without arguments, columnCount keeps its default of 1. Arguments that lack the key make
        // getInt return 0, which the <= 1 check also treats as a list.
        if (null != this.getArguments()) {
            this.columnCount = getArguments().getInt("column-count");
        }
	}


	public LogAdapter getLogAdapter()
	{
		return logAdapter;
	}


	/**
	 * Only checks the host's type; nothing is stored, because the interface has no methods to
	 * call.
	 */
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if(!(context instanceof LogsFragment.LogsFragmentListener)) 
		{
			throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
		}
	}
}
