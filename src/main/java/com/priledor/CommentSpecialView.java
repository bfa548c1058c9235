/*
 * Comment input bar: it inflates a layout with an edit box, a send button and an emoji toggle, and
 * switches between the soft keyboard and an emoji panel. The visibility of mEmojiGroup is the
 * shared state. When it is VISIBLE the toggle shows the keyboard icon. requestFouce, hideKeyBoard
 * and the toggle click read that visibility to decide which way to switch. The send button is
 * enabled only while the edit box has text. resetCustomEditview clears the text, notifies the
 * reset listener and closes both input modes.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priledor.emoji.EmojiFragment;
import com.util.Utils;
import com.zc.gdlg.R;

public class CommentSpecialView extends FrameLayout {
	private ViewGroup mGroupView;
	private ViewGroup mEmojiGroup;
	private View mEmojiView;
	private EditText mEditView;
	private View.OnClickListener mListener;
	private EmojiFragment mEmojiFragment;
	private Context mContext;
	private OnResetViewListener mOnResetViewListener;
	public CommentSpecialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public CommentSpecialView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The context is later cast to FragmentActivity and Activity, so it must be an activity whose
	 * layout holds the emoji_fragment fragment.
	 */
	private void initView(Context context){
		this.setBackgroundColor(Color.parseColor("#00000000"));
		mContext = context;
        mGroupView = (ViewGroup) ViewGroup.inflate(context, R.layout.group_special_commentview, this);
        mEmojiGroup = (ViewGroup)mGroupView.findViewById(R.id.group_emoji);
        mEmojiView = mGroupView.findViewById(R.id.view_emoji);
        // Send starts disabled because the box starts empty; the TextWatcher below only re-enables
        // it after the first text change.
        mGroupView.findViewById(R.id.tv_sendview).setEnabled(false);
        // 编辑框
        mEditView = (EditText)mGroupView.findViewById(R.id.edittext);
        mEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Recomputed on every change from the whole text. Empty text gives a gray
				// background, dark text (54,54,54) and a disabled button. Any text gives the red
				// selector, light text (241,241,241) and enables it.
				if(Utils.isTextEmpty(mEditView.getText().toString())){
					((TextView)mGroupView.findViewById(R.id.tv_sendview)).setTextColor(Color.argb(255, 54, 54, 54));
					mGroupView.findViewById(R.id.tv_sendview).setBackgroundResource(R.drawable.send_bg_gray);
					mGroupView.findViewById(R.id.tv_sendview).setEnabled(false);
				}else{
					((TextView)mGroupView.findViewById(R.id.tv_sendview)).setTextColor(Color.argb(255, 241, 241, 241));
					mGroupView.findViewById(R.id.tv_sendview).setBackgroundResource(R.drawable.btn_red_selector);
					mGroupView.findViewById(R.id.tv_sendview).setEnabled(true);
				}
			}
		});
        // Returning false leaves the touch to the EditText's own handling while still switching to
        // keyboard mode.
        mEditView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				requestFouce();
				return false;
			}
		});
        mEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus){
					requestFouce();
				}
			}
		});
        mEditView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		// 表情
        mEmojiView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the emoji panel is open, a tap goes back to the keyboard. Otherwise focus is
				// kept, the panel is shown, and the keyboard is removed 150 ms later.
				if(mEmojiGroup != null &&mEmojiGroup.getVisibility() == View.VISIBLE){
					requestFouce();
				}else{
					mEditView.requestFocus();
					mEmojiView.setBackgroundResource(R.drawable.btn_keyboard);	// 设置软键盘图标
					mEmojiGroup.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Utils.removeSoftKeyboard((Activity)mContext);
						}
					}, 150);
				}
			}
		});
        
        // The fragment is wired to this edit box so picked emoji land in it.
        mEmojiFragment = (EmojiFragment) ((FragmentActivity)context).getSupportFragmentManager().findFragmentById(R.id.emoji_fragment);
        mEmojiFragment.setEditTextHolder(mEditView);
        
        mGroupView.findViewById(R.id.view_buffle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetCustomEditview(mContext);
			}
		});
        // Returning true consumes every touch on the emoji bar, so it is not passed on to views
        // behind it.
        mGroupView.findViewById(R.id.group_emojibar).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}
	
	/**
	 * True only while the emoji panel is VISIBLE; a null group counts as not shown.
	 */
	public boolean isEmojiShow(){
		if(mEmojiGroup != null && mEmojiGroup.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}
	
	public void requestFouce() {
		if (mEditView != null) {
			mEditView.requestFocus();
			InputMethodManager imm = (InputMethodManager) mEditView.getContext()
																  .getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditView, 0);
			// The icon switches back at once, but the panel is hidden only after 100 ms, after the
			// keyboard has been asked to show.
			if(mEmojiGroup != null &&mEmojiGroup.getVisibility() == View.VISIBLE){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mEmojiGroup.setVisibility(View.GONE);
					}
				}, 100);
				mEmojiView.setBackgroundResource(R.drawable.icon_face);	// 设置表情图标
			}
		}
	}
	
	/**
	 * Closes the emoji panel, if open, and then the keyboard; context must be an Activity.
	 */
	public void hideKeyBoard(Context context){
		if(mEmojiGroup != null &&mEmojiGroup.getVisibility() == View.VISIBLE){
			mEmojiView.setBackgroundResource(R.drawable.icon_face);	// 设置表情图标
			mEmojiGroup.setVisibility(View.GONE);
		}
		Utils.removeSoftKeyboard((Activity)context);
	}
	
	/**
	 * Clearing the text fires the TextWatcher and disables send. The listener runs before the
	 * keyboard and panel are hidden.
	 */
	public void resetCustomEditview(Context context) {
		if(mEditView != null){
			setEditViewHint(this.getResources().getString(R.string.customcomment_hint));
			setEditViewText("");
		}
		
		if(mOnResetViewListener != null)
			mOnResetViewListener.onResetView();
		
		hideKeyBoard(context);
	}
	public void setEditViewHint(String s) {
		if (this.mEditView != null) {
			this.mEditView.setHint(s);
		}
	}
	public void setEditViewText(String s) {
		if (this.mEditView != null) {
			this.mEditView.setText(s);
		}
	}

	public EditText getEditView() {
		return this.mEditView;
	}
	
	/**
	 * Each call replaces the stored listener and the click handler. A null listener makes send
	 * clicks do nothing.
	 */
	public void setOnSendListener(OnClickListener l) {
		mListener = l;
		mGroupView.findViewById(R.id.tv_sendview).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mListener != null)
						mListener.onClick(arg0);
				}
			}
		);
	}
	
	public void setOnResetViewListener(OnResetViewListener l) {
		mOnResetViewListener = l;
	}
	
	public interface OnResetViewListener {
		public void onResetView();
	}
}
