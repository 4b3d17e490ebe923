/*
 * Renders the slide-out menu's tabs as list rows, using one of two row layouts: a text-only admin
 * row or a normal row with a font icon, a key icon and the label. getItemViewType decides each
 * row's layout, getView inflates or recycles a row and fills it, and setBackgroundColor then
 * colours it from the tab's selection state and its SubTapp colours. selectListItemAndMarkIt sets
 * the selected flag on the Tab objects themselves, so the next redraw picks up the new highlight.
 * The colours are read once when the adapter is built.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ColorManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabResourceManager;

import java.util.List;

/**
 * Adapter fuer die ListView im Menue
 * 
 * @see ListView
 */
public class TabListAdapter extends ArrayAdapter<Tab>
{
    private LayoutInflater m_inflater;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext() is already set
     * here; each colour is resolved once per adapter instance and later changes to the
     * ColorManager percentages are not picked up.
     */
    private int m_nonSelectedColor = getContext().getResources().getColor(R.color.slidingmenu_textcolor);
    private int m_selectedColor = getContext().getResources().getColor(R.color.slidingmenu_textcolor_selected);
    private int m_nonSelectedIconColor = ColorManager.get65Percent();
    private int m_nonSelectedBackgroundColor = getContext().getResources().getColor(R.color.slidingmenu_background);
    private int m_selectedBackgroundColor = ColorManager.get80Percent();
    private int m_selectedLightBackgroundColor = ColorManager.get60Percent();
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    public TabListAdapter(Context _context, int _iTextViewResourceId, List<Tab> _alAllTabs)
    {
        super(_context, _iTextViewResourceId, _alAllTabs);
        Logger.enter();
        m_inflater = LayoutInflater.from(getContext());
    }

    /**
     * Each call rebinds every field of the row, because a recycled row still shows the values of
     * whichever tab it last displayed.
     */
    @Override
    public View getView(int _iPosition, View _vConvertView, ViewGroup _vgParent)
    {
        Logger.enter();
        ViewHolderTabListItem holder = null;
        Tab tab = getItem(_iPosition);
        String text = tab.getText();

        // The case number must match getItemViewType, because the cast of a recycled row's tag
        // assumes that row was built by the same case.
        switch (getItemViewType(_iPosition))
        {
        case 0:
            if (_vConvertView == null)
            {
                // The admin layout fills only the text view; the holder's icon fields stay null,
                // so code that touches icons must skip admin rows.
                _vConvertView = m_inflater.inflate(R.layout.left_menu_item_admin, _vgParent, false);
                holder = new ViewHolderTabListItem();

                holder.m_tvTextView = (TextView) _vConvertView.findViewById(R.id.tvLeftMenuItemText);

                holder.m_tvTextView.setSelected(true);
            }
            else
            {
                holder = (ViewHolderTabListItem) _vConvertView.getTag();
            }

            // A trailing asterisk is a marker, not part of the label: "Settings*" is shown as
            // "Settings". Only the last character is cut, so "A**" becomes "A*".
            if (text != null && text.endsWith("*"))
            {
                text = text.substring(0, text.lastIndexOf("*"));
            }

            holder.m_tvTextView.setText(text);

            setBackgroundColor(tab, holder, _vConvertView, true);
            break;
        case 1:

            // Normal rows, which may be a recycled view of the same layout.
            if (_vConvertView != null)
            {
                holder = (ViewHolderTabListItem) _vConvertView.getTag();
            }
            else
            {
                _vConvertView = m_inflater.inflate(R.layout.left_menu_item, _vgParent, false);
                holder = new ViewHolderTabListItem();

                holder.m_ivImageViewIcon = (ImageView) _vConvertView.findViewById(R.id.ivLeftMenuItemIcon);
                holder.itvTappIcon = (IconTextView) _vConvertView.findViewById(R.id.itvTappIcon);
                holder.m_tvTextView = (TextView) _vConvertView.findViewById(R.id.tvLeftMenuItemText);
                holder.m_tvTextView.setSelected(true);
            }

            // When no icon name resolves, the icon is cleared, so a recycled row does not keep
            // another tab's icon.
            String icon = TabResourceManager.getInstance().getFontAwesomeIcon(tab.getIcon());

            if (icon != null)
            {
                holder.itvTappIcon.setText("{" + icon + "}");
            }
            else
            {
                holder.itvTappIcon.setText("");
            }

            // For normal rows the asterisk also makes the key icon visible; without it the icon is
            // set to GONE so it takes no space.
            if (text != null && text.endsWith("*"))
            {
                text = text.substring(0, text.lastIndexOf("*"));
                holder.m_ivImageViewIcon.setVisibility(View.VISIBLE);

                // The key shows login state: a closed key while logged out, an open key once
                // LoginManager reports a login.
                if (LoginManager.getInstance().isLoggedIn() == false)
                {
                    holder.m_ivImageViewIcon.setImageResource(R.drawable.key);
                }
                else
                {
                    holder.m_ivImageViewIcon.setImageResource(R.drawable.key_open);

                }
            }
            else
            {
                holder.m_ivImageViewIcon.setVisibility(View.GONE);
            }

            holder.m_tvTextView.setText(text);

            setBackgroundColor(tab, holder, _vConvertView, false);

        default:
            break;
        }

        // For a newly inflated row this attaches the holder, so the next time the row is recycled
        // getTag returns it.
        _vConvertView.setTag(holder);
        return _vConvertView;
    }

