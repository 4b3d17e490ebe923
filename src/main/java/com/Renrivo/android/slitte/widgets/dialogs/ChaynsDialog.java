/*
 * Dialog with an optional title, message, up to two buttons and an extra content view. These are
 * configured through setters before it is shown. The setters only store values, and onCreate reads
 * them to build the layout, so changes made after creation do not reach the views. Each button
 * dismisses the dialog and then calls its optional listener. When the dialog is shown, the
 * narrower button is widened to match the other.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.slitte.widgets.R;

public class ChaynsDialog extends Dialog
{
    protected Button m_btnChaynsDialogPositive;
    protected Button m_btnChaynsDialogNegative;

    protected View.OnClickListener m_PositiveClickListener;
    protected String m_PositiveText;
    protected View.OnClickListener m_NegativeClickListener;
    protected String m_NegativeText;

    private String m_title;
    private String m_message;

    /**
     * -1 marks an unset resource id; onCreate uses an id only when it is above zero and no
     * matching string is set.
     */
    private int m_titleID = -1;
    private int m_messageID = -1;

    private View m_optionalContent;

    public ChaynsDialog(Context context)
    {
        super(context);
    }

    public ChaynsDialog(Context context, int theme)
    {
        super(context, theme);
    }

    protected ChaynsDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //remove the title bar, set the view and let the window fill the screen width
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chayns_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp = getWindow().getAttributes();
        // Match-parent width makes the dialog window span the screen width; the other window
        // attributes are kept.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        //instantiate the title textview
        TextView tvChaynsDialogTitle = (TextView) findViewById(R.id.tvChaynsDialogTitle);
        // A non-empty string wins over the resource id and is rendered as HTML. With neither, the
        // view is set to GONE and takes no space.
        if (m_title != null && !m_title.isEmpty())
        {
            tvChaynsDialogTitle.setVisibility(View.VISIBLE);
            tvChaynsDialogTitle.setText(Html.fromHtml(m_title));
        }
        else if (m_titleID > 0)
        {
            tvChaynsDialogTitle.setVisibility(View.VISIBLE);
            tvChaynsDialogTitle.setText(m_titleID);
        }
        else
        {
            tvChaynsDialogTitle.setVisibility(View.GONE);
        }

        //instantiate the message textview
        TextView tvChaynsDialogMessage = (TextView) findViewById(R.id.tvChaynsDialogMessage);
        // Same order as the title: the HTML string first, then the resource id, otherwise hidden.
        if (m_message != null && !m_message.isEmpty())
        {
            tvChaynsDialogMessage.setVisibility(View.VISIBLE);
            tvChaynsDialogMessage.setText(Html.fromHtml(m_message));
        }
        else if (m_messageID > 0)
        {
            tvChaynsDialogMessage.setVisibility(View.VISIBLE);
            tvChaynsDialogMessage.setText(m_messageID);
        }
        else
        {
            tvChaynsDialogMessage.setVisibility(View.GONE);
        }

        LinearLayout llChaynsDialogButtonContainer = (LinearLayout) findViewById(R.id.llChaynsDialogButtonContainer);
        //instantiate the positive button
        m_btnChaynsDialogPositive = (Button) findViewById(R.id.btnChaynsDialogPositive);
        // The button appears only with non-empty text; a listener set without text has no effect.
        if (m_PositiveText != null && !m_PositiveText.isEmpty())
        {
            m_btnChaynsDialogPositive.setText(m_PositiveText);
            m_btnChaynsDialogPositive.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Dismiss is requested before the listener runs, so the listener needn't close
                    // the dialog itself.
                    dismiss();
                    if (m_PositiveClickListener != null)
                    {
                        m_PositiveClickListener.onClick(v);
                    }
                }
            });
        }
        else
        {
            m_btnChaynsDialogPositive.setVisibility(View.GONE);
        }

        //instantiate the negative button
        m_btnChaynsDialogNegative = (Button) findViewById(R.id.btnChaynsDialogNegative);
        if (m_NegativeText != null && !m_NegativeText.isEmpty())
        {
            m_btnChaynsDialogNegative.setVisibility(View.VISIBLE);
            m_btnChaynsDialogNegative.setText(m_NegativeText);
            m_btnChaynsDialogNegative.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dismiss();
                    if (m_NegativeClickListener != null)
                    {
                        m_NegativeClickListener.onClick(v);
                    }
                }
            });
        }
        else
        {
            m_btnChaynsDialogNegative.setVisibility(View.GONE);
        }

        // With neither button, the button row is hidden and the content gets a bottom padding of
        // 50 pixels. This call also sets its other paddings to 0.
        if ((m_PositiveText == null || m_PositiveText.isEmpty()) &&
                (m_NegativeText == null || m_NegativeText.isEmpty()))
        {
            ((RelativeLayout) findViewById(R.id.rlChaynsDialogContent)).setPadding(0, 0, 0, 50);
            llChaynsDialogButtonContainer.setVisibility(View.GONE);
        }

        // Widths are read on show instead of in onCreate, where the buttons are not yet measured.
        // For example, positive 200 and negative 120 sets the negative to 200. The positive is
        // widened only while the negative is visible. A GONE button reports width 0, and resizing
        // it does not make it visible.
        setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                if (m_btnChaynsDialogNegative != null && m_btnChaynsDialogPositive != null)
                {
                    int buttonWidthNegative = m_btnChaynsDialogNegative.getWidth();
                    int buttonWidthPositive = m_btnChaynsDialogPositive.getWidth();
                    if (buttonWidthPositive > buttonWidthNegative)
                    {
                        //set the width of the negative button to match the positive button
                        m_btnChaynsDialogNegative.setWidth(buttonWidthPositive);
                    }
                    else if (buttonWidthPositive < buttonWidthNegative && m_btnChaynsDialogNegative.getVisibility() == View.VISIBLE)
                    {
                        //set the width of the positive button to match the negative button
                        m_btnChaynsDialogPositive.setWidth(buttonWidthNegative);
                    }
                }
            }
        });
        if (m_optionalContent != null)
        {
            // The container is revealed only when an optional view was set through setView.
            RelativeLayout rlChaynsDialogOptionalContent = (RelativeLayout) findViewById(R.id.rlChaynsDialogOptionalContent);
            rlChaynsDialogOptionalContent.setVisibility(View.VISIBLE);
            rlChaynsDialogOptionalContent.addView(m_optionalContent);
        }
    }

    /**
     * Takes precedence over an id set through setTitle(int).
     */
    public void setTitle(String title)
    {
        this.m_title = title;
    }

    /**
     * Overrides Dialog's version to only store the id, so the window's own title is not set;
     * onCreate ignores ids of 0 or below.
     */
    @Override
    public void setTitle(int titleId)
    {
        this.m_titleID = titleId;
    }

    public void setMessage(String message)
    {
        this.m_message = message;
    }

    /**
     * Used only when no message string is set and the id is above 0.
     */
    public void setMessage(int messageID)
    {
        this.m_messageID = messageID;
    }

    /**
     * Without a listener, a click only dismisses the dialog.
     */
    public void setPositiveButton(String text)
    {
        m_PositiveText = text;
    }

    public void setPositiveButton(String text, View.OnClickListener clickListener)
    {
        m_PositiveText = text;
        m_PositiveClickListener = clickListener;
    }

    public void setNegativeButton(String text)
    {
        m_NegativeText = text;
    }

    public void setNegativeButton(String text, View.OnClickListener clickListener)
    {
        m_NegativeText = text;
        m_NegativeClickListener = clickListener;
    }

    public void setView(View _optionalView)
    {
        m_optionalContent = _optionalView;
    }

    /**
     * Null until onCreate has run.
     */
    public Button getPositiveButton()
    {
        return m_btnChaynsDialogPositive;
    }

    public Button getNegativeButton()
    {
        return m_btnChaynsDialogNegative;
    }
}
