/*
 * Builds ChaynsDialogs for requests from web pages and hands the user's answer to an
 * IValueCallback. showDialog reports which button closed it as a code. showSelectDialog shows a
 * single or multiple choice list with an optional quick-find field; the selection is stored on the
 * item objects themselves, so it survives refiltering. showFBFriendsDialog loads the friends
 * through LoginManager, turns each friend into a list item and then reuses showSelectDialog
 * without quick-find.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.facebook.CallbackManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The dialogs web pages ask for: plain, select list and Facebook friends.
 */
public class ChaynsDialogManager
{
    /**
     * The three codes showDialog hands to its callback: cancel through back or outside touch,
     * positive button, negative button.
     */
    private static final int CANCEL = 0;
    private static final int POSITIVE = 1;
    private static final int NEGATIVE = 2;

    /** Reports CANCEL, POSITIVE or NEGATIVE. */
    public static void showDialog(Activity _activity, String _strTitle, String _strMessage, String _strPositive, String _strNegative,
                                  final IValueCallback<Integer> _callback)
    {
        Logger.enter();
        ChaynsDialog dialog = new ChaynsDialog(_activity);
        dialog.setTitle(_strTitle);
        dialog.setMessage(_strMessage);
        dialog.setPositiveButton(_strPositive, reporter(_callback, POSITIVE));
        dialog.setNegativeButton(_strNegative, reporter(_callback, NEGATIVE));
        // Cancelling reports CANCEL (0), so the callback also hears when neither button was used.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface _dialog)
            {
                _callback.callback(CANCEL);
            }
        });
        dialog.show();
    }

    /**
     * Each button gets its own listener that always reports the fixed code it was built with.
     */
    private static View.OnClickListener reporter(final IValueCallback<Integer> _callback, final int _iButton)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View _view)
            {
                _callback.callback(_iButton);
            }
        };
    }

    /**
     * Reports the selected items on the positive button (or on a tap in single choice), an empty list on
     * the negative button and null on cancel. Quickfind filters the list by the typed text.
     */
    public static void showSelectDialog(Activity _activity, String _strTitle, String _strMessage, String _strPositive, String _strNegative,
                                        final boolean _bMultiselect, boolean _bQuickfind, final ArrayList<ChaynsSelectDialogListItem> _alItems,
                                        final IValueCallback<ArrayList<ChaynsSelectDialogListItem>> _callback)
    {
        Logger.enter();
        final ChaynsDialog dialog = new ChaynsDialog(_activity);
        // Maps list positions to items: position i shows alShown.get(i), while _alItems keeps the
        // full list; showFiltered rebuilds it on every filter change.
        final ArrayList<ChaynsSelectDialogListItem> alShown = new ArrayList<ChaynsSelectDialogListItem>();
        final ListView lvItems = new ListView(_activity);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(_activity,
                _bMultiselect ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice);
        lvItems.setChoiceMode(_bMultiselect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        lvItems.setAdapter(adapter);
        // First fill with an empty filter, which shows every item with a non-null value and checks
        // the rows of items already selected.
        showFiltered(lvItems, adapter, _alItems, alShown, "");
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _iPosition, long _lId)
            {
                // Single choice clears every item, also those hidden by the filter, so only the
                // tapped one can end up selected.
                if (!_bMultiselect)
                {
                    for (ChaynsSelectDialogListItem item : _alItems)
                    {
                        item.setSelected(false);
                    }
                }
                // The tapped position is looked up in alShown, not _alItems. Example: with items
                // [Banana, Apple, Grape] and filter "ap", the list shows [Apple, Grape], and a tap
                // on position 1 marks Grape.
                alShown.get(_iPosition).setSelected(lvItems.isItemChecked(_iPosition));
                // In single choice a tap closes the dialog and reports at once, without waiting
                // for a button.
                if (!_bMultiselect)
                {
                    dialog.dismiss();
                    _callback.callback(getSelected(_alItems));
                }
            }
        });

        LinearLayout llContent = new LinearLayout(_activity);
        llContent.setOrientation(LinearLayout.VERTICAL);
        if (_bQuickfind)
        {
            EditText etFind = new EditText(_activity);
            etFind.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence _s, int _iStart, int _iCount, int _iAfter)
                {
                }

                @Override
                public void onTextChanged(CharSequence _s, int _iStart, int _iBefore, int _iCount)
                {
                }

                @Override
                public void afterTextChanged(Editable _s)
                {
                    // Every change of the text rebuilds the list; checks come back from the items'
                    // own selected state.
                    showFiltered(lvItems, adapter, _alItems, alShown, _s.toString());
                }
            });
            llContent.addView(etFind);
        }
        llContent.addView(lvItems);

        dialog.setTitle(_strTitle);
        dialog.setMessage(_strMessage);
        dialog.setView(llContent);
        dialog.setPositiveButton(_strPositive, new View.OnClickListener()
        {
            @Override
            public void onClick(View _view)
            {
                // Reports the selected items of the full list, including ones hidden by the
                // current filter, in their original order.
                _callback.callback(getSelected(_alItems));
            }
        });
        dialog.setNegativeButton(_strNegative, new View.OnClickListener()
        {
            @Override
            public void onClick(View _view)
            {
                // An empty list, not null, so the caller can tell the negative button from a
                // cancel.
                _callback.callback(new ArrayList<ChaynsSelectDialogListItem>());
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface _dialog)
            {
                // Cancel is reported as null.
                _callback.callback(null);
            }
        });
        dialog.show();
    }

    private static void showFiltered(ListView _lvItems, ArrayAdapter<String> _adapter, ArrayList<ChaynsSelectDialogListItem> _alItems,
                                     ArrayList<ChaynsSelectDialogListItem> _alShown, String _strFilter)
    {
        // Both the position map and the adapter are rebuilt together, so position i means the same
        // item in each.
        _alShown.clear();
        _adapter.clear();
        for (ChaynsSelectDialogListItem item : _alItems)
        {
            // Case-insensitive substring match; the empty filter matches every item, while items
            // with a null value are never listed.
            if (item.getValue() != null && item.getValue().toLowerCase().contains(_strFilter.toLowerCase()))
            {
                _alShown.add(item);
                _adapter.add(item.getValue());
            }
        }
        // After the adapter is rebuilt, the checked rows are set again from the items, because the
        // list's checked positions refer to the old order.
        for (int i = 0; i < _alShown.size(); i++)
        {
            _lvItems.setItemChecked(i, _alShown.get(i).isSelected());
        }
    }

    /**
     * Scans the full list, so the result does not depend on the current filter.
     */
    private static ArrayList<ChaynsSelectDialogListItem> getSelected(ArrayList<ChaynsSelectDialogListItem> _alItems)
    {
        ArrayList<ChaynsSelectDialogListItem> alSelected = new ArrayList<ChaynsSelectDialogListItem>();
        for (ChaynsSelectDialogListItem item : _alItems)
        {
            if (item.isSelected())
            {
                alSelected.add(item);
            }
        }
        return alSelected;
    }

    /**
     * Loads the person's Facebook friends (and the person, when displayMe) and lets the user pick; the items
     * carry the friend's JSON. Null when the friends cannot be loaded.
     */
    public static void showFBFriendsDialog(final Activity _activity, CallbackManager _callbackManager, final String _strTitle, final String _strMessage,
                                           final String _strPositive, final String _strNegative, final boolean _bMultiselect,
                                           final ArrayList<String> _alPreSelection, boolean _bDisplayMe,
                                           final IValueCallback<ArrayList<ChaynsSelectDialogListItem>> _callback)
    {
        Logger.enter();
        LoginManager.getInstance().loadFBFriends(_activity, _callbackManager, new IValueCallback<JSONArray>()
        {
            @Override
            public void callback(final JSONArray _friends)
            {
                // The dialog is built on the UI thread, whatever thread delivers the friends.
                _activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null friend list means loading failed; the caller gets null, the same
                        // value a cancel would give.
                        if (_friends == null)
                        {
                            _callback.callback(null);
                            return;
                        }
                        ArrayList<ChaynsSelectDialogListItem> alItems = new ArrayList<ChaynsSelectDialogListItem>();
                        for (int i = 0; i < _friends.length(); i++)
                        {
                            // Entries that are not JSON objects are skipped.
                            JSONObject friend = _friends.optJSONObject(i);
                            if (friend != null)
                            {
                                String strId = friend.optString("id");
                                // A missing id or name becomes an empty string via optString; the
                                // item starts selected when its id is in _alPreSelection.
                                ChaynsSelectDialogListItem item = new ChaynsSelectDialogListItem(strId, friend.optString("name"),
                                        _alPreSelection != null && _alPreSelection.contains(strId));
                                item.setFBJSONObject(friend);
                                alItems.add(item);
                            }
                        }
                        // Quick-find is always off for the friends list.
                        showSelectDialog(_activity, _strTitle, _strMessage, _strPositive, _strNegative, _bMultiselect, false, alItems, _callback);
                    }
                });
            }
        }, _bDisplayMe);
    }
}