    /**
     * Chooses between four cases in order: selected, non-selected SubTapp, admin, and any other
     * tab. Every branch that touches the icon views first requires adminTapp to be false, because
     * admin holders leave those fields null.
     */
    private void setBackgroundColor(Tab tab, ViewHolderTabListItem holder, View _vConvertView, boolean adminTapp)
    {
        // set selected background color
        if (tab.isSelected())
        {
            if (!adminTapp)
            {
                holder.m_ivImageViewIcon.setColorFilter(m_selectedColor);
                holder.itvTappIcon.setTextColor(m_selectedColor);
            }

            // A selected tab that is not a URL root gets the lighter 60 percent shade instead of
            // the 80 percent one.
            if (tab.isNotURLRoot())
            {

                _vConvertView.setBackgroundColor(m_selectedLightBackgroundColor);
            }
            else
            {
                _vConvertView.setBackgroundColor(m_selectedBackgroundColor);
            }

            holder.m_tvTextView.setTextColor(m_selectedColor);
        }
        else if (tab instanceof SubTapp && !adminTapp)
        {
            SubTapp subTapp = (SubTapp) tab;

            // A SubTapp may carry its own colour strings. Color.parseColor throws on text it
            // cannot read, and the catch then falls back to the default background.
            if (subTapp.getColor() != null)
            {
                try
                {
                    _vConvertView.setBackgroundColor(Color.parseColor(subTapp.getColor()));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    _vConvertView.setBackgroundColor(m_nonSelectedBackgroundColor);
                }
            }
            else
            {
                _vConvertView.setBackgroundColor(m_nonSelectedBackgroundColor);
            }

            // One text colour is applied to the key icon, the font icon and the label alike; if it
            // cannot be parsed, all three fall back to the selected colour.
            if (subTapp.getColorText() != null)
            {
                try
                {
                    holder.m_ivImageViewIcon.setColorFilter(Color.parseColor(subTapp.getColorText()));
                    holder.itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
                    holder.m_tvTextView.setTextColor(Color.parseColor(subTapp.getColorText()));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    holder.m_ivImageViewIcon.setColorFilter(m_selectedColor);
                    holder.itvTappIcon.setTextColor(m_selectedColor);
                    holder.m_tvTextView.setTextColor(m_selectedColor);
                }
            }
            else
            {
                holder.m_ivImageViewIcon.setColorFilter(m_selectedColor);
                holder.itvTappIcon.setTextColor(m_selectedColor);
                holder.m_tvTextView.setTextColor(m_selectedColor);
            }
        }
        else if (adminTapp)
        {
            // Non-selected admin rows always get the 20 percent shade, whatever colour the tab
            // carries.
            _vConvertView.setBackgroundColor(ColorManager.get20Percent());
            holder.m_tvTextView.setTextColor(m_nonSelectedColor);
        }
        else
        {
            holder.m_ivImageViewIcon.setColorFilter(m_selectedBackgroundColor);
            holder.itvTappIcon.setTextColor(m_nonSelectedIconColor);
            _vConvertView.setBackgroundColor(m_nonSelectedBackgroundColor);
            holder.m_tvTextView.setTextColor(m_nonSelectedColor);
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Must cover every value getItemViewType returns (0 and 1), so the list only hands a row
        // back to the layout it was built with.
        return 2;
    }

    /**
     * A tab is an admin row only if its UAC list contains the administrator group and it is also
     * marked show-only-in-admin-mode; a null list or either condition failing gives type 1.
     */
    @Override
    public int getItemViewType(int position)
    {
        Tab tab = getItem(position);

        boolean isAdminTapp;
        // UAC group 1 marks admin tapps
        if (tab.getUACIDs() != null && tab.getUACIDs().contains(Globals.UAC_GROUP_ADMINSTRATOR_ID)
                && tab.isShowOnlyAdminMode())
        {
            isAdminTapp = true;
        }
        else
        {
            isAdminTapp = false;
        }

        if (isAdminTapp)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    /**
     * When _correctPosition is false, _iPosition counts only tabs that are neither exclusive views
     * nor SubTapps, and it is first converted to a real list index. Exactly one tab ends up
     * selected, or none if the index is past the end.
     */
    public void selectListItemAndMarkIt(int _iPosition, boolean _correctPosition)
    {
        Logger.enter();

        if (_correctPosition == false)
        {
            // The loop bound grows with _iPosition, so skipped tabs push the search further. With
            // tabs [A, Sub, B] and position 1: i=0 leaves 1, i=1 (Sub) makes 2, i=2 (B) stops, and
            // B at index 2 is selected.
            for (int i = 0; i <= _iPosition; i++)
            {
                if (i < getCount())
                {
                    Tab tab = getItem(i);

                    if (tab.isExclusiveView() || tab instanceof SubTapp)
                    {
                        _iPosition++;
                    }
                }
            }
        }

        for (int i = 0; i < getCount(); i++)
        {
            if (i == _iPosition)
            {
                getItem(i).setSelected(true);
            }
            else
            {
                getItem(i).setSelected(false);
            }
        }

        // Redraws the rows so setBackgroundColor sees the new selection flags.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so getView does not search the view tree on every bind.
     */
    private static class ViewHolderTabListItem
    {
        public ImageView m_ivImageViewIcon;
        public IconTextView itvTappIcon;
        public View vLeftMenuAdminDivider;
        public TextView m_tvTextView;
    }

    public void setUserMode(Globals.eUserModes _userMode)
    {
        m_userMode = _userMode;
    }
}
