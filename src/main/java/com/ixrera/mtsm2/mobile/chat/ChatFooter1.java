/*
 * Builds a chat input bar from the sl_chatting_footer1 layout and forwards its touches and clicks
 * to one ChatFooter1ClickListener. The constructor inflates the layout into this LinearLayout,
 * looks up the child views and wires each handler. Every handler does nothing while no listener is
 * set, so setChatFooter1ClickListener must be called before the bar reacts. The new_input_phone
 * icon flips the bar between a text row and a hold-to-talk button, tracked by istalk. The wrapper
 * methods give callers direct access to the text field's content and cursor.
 */
package com.ixrera.mtsm2.mobile.chat;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yiqiao.app.R;

/**
 * 聊天界面的footer控件
 * 可以自己定制聊天界面
 */
public class ChatFooter1 extends LinearLayout {

	public ImageButton showBtn, sendBtn, faceBtn, talk;
	private LinearLayout edit;
	public ImageView new_input_phone;
	public EditText chatting_content_et;

	public ChatFooter1ClickListener chatFooter1ClickListener;

	/**
	 * False while the edit row is showing and true while the talk button is showing; only the
	 * new_input_phone handler flips it.
	 */
	private boolean istalk = false;

	public ChatFooter1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views under this control, which is why
		// the findViewById calls below find them.
		inflater.inflate(R.layout.sl_chatting_footer1, this);

		showBtn = (ImageButton) this.findViewById(R.id.show_btn);
		sendBtn = (ImageButton) this.findViewById(R.id.send_btn);
		faceBtn = (ImageButton) this.findViewById(R.id.face_btn);
		talk = (ImageButton) findViewById(R.id.talk);
		edit = (LinearLayout) findViewById(R.id.edit);

		new_input_phone = (ImageView) this.findViewById(R.id.new_input_phone);
		chatting_content_et = (EditText) this
				.findViewById(R.id.chatting_content_et);
		
		chatting_content_et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != chatFooter1ClickListener) {
					chatFooter1ClickListener.editTextOnClickListener();
				}
			}
		});

		// Each touch event on the talk button, such as down, move and up, is handed to the
		// listener; returning false lets the button's own touch handling still run.
		talk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != chatFooter1ClickListener) {
					chatFooter1ClickListener.talkBtnOnClickListener(event);
				}
				return false;
			}
		});
		showBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != chatFooter1ClickListener) {
					chatFooter1ClickListener.showBtnOnClickListener();
				}
			}
		});
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != chatFooter1ClickListener) {
					// The text is read before setText clears the field, so the listener gets what
					// was typed; the field keeps its text when no listener is set.
					chatFooter1ClickListener
							.sendBtnOnClickListener(chatting_content_et.getText().toString());
					setText("");
				}
			}
		});
		faceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		new_input_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != chatFooter1ClickListener) {
					// Starting with istalk false, the first tap shows the talk button and hides
					// the edit row, the second tap brings the edit row back, and so on; nothing
					// toggles while no listener is set.
					if (!istalk) {
						talk.setVisibility(View.VISIBLE);
						edit.setVisibility(View.GONE);
					} else {
						talk.setVisibility(View.GONE);
						edit.setVisibility(View.VISIBLE);
					}
					istalk = !istalk;
				}
			}
		});
	}

	public void setChatFooter1ClickListener(
			ChatFooter1ClickListener chatFooter1ClickListener) {
		this.chatFooter1ClickListener = chatFooter1ClickListener;
	}

	public void setText(String string) {
		chatting_content_et.setText(string);
	}

	public Editable getText() {
		return chatting_content_et.getText();
	}

	public void append(CharSequence text) {
		chatting_content_et.append(text);
	}

	public int getSelectionStart() {
		return chatting_content_et.getSelectionStart();
	}

	public int getSelectionEnd() {
		return chatting_content_et.getSelectionEnd();
	}

	public void setSelection(int location) {
		chatting_content_et.setSelection(location);
	}

	public int length() {
		return chatting_content_et.length();
	}
	
	/**
	 * Only sets the field's input type to plain text; it does not request focus.
	 */
	public void setEditFocus() {
		chatting_content_et.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Callbacks the bar calls from its view handlers; sendBtnOnClickListener receives the typed
	 * text and talkBtnOnClickListener receives each raw touch event on the talk button.
	 */
	public interface ChatFooter1ClickListener {
		void editTextOnClickListener();
		
		void showBtnOnClickListener();

		void faceBtnOnClickListener();

		void phoneBtnOnClickListener();

		void sendBtnOnClickListener(String sendText);
		
		void talkBtnOnClickListener(MotionEvent event);
	}

	/**
	 * Leaves the send button as the only visible button, hiding the mode toggle, the show button
	 * and the face button.
	 */
	public void setSmsState() {
		new_input_phone.setVisibility(View.GONE);
		showBtn.setVisibility(View.GONE);
		faceBtn.setVisibility(View.GONE);
		sendBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the mode toggle and the show button and hides the send button; the face button stays
	 * hidden in both states.
	 */
	public void setNormalState() {
		new_input_phone.setVisibility(View.VISIBLE);
		showBtn.setVisibility(View.VISIBLE);
		faceBtn.setVisibility(View.GONE);
		sendBtn.setVisibility(View.GONE);
	}
}
