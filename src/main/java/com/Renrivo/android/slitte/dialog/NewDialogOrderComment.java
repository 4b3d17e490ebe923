/*
 * Shows an order-comment dialog whose text field is prefilled from the comment held by the
 * OrderArticleResManager singleton, and writes the confirmed text back there. Confirmed non-empty
 * comments are flattened to one line and appended to the app-private file orderComments.txt. That
 * file is read once per dialog into m_alPreviousComments. When the list has entries, a history
 * button opens a second dialog that lists them through an adapter, and tapping an entry stores it
 * as the current comment. The constructor builds and shows the dialog at once, so creating an
 * instance is the whole call.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

public class NewDialogOrderComment
{
	
	
	//----------------------------------------------------------------------------------------------------
	private Context			m_context				= null;
	/**
	 * Read once in the constructor, oldest first; the history dialog and its adapter use this same
	 * list object, which is not updated when a comment is appended.
	 */
	private ArrayList<String>	m_alPreviousComments	= null;
	
	
	
	
	//====================================================================================================
	// CONSTRUCTORS
	//====================================================================================================
	public NewDialogOrderComment(Context _context)
	{
		this.m_context = _context;
		
		AlertDialog.Builder dialogBuild = new AlertDialog.Builder(m_context);
		
		LinearLayout view = new LinearLayout(this.m_context);
		view.setPadding(50, 50, 50, 50);
		view.setOrientation(LinearLayout.VERTICAL);
		
		final EditText input = new EditText(m_context);
		input.setHint(R.string.order_comment);
		
		// Prefill only when a comment exists; setting the selection to the text length puts the
		// cursor after the last character rather than at the start.
		if (OrderArticleResManager.getInstance().getComment() != null && OrderArticleResManager.getInstance().getComment().length() > 0)
		{
			input.setText(OrderArticleResManager.getInstance().getComment());
			input.setSelection(OrderArticleResManager.getInstance().getComment().length());
		}
		
		input.setTextColor(m_context.getResources().getColor(R.color.bodytext));
		input.setBackgroundColor(m_context.getResources().getColor(R.color.Percent10));
		input.setMaxLines(6);
		view.addView(input);
		
		this.m_alPreviousComments = this.getOrderCommentsFromFile();
		
		// BUTTONS
		
		// Button_CANCEL
		dialogBuild.setView(view);
		// The positive slot carries the cancel label and the negative slot the OK label, so the
		// listeners, not the slot names, decide what each button does.
		dialogBuild.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		// Button_HISTORY
		if (this.m_alPreviousComments != null && this.m_alPreviousComments.size() > 0)
		{
			dialogBuild.setNeutralButton(R.string.order_comment_button_history, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// History-Dialog erstellen...
					new DialogOldComments(new IValueCallback<String>()
					{
						@Override
						public void callback(String _strComment)
						{
							// The history dialog calls this only from its cancel button, passing
							// null, which leaves the field unchanged; AlertDialog buttons close
							// their dialog after the click, so this dialog is already gone while
							// the history list shows.
							if (_strComment != null)
							{
								input.setText(_strComment);
							}
						}
					});
				}
			});
		}
		
		// Button_OK
		dialogBuild.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				String strOrderComment = input.getText().toString();
				
				// The raw text, line breaks included, is stored first, so an empty field also
				// clears the comment; only non-empty text reaches the history file.
				OrderArticleResManager.getInstance().setComment(strOrderComment);
				
				if (strOrderComment.length() > 0)
				{
					// The file holds one comment per line and readLine splits at line breaks, so
					// newlines become spaces first; "no onions", a line break, then "please" is
					// saved and set as "no onions please".
					strOrderComment = strOrderComment.replaceAll("\\n", " ");
					// Exact string match against the list read at construction, so a comment
					// already in the file is not appended again.
					if (m_alPreviousComments == null || m_alPreviousComments.contains(strOrderComment) == false)
					{
						NewDialogOrderComment.this.addOrderCommentToFile(strOrderComment);
					}
					OrderArticleResManager.getInstance().setComment(strOrderComment);
				}
			}
		});
		
		// CREATE DIALOG
		dialogBuild.create().show();
	}
	
	
	
	
	//====================================================================================================
	// METHODS
	//====================================================================================================
	/**
	 * Schreibt einen neuen OrderComment an das File
	 * 
	 * @param _strOrderCommentContent
	 *            String des zu speichernden OrderComment
	 */
	private void addOrderCommentToFile(String _strOrderCommentContent)
	{
		Logger.enter();
		FileOutputStream fos;
		try
		{
			// MODE_APPEND writes at the end of the private file and creates it on first use;
			// println ends each entry with a line separator, giving the one-line-per-comment
			// layout the reader expects.
			fos = this.m_context.openFileOutput("orderComments.txt", Context.MODE_APPEND);
			// PrintStream records write errors in its error flag instead of throwing, so only a
			// failure to open the file reaches the catch.
			PrintStream ps = new PrintStream(fos);
			ps.println(_strOrderCommentContent);
			ps.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Läd alle gespeicherten OrderComments aus dem File
	 * 
	 * @return ArrayList mit Strings der OrderComments
	 */
	private ArrayList<String> getOrderCommentsFromFile()
	{
		Logger.enter();
		// Returned even when reading fails, so callers get an empty list rather than null; on
		// first use the file is missing and the list stays empty.
		ArrayList<String> alOrderComments = new ArrayList<String>();
		FileInputStream fis;
		try
		{
			fis = this.m_context.openFileInput("orderComments.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			
			try
			{
				String strCurrentOrderComment = "";
				while ((strCurrentOrderComment = br.readLine()) != null)
				{
					alOrderComments.add(strCurrentOrderComment);
				}
			}
			finally
			{
				br.close();
			}
			
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return alOrderComments;
	}
	
	
	
	
	//====================================================================================================
	// CLASSES
	//====================================================================================================
	// DIALOG_PREVIOUS-COMMENTS
	private class DialogOldComments
	{
		private AlertDialog	m_dialog	= null;
		
		
		
		
		//====================================================================================================
		// CONSTRUCTORS
		//====================================================================================================
		private DialogOldComments(final IValueCallback<String> _callback)
		{
			AlertDialog.Builder dialogBuild = new AlertDialog.Builder(NewDialogOrderComment.this.m_context);
			
			ListView listView = new ListView(NewDialogOrderComment.this.m_context);
			
			listView.setDivider(new ColorDrawable(0xFF000000));
			listView.setDividerHeight(1);
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
			{
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			
			// Picking an entry does not go through _callback: it stores the entry on the manager,
			// runs the same flatten-and-append steps as the OK button and closes this dialog.
			// Because the entry comes from m_alPreviousComments itself, the contains check finds
			// it and nothing is written.
			PreviousOrderCommentsArrayAdapter adapter = new PreviousOrderCommentsArrayAdapter(NewDialogOrderComment.this.m_context, 0, NewDialogOrderComment.this.m_alPreviousComments, new IValueCallback<String>() {
				
				@Override
				public void callback(String _strComment)
				{
					String strOrderComment = _strComment;
					
					OrderArticleResManager.getInstance().setComment(strOrderComment);
					
					if (strOrderComment.length() > 0)
					{
						strOrderComment = strOrderComment.replaceAll("\\n", " ");
						if (NewDialogOrderComment.this.m_alPreviousComments == null || NewDialogOrderComment.this.m_alPreviousComments.contains(strOrderComment) == false)
						{
							NewDialogOrderComment.this.addOrderCommentToFile(strOrderComment);
						}
						OrderArticleResManager.getInstance().setComment(strOrderComment);
					}
					
					m_dialog.dismiss();
					
				}
			});
			listView.setAdapter(adapter);
			
			dialogBuild.setView(listView);
			
			dialogBuild.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					_callback.callback(null);
				}
			});
			
			this.m_dialog = dialogBuild.create();
			this.m_dialog.show();
		}
		
		
		
		
	}
	
	
	// ADAPTER_PREVIOUS-COMMENTS
	private class PreviousOrderCommentsArrayAdapter extends ArrayAdapter<String>
	{
		private ArrayList<String>	m_alPreviousOrderComments	= null;
		private IValueCallback<String>	m_callback					= null;
		
		
		
		
		//====================================================================================================
		// CONSTRUCTORS
		//====================================================================================================
		public PreviousOrderCommentsArrayAdapter(Context context, int resource, ArrayList<String> _alPreviousComments, IValueCallback<String> _callback)
		{
			super(context, resource, _alPreviousComments);
			this.m_alPreviousOrderComments = _alPreviousComments;
			this.m_callback = _callback;
		}
		
		
		
		
		//====================================================================================================
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new TextView is built for every row instead of reusing convertView; the row
			// position goes into the tag so the click listener can look up its entry in the shared
			// list.
			TextView textView = new TextView(NewDialogOrderComment.this.m_context);
			
			textView.setPadding(25, 25, 25, 25);
			textView.setTextColor(getContext().getResources().getColor(R.color.bodytext));
			textView.setTag(Integer.valueOf(position));
			textView.setText(this.m_alPreviousOrderComments.get(position));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					m_callback.callback(m_alPreviousComments.get(((Integer) v.getTag()).intValue()));
					
				}
			});
			return textView;
		}
	}
	
	
	
	
}
