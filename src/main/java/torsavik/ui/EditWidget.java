/*
 * A single-line, transparent, bold text field that reports its trimmed content to a Listener, with
 * null for blank text. onTextChanged, which also overrides TextView's own hook and so runs on
 * every edit, sends changes through notifyChanged. Any IME action hides the keyboard and sends a
 * submit. Changes are only reported while the widget is enabled, which setTextSilently uses to set
 * text without a change callback.
 */
package torsavik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditWidget extends EditText implements TextView.OnEditorActionListener, TextWatcher
{
	private Listener listener;

	public EditWidget(Context context)
	{
		super(context);
		styleText(this);
		setOnEditorActionListener(this);
		// A weight of 1 lets the field take the space left over in a horizontal LinearLayout.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	public EditWidget(Context context, int prompt)
	{
		this(context);
		setHint(prompt);
	}

	public EditWidget(Context context, int prompt, Listener listener)
	{
		this(context, prompt);
		this.listener = listener;
	}

	public static void styleText(EditText text)
	{
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setPadding(0, 0, 0, 0);
		text.setTextColor(Style.accentColor);
		// The hint uses the accent color at alpha 0x30, which is 48 of 255.
		text.setHintTextColor(Style.withAlpha(Style.accentColor, 0x30));
		text.setTextSize(Style.getInstance().scaleText(16));
		text.setTypeface(Typeface.DEFAULT_BOLD);

		text.setSingleLine();
		// The keyboard shows a search action. Whatever action is pressed ends up in
		// onEditorAction.
		text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	public void afterTextChanged(Editable s)
	{
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public String getContent()
	{
		return nonEmptyText(getText());
	}

	private static String nonEmptyText(CharSequence content)
	{
		String trimmed = content.toString().trim();
		// Example: "  " becomes null and " ab " becomes "ab".
		return trimmed.length() == 0 ? null : trimmed;
	}

	private InputMethodManager getManager()
	{
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void hideKeyboard()
	{
		getManager().hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		hideKeyboard();
		// The submit is sent even when the content is null, and the action is always consumed.
		notifySubmit(nonEmptyText(getText()));
		return true;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// A change of zero characters at offset 0 alters nothing, so it is not reported.
		if (start == 0 && before == 0 && count == 0)
			return;

		if (isEnabled())
			notifyChanged(nonEmptyText(s));
	}

	@Deprecated
	protected void notifyChanged(String text)
	{
		if (listener != null)
			listener.onChange(this, text);
	}

	public void setTextSilently(CharSequence text)
	{
		// Disabling the widget first makes onTextChanged skip the notification. The order of these
		// three calls matters.
		setEnabled(false);
		setText(text);
		setEnabled(true);
	}

	@Deprecated
	protected void notifySubmit(String text)
	{
		if (listener != null)
			listener.onSubmit(this, text);
	}

	public void showKeyboard()
	{
		getManager().showSoftInput(this, 0);
	}

	public interface Listener
	{
		void onSubmit(EditWidget widget, String content);

		void onChange(EditWidget widget, String content);
	}
}
