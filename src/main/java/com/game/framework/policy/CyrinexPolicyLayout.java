/*
 * Binds the policy view tree by resource names, forwards its reject and confirm buttons to one
 * OnClickListener, and renders policy HTML into a TextView. setPolicyContentWithHtml parses the
 * HTML, then getClickableHtml swaps each URLSpan for a PolicyClickSpan that opens the link in
 * EwWebActivity. onDestroy drops every reference, after which the null-checked setters do nothing.
 */
package com.game.framework.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;

public class CyrinexPolicyLayout {

    private View m_rootView;
    private RelativeLayout mPolicyLayout;
    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;

    /**
     * Must be an Activity: the constructor's context is cast to it, and PolicyClickSpan starts
     * EwWebActivity from it.
     */
    private Activity mContext;
    /**
     * Only one listener is kept, so a later setOnClickListener replaces the earlier one; button
     * taps made before any listener is set are ignored.
     */
    private OnClickListener mListener;

    public interface OnClickListener {
        void onConfirmBtnClick();

        void onRejectBtnClick();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    public CyrinexPolicyLayout(Context context, View rootView) {
        m_rootView = rootView;
        initPolicyLayout(context);
    }

    private void initPolicyLayout(Context context) {
        mContext = (Activity) context;
        // The root view passed in must be a RelativeLayout. Child views are looked up by resource
        // name, so the layout must define cyrinex_policy_content_tv, cyrinex_policy_reject_btn and
        // cyrinex_policy_confirm_btn.
        mPolicyLayout = (RelativeLayout) m_rootView;
        int id = mContext.getResources().getIdentifier("cyrinex_policy_content_tv", "id", mContext.getPackageName());
        mPolicyContentTV = mPolicyLayout.findViewById(id);
        // LinkMovementMethod lets taps reach the ClickableSpans set by setPolicyContentWithHtml.
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentTV.setClickable(false);

        id = mContext.getResources().getIdentifier("cyrinex_policy_reject_btn", "id", mContext.getPackageName());
        mPolicyRejectBtn = mPolicyLayout.findViewById(id);
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRejectBtnClick();
                }
            }
        });

        id = mContext.getResources().getIdentifier("cyrinex_policy_confirm_btn", "id", mContext.getPackageName());
        mPolicyConfirmBtn = mPolicyLayout.findViewById(id);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

    public void setLayoutVisibility(int visibility) {
        if (mPolicyLayout != null) {
            mPolicyLayout.setVisibility(visibility);
        }
    }

    public void setPolicyContent(CharSequence content) {
        if (mPolicyContentTV != null) {
            mPolicyContentTV.setText(content);
        }
    }

    public void setPolicyContentWithHtml(String content) {

        CharSequence chars;
        // From API 24, the flags add line breaks after block elements such as paragraphs, lists,
        // headings, divs and blockquotes; older versions use the single-argument parse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chars = Html.fromHtml(content,
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                            | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        } else chars = Html.fromHtml(content);
        this.setPolicyContent(getClickableHtml((Spanned) chars));
        // Set again after the text so that the links stay tappable.
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CharSequence getClickableHtml(Spanned spannableString) {
        // Copies the parsed text into a mutable builder so its spans can be swapped; spans are
        // collected over the full length.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            setLinkClickable(spannableStringBuilder, urlSpan);
        }
        return spannableStringBuilder;
    }

    private class PolicyClickSpan extends ClickableSpan {
        /**
         * Raw href of the replaced URLSpan, set in setLinkClickable.
         */
        public String url;

        @Override
        public void onClick(View widget) {
            try {
                Intent intent = new Intent(mContext, EwWebActivity.class);
                // The href is URL-decoded as UTF-8 before it is sent, e.g. "a%20b" becomes "a b";
                // EwWebActivity reads it from the "url" extra.
                String decodeUrl = URLDecoder.decode(url, "utf-8");
                intent.putExtra("url", decodeUrl);
                mContext.startActivity(intent);
            } catch (Exception e) {
                // Decode or launch failures are printed, and the tap then does nothing.
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // linkColor is set before super, because ClickableSpan.updateDrawState paints the text
            // with ds.linkColor; the underline it turns on is turned off after it.
            ds.linkColor = Color.parseColor("#33d6ff");
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }


    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        // Start, end and flags are read before removeSpan, because a removed span no longer
        // reports them; the new span then covers the same range with the same flags.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        PolicyClickSpan clickableSpan = new PolicyClickSpan();
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableSpan.url = urlSpan.getURL();
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }
}
