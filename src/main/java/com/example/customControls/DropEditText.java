/*
 * Builds an editable drop-down from a horizontal row holding a single-line EditText, which takes
 * all spare width, and a narrow ▼ TextView. Both views send their clicks to onClick, which opens
 * an AlertDialog listing the adapter's items; picking one goes through setSelection into the text
 * field. The inputAllowed flag, switched by prohibitInput and allowInput, decides whether a tap on
 * the text field also opens the list, so a read-only field can still be filled by choosing.
 */
package com.example.customControls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.classes.DropEditTextAdapter;

/**
 * 可编辑下拉框：输入框加下拉按钮，按钮弹出选项列表，选中项写入输入框。
 * 禁止输入时只能从列表选择（点输入框也弹出列表）。
 */
public class DropEditText extends LinearLayout implements View.OnClickListener {
	private EditText edit;
	private TextView drop;
	private DropEditTextAdapter adapter;
	private boolean inputAllowed = true;

	public DropEditText(Context context) {
		this(context, null);
	}

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		edit = new EditText(context);
		edit.setSingleLine(true);
		edit.setOnClickListener(this);
		// Width 0 with weight 1 lets the text field fill whatever space the arrow leaves.
		addView(edit, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		drop = new TextView(context);
		drop.setText("▼");
		drop.setPadding(10, 0, 10, 0);
		drop.setOnClickListener(this);
		addView(drop, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(DropEditTextAdapter adapter) {
		this.adapter = adapter;
	}

	public String getText() {
		return edit.getText().toString();
	}

	public void setText(String text) {
		edit.setText(text);
	}

	public void SetDefaultValue(String value) {
		edit.setText(value);
	}

	/** 选中第k项，输入框取其文字 */
	public void setSelection(int k) {
		// An out-of-range index or a missing adapter leaves the text unchanged; the cast assumes
		// the adapter's items are strings.
		if (adapter != null && k >= 0 && k < adapter.getCount()) {
			edit.setText((String) adapter.getItem(k));
		}
	}

	/** 只能从列表选择 */
	public void prohibitInput() {
		inputAllowed = false;
		// Both focus flags are cleared so the field can take no keyboard input, by key or by
		// touch.
		edit.setFocusable(false);
		edit.setFocusableInTouchMode(false);
	}

	public void allowInput() {
		inputAllowed = true;
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
	}

	public void AddTextChangedListener(TextWatcher watcher) {
		edit.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		// With no adapter, or an empty one, no dialog appears. When input is allowed, tapping the
		// text field only edits it; only the arrow opens the list.
		if ((v == drop || !inputAllowed) && adapter != null && adapter.getCount() > 0) {
			new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setSelection(which);
				}
			}).show();
		}
	}
}
